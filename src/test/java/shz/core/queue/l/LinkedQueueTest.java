/*
 * Checks a linked int queue for first-in first-out order, head and tail reads, and reuse after it
 * empties. Four threads then offer at once into concurrent int and object queues.
 */
package shz.core.queue.l;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LinkedQueueTest {

    @Test
    void intQueueIsFirstInFirstOut() {
        ILinkedQueue queue = ILinkedQueue.of();
        assertTrue(queue.isEmpty());
        // An empty queue gives an empty array, not null.
        assertArrayEquals(new int[0], queue.toArray());
        for (int i = 1; i <= 4; i++) queue.offer(i);
        assertEquals(1, queue.head());
        assertEquals(4, queue.tail());
        assertEquals(1, queue.poll());
        assertArrayEquals(new int[]{2, 3, 4}, queue.toArray());
        List<Integer> items = new ArrayList<>();
        queue.forEach(items::add);
        assertEquals(List.of(2, 3, 4), items);
        queue.poll();
        queue.poll();
        assertEquals(4, queue.poll());
        assertTrue(queue.isEmpty());
        // After draining to empty, a new offer becomes the tail again.
        queue.offer(9);
        assertEquals(9, queue.tail());
    }

    @Test
    void concurrentQueuesTakeOffersFromSeveralThreads() throws InterruptedException {
        ConcurrentILinkedQueue ints = ConcurrentILinkedQueue.of();
        ConcurrentLLinkedQueue<String> texts = ConcurrentLLinkedQueue.of();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (int t = 0; t < 4; t++) pool.execute(() -> {
            for (int i = 0; i < 1000; i++) {
                ints.offer(1);
                texts.offer("x");
            }
        });
        pool.shutdown();
        // Snapshots are taken while the offers run, until all workers end; a snapshot holding any
        // value other than 1 fails the test.
        do for (int one : ints.toArray()) assertEquals(1, one);//添加的同时取快照
        while (!pool.awaitTermination(1, TimeUnit.MILLISECONDS));
        // 4 threads times 1000 offers gives 4000 elements, and their sum, all ones, is also 4000.
        assertEquals(4000, ints.size());
        assertEquals(4000, ints.toArray().length);
        int sum = 0;
        while (!ints.isEmpty()) sum += ints.poll();
        assertEquals(4000, sum);
        List<String> items = new ArrayList<>();
        texts.forEach(items::add);
        assertEquals(4000, items.size());
        assertEquals(4000, texts.size());
    }
}
