/*
 * Runs two lock holders through one stress routine on a pair of counters that must stay equal.
 * Four pool threads each take 2000 steps. They write through the returning form on even steps and
 * the void form on odd ones, then check equality through both read forms. The yield inside the
 * returning write widens the gap in which an unguarded read would see the counters differ.
 */
package shz.core.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class LockHolderTest {
    /**
     * 多线程读写一对必须保持相等的值
     */
    static void readAndWrite(Function<Supplier<Integer>, Integer> applyWrite, Consumer<Consumer<Void>> acceptWrite,
                             Function<Supplier<Boolean>, Boolean> applyRead, Consumer<Consumer<Void>> acceptRead) throws Exception {
        int[] pair = new int[2];
        List<Future<?>> futures = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (int t = 0; t < 4; t++) {
            futures.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    if (i % 2 == 0) applyWrite.apply(() -> {pair[0]++; Thread.yield(); return ++pair[1];});
                    else acceptWrite.accept(v -> {pair[0]++; pair[1]++;});
                    boolean equal = applyRead.apply(() -> pair[0] == pair[1]);
                    assertTrue(equal);
                    acceptRead.accept(v -> assertTrue(pair[0] == pair[1]));
                }
                return null;
            }));
        }
        // Future.get rethrows a worker's failed assertion wrapped in ExecutionException, so it
        // fails the test here.
        for (Future<?> future : futures) future.get();
        pool.shutdown();
        // 4 threads times 2000 writes, each adding one to both counters, gives 8000; a lower count
        // means an update was lost.
        assertEquals(8000, pair[0]);
        assertEquals(8000, pair[1]);
    }

    @Test
    void readWriteLockHolderKeepsReadsConsistent() throws Exception {
        ReadWriteLockHolder holder = new ReadWriteLockHolder();
        readAndWrite(holder::applyWrite, holder::acceptWrite, holder::applyRead, holder::acceptRead);
    }

    @Test
    void stampedLockHolderKeepsReadsConsistent() throws Exception {
        StampedLockHolder holder = new StampedLockHolder();
        readAndWrite(holder::applyWrite, holder::acceptWrite, holder::applyRead, holder::acceptRead);
    }
}
