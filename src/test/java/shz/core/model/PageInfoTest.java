/*
 * Checks pages cut from 23 fixed rows against the matching slice of those rows sorted by value
 * descending, with ties in id order. The rows come from a list, a forEach-style source or a
 * supplier ending in null. Further tests cover a page resumed from a client's page number and last
 * id, mapping a page, and page bounds. They also cover carrying on after the last row once rows
 * are added, and two threads delivering rows at once.
 */
package shz.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import shz.core.PRException;

class PageInfoTest {
    static final class Item {
        final int id, value;

        Item(int id, int value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public String toString() {
            return id + ":" + value;
        }
    }

    /**
     * The fixed seed keeps DATA, values 0 to 4, the same each run, so the expected pages repeat.
     */
    static final Random RANDOM = new Random(11);
    static final List<Item> DATA = IntStream.range(0, 23).mapToObj(i -> new Item(i, RANDOM.nextInt(5))).collect(Collectors.toList());
    static final Map<Integer, Item> BY_ID = DATA.stream().collect(Collectors.toMap(item -> item.id, item -> item));
    static final BiFunction<Item, Item, Integer> BY_VALUE = (a, b) -> Integer.compare(a.value, b.value);
    /**
     * 0为末页
     */
    static final int[] MOVES = {1, 2, 4, 3, 0, 3, 1, 3, 4, 2};

    /**
     * 按MOVES翻页,每页与稳定降序排序的对应切片比较
     */
    static void walk(Consumer<PageInfo<Item>> pager, Predicate<Item> filter, Comparator<Item> order) {
        // Stream.sorted is stable, so equal values keep ascending id order; a null filter keeps
        // every row. 23 rows at 5 per page give 5 pages, so page 5 checks subList(20, 23).
        List<Item> sorted = DATA.stream().filter(filter == null ? item -> true : filter).sorted(order).collect(Collectors.toList());
        PageInfo<Item> info = PageInfo.of(1, 5);
        for (int move : MOVES) {
            int page = move == 0 ? info.getPages() : move;
            info.setPage(page);
            pager.accept(info);
            assertEquals(sorted.subList((page - 1) * 5, Math.min(page * 5, sorted.size())), info.getData(), "page " + page);
            assertEquals(sorted.size(), info.getTotal());
            assertEquals(page < info.getPages(), info.hasNext());
        }
    }

    @Test
    void pagesFollowAStableDescendingSort() {
        Comparator<Item> descending = Comparator.<Item>comparingInt(item -> item.value).reversed();
        // Counts the rows a filter keeps; the page calls take this as the total that getTotal must
        // report.
        Function<Predicate<Item>, Integer> count = f -> (int) DATA.stream().filter(f == null ? item -> true : f).count();
        Predicate<Item> noTwos = item -> item.value != 2;
        walk(info -> info.page(DATA, null, item -> item.id, BY_VALUE), null, descending);
        walk(info -> info.page(DATA, noTwos, item -> item.id, BY_VALUE), noTwos, descending);
        walk(info -> info.page(DATA::forEach, null, count, item -> item.id, BY_ID::get, BY_VALUE, true), null, descending);
        walk(info -> info.page(DATA::forEach, noTwos, count, item -> item.id, BY_ID::get, BY_VALUE), noTwos, descending);
        // Without a comparator the page is expected in DATA's own order, which sorting by a
        // comparator that ties all rows keeps.
        walk(info -> info.page(DATA, null, item -> item.id), null, (a, b) -> 0);

        // Yields each row, then null once to end a pass, resetting the iterator there so the next
        // page call reads all rows again.
        Iterator<?>[] iterator = {DATA.iterator()};
        Supplier<Item> supplier = () -> {
            if (iterator[0].hasNext()) return (Item) iterator[0].next();
            iterator[0] = DATA.iterator();
            return null;
        };
        walk(info -> info.page(supplier, null, count, item -> item.id, BY_ID::get, BY_VALUE, true), null, descending);
        walk(info -> info.page(supplier, null, count, item -> item.id, BY_ID::get, BY_VALUE), null, descending);
    }

