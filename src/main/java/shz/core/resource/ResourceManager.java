package shz.core.resource;

import java.io.File;
import java.util.Collection;

/**
 * 资源管理器.基本逻辑:
 * <pre>保存(save()):
 * 					保存资源
 * 						过程包含: 资源追加(断点续存)
 *
 * 删除(deleteByIds()):
 *         删除资源文件
 * </pre>
 */
public interface ResourceManager<T extends ResourceDetail> {

    /**
     * 文件秒传检查
     *
     * @param detail 必须字段: type, filename, md5
     */
    CheckResult check(T detail);

    /**
     * 获取文件.内部如果异常, 则从数据库删除该资源
     */
    File getFile(T detail);

    /**
     * 资源保存(分片), 每一次资源分片上传后都保存数据库记录
     *
     * @param detail 资源信息:
     *               <pre>新建资源(必须字段): type, filename, md5
     *                 续存资源(必须字段): id, offset
     *               </pre>
     * @param data   分片数据
     */
    T save(T detail, byte[] data);

    /**
     * 资源删除
     */
    void deleteByIds(Collection<Long> ids);

    /**
     * 清理数据库中对应文件不存在的数据
     *
     * @param details 资源表里存在的所有数据
     */
    void clearTable(Collection<T> details);

    /**
     * 清理表中没有对应数据的文件
     *
     * @param types 资源表里存在的所有文件类型
     */
    void clearFile(Collection<String> types);
}
