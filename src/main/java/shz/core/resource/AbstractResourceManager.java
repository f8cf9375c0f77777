/*
 * Stores uploaded resources as files under a base folder and keeps their records through abstract
 * hooks that subclasses implement. A file lives at base[/profile]/type/md5+extension, and each
 * computed folder and file is checked to stay under the base folder. check looks up a record by
 * md5 to decide whether the client must upload, may resume from an offset, or can reuse the stored
 * file. save either starts a new file or appends a chunk to a known record, then inserts or
 * updates that record. getFile drops records whose file is gone, while deleteByIds, clearTable and
 * clearFile remove records, files or both to keep the two sides matching.
 */
package shz.core.resource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import shz.core.FileHelp;
import shz.core.IOHelp;
import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.SystemHelp;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.ToSet;
import shz.core.msg.ClientFailureMsg;
import shz.core.msg.ServerFailureMsg;

/**
 * 资源管理器抽象实现
 *
 * @param <T> 资源类型
 */
public abstract class AbstractResourceManager<T extends ResourceDetail> implements ResourceManager<T> {

    /**
     * 基址
     */
    protected final String basePath;

    /**
     * A blank base path falls back to the user home's "resources" folder. On Windows, a path
     * without a drive separator also falls back there. Otherwise a trailing "/" is removed, and
     * outside Windows a leading "/" is added, so "srv/res/" becomes "/srv/res".
     */
    protected AbstractResourceManager(String basePath) {
        if (NullHelp.isBlank(basePath) || SystemHelp.IS_WINDOWS && !basePath.contains(":\\") && !basePath.contains(":/"))
            basePath = FileHelp.formatPath(new File(System.getProperty("user.home"), "resources").getAbsolutePath());
        else {
            basePath = FileHelp.formatPath(basePath);
            if (basePath.endsWith("/"))
                basePath = basePath.substring(0, basePath.length() - 1);
            if (!SystemHelp.IS_WINDOWS && !basePath.startsWith("/"))
                basePath = "/" + basePath;
        }
        this.basePath = basePath;
    }

    @Override
    public final CheckResult check(T detail) {
        ClientFailureMsg.requireNonBlank(detail.type, "文件类型为空");
        ClientFailureMsg.requireNonBlank(detail.filename, "文件名为空");
        ClientFailureMsg.requireNonBlank(detail.md5, "文件md5值为空");

        // If there is no record with this md5, a full upload is requested. The stored record then
        // takes the caller's profile, so its file is looked up in the caller's profile folder.
        T select = selectByMd5(detail.md5);
        CheckResult result = new CheckResult();
        if (select == null) {
            result.upload = true;
            return result;
        }
        select.md5 = detail.md5;
        select.profile = detail.profile;
        // getFile deletes the record when its file is missing, so the client is told to upload
        // again from scratch.
        File file = getFile(select);
        if (file == null) {
            result.upload = true;
            return result;
        }
        result.id = select.id;
        Long offset = select.offset;
        // A non-zero stored offset marks an unfinished upload, and the client is asked to resume
        // from that offset. With offset 0, the existing id and path are returned without
        // requesting an upload.
        if (offset != 0) {
            result.upload = true;
            result.offset = offset;
        }
        result.path = select.path;
        return result;
    }

    protected abstract T selectByMd5(String md5);

    @Override
    public final File getFile(T detail) {
        // A missing folder, or a path that is not a regular file, yields null and deletes the
        // record by id.
        File folder = resourceFolder(detail);
        File file = null;
        if (folder.exists() && folder.isDirectory()) {
            file = resourceFile(folder, detail);
            if (!file.exists() || !file.isFile()) {
                file = null;
            }
        }
        if (file == null)
            deleteById(detail.id);
        return file;
    }

    private File resourceFolder(T detail) {
        File folder;
        if (NullHelp.isBlank(detail.profile))
            folder = new File(basePath, detail.type);
        else
            folder = new File(basePath + formatPath(detail.profile), detail.type);
        // The combined path is normalized before the check, so a type or profile containing ".."
        // segments that leave the base folder is rejected.
        ClientFailureMsg.requireNon(!isInBase(folder), "非法文件路径");
        return folder;
    }

    private boolean isInBase(File file) {
        Path base = new File(basePath).toPath().toAbsolutePath().normalize();
        return file.toPath().toAbsolutePath().normalize().startsWith(base);
    }

    /**
     * Normalizes a sub-path to start with "/" and end without one, so "a/b/" becomes "/a/b" and a
     * blank value becomes "". This lets it be concatenated directly after basePath.
     */
    protected final String formatPath(String path) {
        if (NullHelp.isBlank(path))
            return "";
        path = FileHelp.formatPath(path);
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        if (!path.startsWith("/"))
            path = "/" + path;
        return path;
    }

