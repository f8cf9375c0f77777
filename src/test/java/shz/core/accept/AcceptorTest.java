package shz.core.accept;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class AcceptorTest {
    static final class QueueAcceptor extends Acceptor<Integer> {
        final Queue<Integer> queue = new ConcurrentLinkedQueue<>();
        final List<Integer> got = new CopyOnWriteArrayList<>();
        final CountDownLatch slow = new CountDownLatch(1);

        @Override
        protected boolean acceptable() {
            return !queue.isEmpty();
        }

        @Override
        protected void execute() {
            Integer item = queue.poll();
            if (item < 0) {//负数受理得慢
                slow.countDown();
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(200));
            }
            got.add(item);
        }

        @Override
        protected boolean offer(Integer t) {
            return queue.offer(t);
        }

        @Override
        protected long finishMillis() {
            return 20L;
        }
    }

    @Test
    void everyPushedItemArrivesInOrder() throws InterruptedException {
        QueueAcceptor acceptor = new QueueAcceptor();
        assertTrue(acceptor.isStop());
        for (int i = 0; i < 50; i++) acceptor.push(i);
        acceptor.push(IntStream.range(50, 100).boxed().collect(Collectors.toList()));
        for (int i = 0; i < 500 && acceptor.got.size() < 100; i++) TimeUnit.MILLISECONDS.sleep(10);
        assertEquals(IntStream.range(0, 100).boxed().collect(Collectors.toList()), acceptor.got);
        assertFalse(acceptor.isStop());
        acceptor.stop();
        assertTrue(acceptor.isStop());

        acceptor.push(-1);
        acceptor.slow.await();
        acceptor.stop();
        acceptor.push(100);//旧线程仍在受理时推入
        for (int i = 0; i < 100 && !acceptor.got.contains(100); i++) TimeUnit.MILLISECONDS.sleep(10);
        assertEquals(List.of(-1, 100), acceptor.got.subList(100, acceptor.got.size()));
        acceptor.stop();
    }
}
