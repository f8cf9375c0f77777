/*
 * Verifies that the wheel passes each pushed item to execute no earlier than its delay, given
 * either as seconds or as an absolute LocalDateTime, and that it keeps taking work until stopped.
 */
package shz.core.timewheel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TimeWheelTest {

    @Test
    void itemsRunAfterTheirDelay() throws InterruptedException {
        Map<String, Long> ran = new ConcurrentHashMap<>();
        BSTQueueSingleTimeWheel<String> wheel = new BSTQueueSingleTimeWheel<>() {
            @Override
            protected void execute(Iterator<String> items) {
                // Stores the moment each item ran, so the assertions can measure its delay from
                // the start mark.
                items.forEachRemaining(item -> ran.put(item, System.nanoTime()));
            }
        };
        // Before any push the wheel reports stopped; after items have been pushed it reports
        // running.
        assertTrue(wheel.isStop());
        long start = System.nanoTime();
        wheel.push(1, "a");
        wheel.push(1, "b");
        wheel.push(2, "c");
        wheel.push(LocalDateTime.now().plusSeconds(4).plusNanos(500_000_000L), "d");
        // Polls every 100 ms, up to 80 times, so the test waits at most about 8 seconds for all
        // four items.
        for (int i = 0; i < 80 && ran.size() < 4; i++) TimeUnit.MILLISECONDS.sleep(100);
        assertEquals(4, ran.size(), ran.toString());
        for (String item : new String[]{"a", "b"}) assertTrue(ran.get(item) - start >= TimeUnit.SECONDS.toNanos(1), item);
        assertTrue(ran.get("c") - start >= TimeUnit.SECONDS.toNanos(2));
        assertTrue(ran.get("d") - start >= TimeUnit.SECONDS.toNanos(4));
        // Items pushed one second apart must run at least 900 ms apart, which leaves 100 ms of
        // slack for timing.
        assertTrue(ran.get("c") - ran.get("a") >= TimeUnit.MILLISECONDS.toNanos(900));

        wheel.push(1, "e");
        for (int i = 0; i < 30 && !ran.containsKey("e"); i++) TimeUnit.MILLISECONDS.sleep(100);
        assertTrue(ran.containsKey("e"));
        assertFalse(wheel.isStop());
        wheel.stop();
        assertTrue(wheel.isStop());
    }
}
