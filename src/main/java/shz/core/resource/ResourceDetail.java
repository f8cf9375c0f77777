/*
 * Plain bean describing a stored file by id, type, name, md5 digest, subdirectory, relative path,
 * write offset and size. Every field is a nullable wrapper or String, with a getter and a setter
 * that stores what it is given without checks.
 */
package shz.core.resource;

/**
 * 资源信息
 */
public class ResourceDetail {
    Long id;
    /**
     * 文件类型
     */
    String type;
    /**
     * 文件名
     */
    String filename;
    /**
     * 文件md5值
     */
    String md5;
    /**
     * 子目录
     */
    String profile;
    /**
     * 相对基址的路径
     */
    String path;
    /**
     * 已写偏移,0为完整
     */
    Long offset;
    /**
     * 文件大小
     */
    Long size;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getOffset() {
        return offset;
    }

    /**
     * No range check is made, so null or a negative offset is stored as given.
     */
    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
