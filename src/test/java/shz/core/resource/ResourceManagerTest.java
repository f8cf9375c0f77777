/*
 * Drives the resource manager's file handling against an in-memory table, with a temporary folder
 * as base. The tests cover saving a file under its type and md5, and the check that tells a client
 * whether to upload and from which offset. They also cover appending the rest of a partial upload,
 * deleting rows with their files, and dropping rows without files and files without rows. Finally,
 * they check that blank names, empty content and profiles leading out of the base are refused.
 */
package shz.core.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.PRException;

class ResourceManagerTest {
    /**
     * 以内存映射作为资源表
     */
    static final class MemoryResourceManager extends AbstractResourceManager<ResourceDetail> {
        /**
         * Rows kept in insert order, keyed by id.
         */
        final Map<Long, ResourceDetail> table = new LinkedHashMap<>();
        /**
         * Last id handed out; insert raises it by one first, so ids start at 1.
         */
        long lastId;

        MemoryResourceManager(String basePath) {
            super(basePath);
        }

        List<ResourceDetail> select(java.util.function.Predicate<ResourceDetail> filter) {
            return table.values().stream().filter(filter).collect(Collectors.toList());
        }

        @Override
        protected ResourceDetail selectByMd5(String md5) {
            // First row with the given md5, or null when none has it.
            return select(d -> md5.equals(d.getMd5())).stream().findFirst().orElse(null);
        }

        @Override
        protected void deleteById(Long id) {
            table.remove(id);
        }

        @Override
        protected ResourceDetail selectById(Long id) {
            return table.get(id);
        }

        @Override
        protected void updateById(ResourceDetail detail) {
            table.put(detail.getId(), detail);
        }

        @Override
        protected Long insert(ResourceDetail detail) {
            detail.setId(++lastId);
            table.put(lastId, detail);
            return lastId;
        }

        @Override
        protected List<ResourceDetail> selectByIds(Set<Long> ids) {
            return select(d -> ids.contains(d.getId()));
        }

        @Override
        protected void batchDeleteById(List<Long> ids) {
            ids.forEach(table::remove);
        }

        @Override
        protected List<ResourceDetail> selectByTypes(Set<String> types) {
            return select(d -> types.contains(d.getType()));
        }
    }

    @TempDir
    Path base;

    static ResourceDetail detail(String type, String filename, String md5) {
        ResourceDetail detail = new ResourceDetail();
        detail.setType(type);
        detail.setFilename(filename);
        detail.setMd5(md5);
        return detail;
    }