    @Test
    void aClientsPageAndLastIdAreEnough() {
        List<Item> sorted = DATA.stream().sorted(Comparator.<Item>comparingInt(item -> item.value).reversed()).collect(Collectors.toList());
        // Page 3 of size 5, given the id of sorted row 9, the last row of page 2; rows 10 to 14
        // must follow.
        PageInfo<Item> info = new PageInfo<>(3, 5, 2, null, null, sorted.get(9).id, null);
        info.page(DATA, null, item -> item.id, BY_VALUE);
        assertEquals(sorted.subList(10, 15), info.getData());

        // Mapping converts the rows and the current last row but keeps the page count and the last
        // id.
        PageInfo<String> mapped = info.map(item -> "#" + item.id);
        assertEquals("#" + sorted.get(10).id, mapped.getData().get(0));
        assertEquals("#" + sorted.get(14).id, mapped.getCurrentLast());
        assertEquals(info.getPages(), mapped.getPages());
        assertEquals((Integer) sorted.get(14).id, mapped.getCurrentLastId());

        // Page 0 is refused, while page 7, past the 5 pages, just gives no rows.
        info.setPage(0);
        assertThrows(PRException.class, () -> info.page(DATA, null, item -> item.id, BY_VALUE));
        info.setPage(7);
        info.page(DATA, null, item -> item.id, BY_VALUE);
        assertTrue(info.getData().isEmpty());
        // reset refuses page 0 as well; at page 2, min becomes (2 - 1) * 5 = 5 and max is at least
        // 10.
        info.setPage(0);
        assertThrows(IllegalArgumentException.class, info::reset);
        info.setPage(2);
        info.reset();
        assertEquals(5, info.getMin());
        assertFalse(info.getMax() < 10);
    }

    /**
     * 看过末页后又添加了数据,向后翻页从末页最后一条之后接续
     */
    @Test
    void movingOnFromTheLastPageStartsAfterItsLastRow() {
        // Rows 89 to 100 sorted descending give pages 100 to 96, 95 to 91, and 90, 89. After
        // adding 1 to 10, page 4 starts right after 89 with 10 to 6, where a plain offset of 15
        // would have given 7 to 3.
        List<Integer> rows = IntStream.rangeClosed(89, 100).boxed().collect(Collectors.toList());
        PageInfo<Integer> info = PageInfo.of(1, 5);
        for (int page = 1; page <= 3; page++) {
            info.setPage(page);
            info.page(rows, null, i -> i, Integer::compare);
        }
        assertEquals(List.of(90, 89), info.getData());
        rows.addAll(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        info.setPage(4);
        info.page(rows, null, i -> i, Integer::compare);
        assertEquals(List.of(10, 9, 8, 7, 6), info.getData());
    }

    /**
     * 共total条,先交付head与filler,再由两个线程同时交付fast与slow:两者都与队首head比较后,slow晚些替换,不能挤掉fast
     */
    static List<Integer> race(PageInfo<Integer> info, int total, int head, int filler, int fast, int slow) {
        CyclicBarrier bothCompared = new CyclicBarrier(2);
        AtomicBoolean armed = new AtomicBoolean();
        BiFunction<Integer, Integer, Integer> order = (a, b) -> {
            // Only comparisons with head after arming wait at the barrier, so fast and slow have
            // both compared with the same head before either acts. The 300 ms timeout lets a lone
            // comparer go on instead of hanging.
            if (armed.get() && b == head) {
                try {
                    bothCompared.await(300, TimeUnit.MILLISECONDS);
                } catch (Exception ignored) {
                }
                // slow then sleeps 100 ms so that its change lands after fast's.
                if (a == slow) LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
            }
            return Integer.compare(a, b);
        };
        info.page(consumer -> {
            consumer.accept(head);
            consumer.accept(filler);
            armed.set(true);
            CompletableFuture<Void> other = CompletableFuture.runAsync(() -> consumer.accept(slow));
            consumer.accept(fast);
            other.join();
        }, null, filter -> total, i -> i, i -> i, order, true);
        return info.getData();
    }

    @Test
    void concurrentPagesKeepWhatTheyCompared() {
        // In the first case, a fast row pushed out by slow would leave [9, 3] instead of [9, 5].
        assertEquals(List.of(9, 5), race(PageInfo.of(1, 2), 4, 1, 9, 5, 3));
        assertEquals(List.of(5, 1), race(new PageInfo<>(2, 2, 1, null, null, 9, 9), 4, 9, 1, 5, 7));
        assertEquals(List.of(9, 5), race(new PageInfo<>(2, 2, 1, null, null, 10, 10), 6, 1, 9, 5, 3));
    }
}
