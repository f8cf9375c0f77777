/*
 * Checks that UnInfo.of splits source rows against an existing dataset by one or more key
 * extractors. A source matching a stored row goes to update and takes that row's id, unmatched
 * sources go to insert, and stored rows left unmatched go to delete. It also checks key lookups in
 * the plain Uniquer and that the concurrent one admits each value exactly once under two threads.
 */
package shz.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.LongAdder;

import org.junit.jupiter.api.Test;

class UnInfoTest {
    static final class Row {
        Long id;
        final String group, name;

        Row(Long id, String group, String name) {
            this.id = id;
            this.group = group;
            this.name = name;
        }
    }

    @Test
    void splitsSourcesIntoInsertUpdateAndDelete() {
        Row kept = new Row(1L, "a", "x"), gone = new Row(2L, "a", "y"), other = new Row(3L, "b", "x");
        List<Row> dataset = List.of(kept, gone, other);
        Row same = new Row(null, "a", "x"), newGroup = new Row(null, "c", "x"), newName = new Row(null, "b", "z");

        // Keyed on group and name, same matches kept (a, x) and receives id 1; newGroup and
        // newName match nothing, and gone and other are left for delete.
        UnInfo<Row> two = UnInfo.of(List.of(same, newGroup, newName), dataset, r -> r.id, (r, id) -> r.id = id, r -> r.group, r -> r.name);
        assertEquals(List.of(newGroup, newName), two.getInsert());
        assertEquals(List.of(same), two.getUpdate());
        assertEquals(1L, same.id);
        assertEquals(List.of(gone, other), two.getDelete());

        Row byName = new Row(null, "c", "y");
        // Keyed on name alone, byName matches gone through name y and receives id 2, so kept and
        // other are the ones deleted.
        UnInfo<Row> one = UnInfo.of(List.of(byName, new Row(null, "d", "q")), dataset, r -> r.id, (r, id) -> r.id = id, r -> r.name);
        assertEquals(2L, byName.id);
        assertEquals(1, one.getInsert().size());
        assertEquals(List.of(kept, other), one.getDelete());

        assertSame(dataset, UnInfo.of(List.of(), dataset, r -> r.id, (r, id) -> r.id = id, r -> r.name).getDelete());
    }

    @Test
    void uniquerAnswersForAnAbsentFirstKey() {
        Uniquer<Row> uniquer = Uniquer.normal(r -> r.group, r -> r.name);
        Row row = new Row(1L, "a", "x");
        assertTrue(uniquer.putIfAbsent(row));
        assertFalse(uniquer.putIfAbsent(new Row(2L, "a", "x")));
        assertSame(row, uniquer.get(new Row(null, "a", "x")));
        // Group b was never added, so the miss comes at the first key and yields false and null
        // rather than an error.
        assertFalse(uniquer.contains(new Row(null, "b", "x")));
        assertNull(uniquer.get(new Row(null, "b", "x")));
        assertFalse(uniquer.contains(new Row(null, "a", "y")));
    }

    /**
     * 两个线程同时添加相同的值,每个值只有一次添加成功
     */
    @Test
    void concurrentUniquerLetsEachValueInOnce() {
        Uniquer<Integer> uniquer = Uniquer.concurrent(i -> i % 7, i -> i);
        LongAdder added = new LongAdder();
        // Both threads offer the same values 0 to 199999, and i % 7 keeps them meeting in the same
        // seven groups; any value admitted twice or never moves the sum off 200000.
        Runnable adds = () -> {for (int i = 0; i < 200_000; i++) if (uniquer.putIfAbsent(i)) added.increment();};
        CompletableFuture<Void> other = CompletableFuture.runAsync(adds);
        adds.run();
        other.join();
        assertEquals(200_000, added.sum());
    }
}