    private File resourceFile(File folder, T detail) {
        String filename = detail.filename;
        // Only the text after the last dot is kept, so "a.tar.gz" stored with md5 "abc" becomes
        // "abc.gz". A name without a dot is stored as the bare md5.
        int dot = filename.lastIndexOf('.');
        if (dot != -1) {
            filename = detail.md5 + filename.substring(dot);
        } else {
            // 无后缀
            filename = detail.md5;
        }
        File file = new File(folder, filename);
        ClientFailureMsg.requireNon(!isInBase(file), "非法文件路径");
        return file;
    }

    protected abstract void deleteById(Long id);

    @Override
    public final T save(T detail, byte[] data) {
        ClientFailureMsg.requireNonEmpty(data, "上传资源为空");
        // Resuming requires the client's offset to equal the stored one. This stops a chunk from
        // being appended at the wrong position.
        if (detail.id != null) {
            Long offset = detail.offset;
            ClientFailureMsg.requireNonNull(offset, "非法操作,缺少文件偏移");
            T select = selectById(detail.id);
            ClientFailureMsg.requireNonNull(select, "文件已被删除,请重新上传全部数据");
            ClientFailureMsg.requireNon(!select.offset.equals(offset), "非法操作,文件偏移异常,请重新检查资源");
            select.id = detail.id;
            select.profile = detail.profile;
            File file = getFile(select);
            ClientFailureMsg.requireNonNull(file, "文件已被删除,请重新上传全部数据");
            // The record is updated only when copyTo's result differs from the old offset.
            select.offset = copyTo(data, file, offset);
            if (!select.offset.equals(offset))
                updateById(select);
            checkAfterSave(select);
            return select;
        }
        ClientFailureMsg.requireNonBlank(detail.type, "文件类型为空");
        ClientFailureMsg.requireNonBlank(detail.filename, "文件名为空");
        ClientFailureMsg.requireNonBlank(detail.md5, "文件md5值为空");
        File folder = resourceFolder(detail);
        // mkdirs returns false when the folder already exists, so failure is reported only if the
        // folder is still absent afterwards.
        ServerFailureMsg.requireNon(!folder.mkdirs() && !folder.exists(), "创建资源目录失败:%s", folder.getAbsoluteFile());
        File file = resourceFile(folder, detail);
        String path = FileHelp.formatPath(file.getAbsolutePath());
        // The stored path is relative to the base folder. With base "/srv/res" and file
        // "/srv/res/img/abc.png", it is "/img/abc.png".
        detail.path = path.substring(basePath.length());
        detail.size = (long) data.length;
        long offset;
        // If a file with this md5 already has length L, data shorter than L is rejected and data
        // equal to L writes nothing, with offset 0. L of 0 rewrites the whole file. Otherwise only
        // the tail is appended: with 100 bytes of data and L = 40, bytes 40 to 99 are appended.
        if (file.exists()) {
            offset = file.length();
            ClientFailureMsg.requireNon(data.length < offset, "非法操作,文件数据异常");
            if (data.length == offset) {
                offset = 0L;
            } else if (offset == 0) {
                offset = copyTo(data, file, 0L);
            } else {
                byte[] newData = new byte[(int) (data.length - offset)];
                System.arraycopy(data, (int) offset, newData, 0, newData.length);
                offset = copyTo(newData, file, offset);
            }
        } else {
            offset = copyTo(data, file, 0L);
        }
        detail.offset = offset;
        insert(detail);
        checkAfterSave(detail);
        return detail;
    }

    protected abstract T selectById(Long id);

    /**
     * 追加
     */
    private long copyTo(byte[] data, File file, long offset) {
        BufferedOutputStream bos;
        try {
            // A positive offset opens the file in append mode, while offset 0 truncates and
            // overwrites it. The result is whatever IOHelp.read returns for the copied stream.
            bos = new BufferedOutputStream(new FileOutputStream(file, offset > 0), 1024);
        } catch (FileNotFoundException e) {
            throw PRException.of(e);
        }
        return IOHelp.read(new ByteArrayInputStream(data), bos);
    }

    protected abstract void updateById(T detail);

    private void checkAfterSave(T detail) {
        // Rejects a saved record whose offset is -1 or positive, reporting that the upload failed.
        ClientFailureMsg.requireNon(detail.offset == -1 || detail.offset > 0, "上传失败,请重新上传");
    }

    protected abstract Long insert(T detail);

    @Override
    public final void deleteByIds(Collection<Long> ids) {
        // Null ids are filtered out and duplicates collapse in the set. Only ids that still have
        // records are deleted.
        List<T> details = selectByIds(ToSet.explicitCollect(ids.stream().filter(Objects::nonNull), ids.size()));
        if (NullHelp.isEmpty(details)) return;

        List<Long> existIds = ToList.explicitCollect(details.stream().map(ResourceDetail::getId), details.size());
        batchDeleteById(existIds);

        // Files are located by path rather than through getFile, so no further record deletion
        // happens here. Entries with a missing file map to null and are skipped.
        idFile(details).values().stream()
                .filter(Objects::nonNull)
                .forEach(File::delete);
    }

