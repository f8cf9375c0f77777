/*
 * Checks that an Acceptor drives a subclass through offer, acceptable and execute. The
 * queue-backed acceptor records each polled item, and items pushed one by one or as a list must
 * all come out in push order.
 */
package shz.core.accept;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class AcceptorTest {
    static final class QueueAcceptor extends Acceptor<Integer> {
        final Queue<Integer> queue = new ConcurrentLinkedQueue<>();
        final List<Integer> got = new CopyOnWriteArrayList<>();

        /**
         * acceptable reports pending work, and execute takes one item per call.
         */
        @Override
        protected boolean acceptable() {
            return !queue.isEmpty();
        }

        @Override
        protected void execute() {
            got.add(queue.poll());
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
        // A new acceptor reports stopped; after the pushes it is expected to be running.
        assertTrue(acceptor.isStop());
        for (int i = 0; i < 50; i++) acceptor.push(i);
        acceptor.push(IntStream.range(50, 100).boxed().collect(Collectors.toList()));
        // Polls every 10 ms for up to about 5 s until all 100 items arrive.
        for (int i = 0; i < 500 && acceptor.got.size() < 100; i++) TimeUnit.MILLISECONDS.sleep(10);
        assertEquals(IntStream.range(0, 100).boxed().collect(Collectors.toList()), acceptor.got);
        assertFalse(acceptor.isStop());
        acceptor.stop();
        assertTrue(acceptor.isStop());
    }
}
