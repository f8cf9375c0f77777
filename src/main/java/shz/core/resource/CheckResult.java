/*
 * Read-only result of an upload check; its package-private fields are set by code in the same
 * package.
 */
package shz.core.resource;

/**
 * 文件秒传检查结果
 */
public class CheckResult {
    /**
     * 是否需要上传
     */
    boolean upload;
    /**
     * 续传偏移
     */
    Long offset;
    Long id;
    String path;

    public boolean isUpload() {
        return upload;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

}