    @Test
    void savesChecksResumesAndClears() throws IOException {
        MemoryResourceManager manager = new MemoryResourceManager(base.toString());
        ResourceDetail saved = manager.save(detail("img", "a.png", "m1"), "image".getBytes());
        // The file goes under the type folder as md5 plus the filename's extension; size is the 5
        // bytes written, and offset 0 matches the completed state seen after a resumed save.
        assertEquals("/img/m1.png", saved.getPath());
        assertEquals(5L, saved.getSize());
        assertEquals(0L, saved.getOffset());
        assertEquals("image", Files.readString(base.resolve("img/m1.png")));

        // Same md5 under another filename: check says no upload and hands back the stored id and
        // path.
        CheckResult known = manager.check(detail("img", "other.png", "m1"));
        assertFalse(known.isUpload());
        assertEquals(saved.getId(), known.getId());
        assertEquals("/img/m1.png", known.getPath());
        assertTrue(manager.check(detail("img", "new.png", "m9")).isUpload());

        // A partial row with offset 3 next to a 3-byte file makes check ask for an upload from
        // byte 3. Saving lo there appends it to give hello and resets the row's offset to 0.
        Files.writeString(base.resolve("img/m2.txt"), "hel");
        ResourceDetail part = detail("img", "b.txt", "m2");
        part.setOffset(3L);
        manager.insert(part);
        CheckResult resume = manager.check(detail("img", "b.txt", "m2"));
        assertTrue(resume.isUpload());
        assertEquals(3L, resume.getOffset());
        ResourceDetail rest = new ResourceDetail();
        rest.setId(resume.getId());
        rest.setOffset(resume.getOffset());
        manager.save(rest, "lo".getBytes());
        assertEquals("hello", Files.readString(base.resolve("img/m2.txt")));
        assertEquals(0L, manager.table.get(part.getId()).getOffset());
        // Saving at offset 3 again, after the row's offset went back to 0, is refused.
        rest.setOffset(3L);
        assertThrows(PRException.class, () -> manager.save(rest, "lo".getBytes()));

        // A leftover 2-byte file without a row is replaced, not appended to, by a fresh whole
        // save.
        Files.writeString(base.resolve("img/m3.txt"), "ab");
        manager.save(detail("img", "c.txt", "m3"), "abcd".getBytes());
        assertArrayEquals("abcd".getBytes(), Files.readAllBytes(base.resolve("img/m3.txt")));

        manager.deleteByIds(List.of(saved.getId()));
        assertNull(manager.table.get(saved.getId()));
        assertFalse(Files.exists(base.resolve("img/m1.png")));

        ResourceDetail lost = detail("img", "d.txt", "m4");
        manager.insert(lost);
        // Ids run 1 for m1, 2 for m2, 3 for m3 and 4 for m4, so lastId - 1 is 3. The m2 and m3
        // rows have files and stay, while the m4 row, whose file was never written, is dropped.
        manager.clearTable(new ArrayList<>(manager.table.values()));
        assertEquals(Set.of(part.getId(), manager.lastId - 1), manager.table.keySet());

        Files.writeString(base.resolve("img/stray.txt"), "x");
        Files.createDirectories(base.resolve("doc"));
        Files.writeString(base.resolve("doc/old.txt"), "x");
        // Files with no row are removed (the stray one in img and all of doc), while m2 and m3
        // stay; the blank folder name raises nothing.
        manager.clearFile(List.of("img", "doc", " "));
        assertEquals(Set.of("m2.txt", "m3.txt"), Files.list(base.resolve("img")).map(p -> p.getFileName().toString()).collect(Collectors.toSet()));
        assertFalse(Files.exists(base.resolve("doc/old.txt")));
    }

    @Test
    void refusesABlankFilenameAndAPathOutsideTheBase() {
        MemoryResourceManager manager = new MemoryResourceManager(base.resolve("store").toString());
        assertThrows(PRException.class, () -> manager.save(detail("img", " ", "m1"), new byte[]{1}));
        assertThrows(PRException.class, () -> manager.check(detail("img", "", "m1")));
        assertThrows(PRException.class, () -> manager.save(detail("img", "a.png", "m1"), new byte[0]));
        ResourceDetail outside = detail("img", "a.png", "m1");
        outside.setProfile("../..");
        // A profile of ../.. would place the file above the base, so the save fails with code 400.
        assertEquals(400, assertThrows(PRException.class, () -> manager.save(outside, new byte[]{1})).msg().code());
        ResourceDetail inside = detail("img", "a.png", "m1");
        inside.setProfile("user/1");
        // A profile inside the base goes in front of the type in the path.
        assertEquals("/user/1/img/m1.png", manager.save(inside, new byte[]{1}).getPath());
        // Only the last save was stored; the refused ones left no rows.
        assertEquals(1, manager.table.size());
    }

    @Test
    void clearsAndDeletesInTheProfileFolder() {
        MemoryResourceManager manager = new MemoryResourceManager(base.toString());
        ResourceDetail inside = detail("img", "a.png", "m1");
        inside.setProfile("user/1");
        manager.save(inside, new byte[]{1});
        // clearTable and deleteByIds look for the file under the profile folder: the row with its
        // file stays, and deleting removes both.
        manager.clearTable(new ArrayList<>(manager.table.values()));
        assertEquals(Set.of(inside.getId()), manager.table.keySet());
        manager.deleteByIds(List.of(inside.getId()));
        assertTrue(manager.table.isEmpty());
        assertFalse(Files.exists(base.resolve("user/1/img/m1.png")));
    }
}