    protected abstract List<T> selectByIds(Set<Long> ids);

    protected abstract void batchDeleteById(List<Long> ids);

    /**
     * 表数据的id与文件的映射关系,文件不存在或异常时映射为null
     */
    private Map<Long, File> idFile(Collection<T> details) {
        // When the base folder is absent, the map is empty.
        if (NullHelp.isEmpty(details)) return Collections.emptyMap();
        File baseFolder = new File(basePath);
        if (!baseFolder.exists() || !baseFolder.isDirectory()) return Collections.emptyMap();

        // Existence checks are cached per profile-and-type key, so each type folder is probed once
        // however many records share it.
        Map<String, Boolean> typeExistMap = new HashMap<>();
        Map<String, File> typeFolderMap = new HashMap<>();
        return ToMap.explicitCollect(details.stream().filter(detail -> Objects.nonNull(detail.getId())),
                ResourceDetail::getId, detail -> {
                    String type = formatPath(detail.profile) + "/" + detail.getType();//子目录下的类型目录
                    Boolean typeExist = typeExistMap.get(type);
                    if (typeExist == null) {
                        File folder = resourceFolder(detail);
                        typeExist = folder.exists() && folder.isDirectory();
                        typeExistMap.put(type, typeExist);
                        typeFolderMap.put(type, folder);
                    }
                    if (!typeExist) return null;
                    File folder = typeFolderMap.get(type);
                    File file = resourceFile(folder, detail);
                    return file.exists() && file.isFile() ? file : null;
                }, details.size());
    }

    @Override
    public final void clearTable(Collection<T> details) {
        if (NullHelp.isEmpty(details)) return;

        Map<Long, File> idFileMap = idFile(details);

        // A record is removed when its id has no file in the map. If the base folder is missing,
        // the map is empty, so every record with a non-null id is removed.
        batchDeleteById(ToList.collect(details.stream()
                .map(ResourceDetail::getId)
                .filter(id -> id != null && idFileMap.get(id) == null)));
    }

    @Override
    public final void clearFile(Collection<String> types) {
        // Blank types are dropped. The resulting set is modified below.
        Set<String> allTypes = ToSet.explicitCollect(types.stream().filter(NullHelp::nonBlank), types.size());
        if (allTypes.isEmpty()) return;
        File baseFolder = new File(basePath);
        if (!baseFolder.exists() || !baseFolder.isDirectory()) return;

        List<T> details = selectByTypes(allTypes);
        Set<String> existTypes;
        if (NullHelp.isEmpty(details)) {
            existTypes = Collections.emptySet();
        } else {
            existTypes = ToSet.explicitCollect(details.stream().map(ResourceDetail::getType), allTypes.size());
        }
        // Types without any record lose every regular file in their folder.
        if (!existTypes.isEmpty())
            allTypes.removeAll(existTypes);
        if (!allTypes.isEmpty()) {
            deleteTypes(allTypes, type -> File::isFile);
        }
        if (existTypes.isEmpty()) return;

        // For types that have records, the absolute paths of the files that still exist are
        // collected so those files can be spared.
        Map<String, Set<String>> existPaths = ToMap.get(existTypes.size()).build();
        Map<Long, String> idTypeMap = ToMap.explicitCollect(details.stream(),
                ResourceDetail::getId, ResourceDetail::getType, details.size());
        idFile(details).forEach((id, file) -> {
            if (file == null) return;
            String type = idTypeMap.get(id);
            if (type == null) return;
            Set<String> set = existPaths.computeIfAbsent(type, k -> new HashSet<>());
            set.add(file.getAbsolutePath());
        });
        // A type whose records have no surviving file loses all regular files. Otherwise only
        // files outside the collected paths are deleted.
        deleteTypes(existTypes, type -> {
            Set<String> paths = existPaths.get(type);
            if (NullHelp.isEmpty(paths)) {
                return File::isFile;
            } else {
                return f -> f.isFile() && !paths.contains(f.getAbsolutePath());
            }
        });
    }

    protected abstract List<T> selectByTypes(Set<String> types);

    /**
     * 删除不在数据库的文件
     */
    private void deleteTypes(Set<String> types, Function<String, FileFilter> func) {
        Map<String, File> typeFolderMap = new HashMap<>();
        types.forEach(type -> {
            File folder = typeFolderMap.computeIfAbsent(type, k -> new File(basePath, k));
            // Only basePath/type is scanned, not profile subfolders. Non-directories and folders
            // outside the base are skipped.
            if (!folder.isDirectory() || !isInBase(folder)) return;

            File[] files = folder.listFiles(func.apply(type));
            if (NullHelp.nonEmpty(files)) for (File file : files) {
                file.delete();
            }
        });
    }
}
