/*
 * Checks that ThreadHelp builds an executor for each pool type from a TPConfig, names its threads
 * after the pool, and finds live threads by name or id. It reaches the pool wrapped by the
 * single-thread executors through a field named e to check their queue and size. It also checks
 * FieldSetter.copy on a real ScheduledThreadPoolExecutor.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadHelpTest {

    @Test
    void eachPoolTypeRunsTasksOnItsNamedThreads() throws Exception {
        for (ThreadHelp.TPType type : ThreadHelp.TPType.values()) {
            ExecutorService executor = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of("pool-" + type).tpType(type).corePoolSize(1));
            try {
                // Submitting Thread::currentThread returns the worker itself, with a 5-second
                // limit so a broken pool fails instead of hanging.
                Thread thread = executor.submit(Thread::currentThread).get(5, TimeUnit.SECONDS);
                // Names are expected as the pool name, " - " and a counter starting at 1.
                assertEquals("pool-" + type + " - 1", thread.getName());
                assertSame(thread, ThreadHelp.getThreadByName(thread.getName()));
                assertSame(thread, ThreadHelp.getThreadById(thread.getId()));
                assertTrue(ThreadHelp.getAllThreads().length > 1);
            } finally {
                // shutdownNow in finally stops the pool even when an assertion fails.
                executor.shutdownNow();
            }
        }
        assertNull(ThreadHelp.getThreadByName(" "));
        // A blank name and id 0 are expected to match no live thread.
        assertNull(ThreadHelp.getThreadById(0));
    }

    @Test
    void theSingleExecutorsTakeTheConfiguredQueueAndSize() {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(3);
        ExecutorService single = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of("single").tpType(ThreadHelp.TPType.SINGLE_THREAD_EXECUTOR).workQueue(queue));
        ExecutorService scheduled = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of("scheduled").tpType(ThreadHelp.TPType.SINGLE_THREAD_SCHEDULED_EXECUTOR).maximumPoolSize(3));
        try {
            // The configured queue must be the very instance the wrapped pool uses, and
            // maximumPoolSize must pass through for the scheduled one.
            assertSame(queue, ((ThreadPoolExecutor) AccessibleHelp.getField(single, f -> "e".equals(f.getName()))).getQueue());
            assertEquals(3, ((ThreadPoolExecutor) AccessibleHelp.getField(scheduled, f -> "e".equals(f.getName()))).getMaximumPoolSize());
        } finally {
            single.shutdownNow();
            scheduled.shutdownNow();
        }
    }

    /**
     * 值按字段类型转换,基本类型字段遇null跳过
     */
    @Test
    void copySkipsAKeyWithNoFieldAndCastsTheRest() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // maximumPoolSize comes as a Long and keepAliveTime as text, so both go through cast;
        // ThreadPoolExecutor has no field named unit, so that key is skipped.
        Map<String, Object> values = new HashMap<>(Map.of("maximumPoolSize", 7L, "keepAliveTime", "5", "unit", TimeUnit.SECONDS));
        // HashMap is used because Map.of rejects null values; corePoolSize is a primitive int, so
        // the null is skipped and the size stays 1.
        values.put("corePoolSize", null);
        FieldSetter.copy(values, executor);
        assertEquals(7, executor.getMaximumPoolSize());
        // The field holds nanoseconds, so the raw 5 reads back as 5 ns.
        assertEquals(5, executor.getKeepAliveTime(TimeUnit.NANOSECONDS));
        assertEquals(1, executor.getCorePoolSize());
        executor.shutdown();
    }
}
