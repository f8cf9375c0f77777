/*
 * Runs a single-threaded timing wheel. push maps a delay to a slot number and passes the item to
 * offer, then starts the timer thread if it is stopped and wakes it if it is idle. Under the
 * shared lock, the timer thread asks acceptable whether there is work. If there is none, it waits
 * on the condition for at most one slot; otherwise it fires execute for the current slot, advances
 * the counter and sleeps one slot.
 */
package shz.core.timewheel;

import java.time.LocalDateTime;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import shz.core.AccessibleCacheHelp;
import shz.core.ThreadHelp;
import shz.core.TimeHelp;

public abstract class SingleTimeWheel<T> {
    protected final String threadName;
    private Executor executor;
    private final Lock lock;
    private final Condition finish;
    /**
     * wait is true while the timer thread has found no work and is parked on finish; awaken reads
     * it to skip locking when the thread is busy.
     */
    private volatile boolean stop = true, wait;

    private final int
            slots = 0X7FFFFFF7,
            slotSeconds;
    private final AtomicInteger currentSlot = new AtomicInteger();

    protected SingleTimeWheel(final String threadName, final int slotSeconds) {
        this.threadName = threadName;
        this.lock = new ReentrantLock();
        this.finish = this.lock.newCondition();
        // Non-positive slot lengths become one second, which keeps the division in getSlot and the
        // sleeps positive.
        this.slotSeconds = slotSeconds <= 0 ? 1 : slotSeconds;
    }

    protected SingleTimeWheel(final int slotSeconds) {
        this.threadName = AccessibleCacheHelp.identify(this.getClass());
        this.lock = new ReentrantLock();
        this.finish = this.lock.newCondition();
        this.slotSeconds = slotSeconds <= 0 ? 1 : slotSeconds;
    }

    protected SingleTimeWheel() {
        this(1);
    }

    protected abstract boolean acceptable();

    protected void log(final Throwable cause) {
        cause.printStackTrace();
    }

    protected abstract void execute(final int slot);

    private void run() {
        // The lock is held for the whole loop; await releases it while idle, but execute and the
        // sleep keep it.
        while (!this.stop && this.lock.tryLock()) {
            try {
                while (!this.stop) {
                    boolean acceptable = false;
                    try {
                        // A throwing acceptable is logged and treated as no work, so the thread
                        // waits instead of ending.
                        acceptable = this.acceptable();
                    } catch (final Throwable e) {
                        this.log(e);
                    }
                    if ((this.wait = !acceptable))
                        try {
                            // 限时等待,错过的唤醒至多延迟一个槽
                            this.finish.await(this.slotSeconds, TimeUnit.SECONDS);
                            continue;
                        } catch (final InterruptedException e) {
                            this.log(e);
                            continue;
                        }
                    // Read then advanced before execute, so pushes made meanwhile count their
                    // delay from the next slot.
                    final int slot = this.currentSlot.get();
                    if (slot >= slots - 1) this.currentSlot.set(0);
                    else this.currentSlot.incrementAndGet();
                    this.execute(slot);
                    try {
                        TimeUnit.SECONDS.sleep(this.slotSeconds);
                    } catch (final InterruptedException e) {
                        this.log(e);
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }
    }

    protected final void accept() {
        if (this.stop) {
            // 停止中的旧线程可能仍持有锁,等其释放,否则推入的数据无人执行
            this.lock.lock();
            try {
                if (!this.stop) return;
                this.stop = false;
                if (this.executor == null) this.executor = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of(this.threadName).tpType(ThreadHelp.TPType.SINGLE_THREAD_EXECUTOR).daemon(true).workQueue(new LinkedBlockingQueue<>(1)).eh(this.eh()));
            } finally {
                this.lock.unlock();
            }
            try {
                this.executor.execute(this::run);
            } catch (final RejectedExecutionException e) {
                // 已有排队的任务,由其接续
            }
        }
    }

    protected Thread.UncaughtExceptionHandler eh() {
        return null;
    }

    protected final void awaken() {
        // wait is checked before tryLock so pushes never block on the timer thread; the re-check
        // under the lock drops a duplicate signal.
        if (this.wait && this.lock.tryLock()) {
            try {
                if (!this.wait) return;
                this.wait = false;
                this.finish.signal();
            } catch (final Throwable t) {
                this.log(t);
            } finally {
                this.lock.unlock();
            }
        }
    }

    public final boolean isStop() {
        return this.stop;
    }

    public final synchronized void stop() {
        // Waking a waiting thread lets it see stop at once; a sleeping thread sees it after its
        // current sleep.
        if (!this.stop) {
            this.stop = true;
            this.awaken();
        }
    }

    public final void push(final int delaySeconds, final T t) {
        // Delays below one slot length, including zero and negative ones, are raised to one slot.
        this.offer(this.getSlot(Math.max(delaySeconds, this.slotSeconds)), t);
        this.accept();
        this.awaken();
    }

    private int getSlot(final int delaySeconds) {
        final int curSlot = this.currentSlot.get();
        // Example: slotSeconds 2 and delay 7 give delaySlot 3, so with curSlot 10 the item goes to
        // slot 13. With curSlot slots - 2, delta is 2, which is less than 4, so the slot wraps to
        // 3 - 2 = 1.
        final int delaySlot = Math.max(1, delaySeconds / this.slotSeconds);
        final int delta = slots - curSlot;
        return delta < (delaySlot + 1) ? delaySlot - delta : curSlot + delaySlot;
    }

    protected abstract void offer(final int slot, final T t);

    public final void push(final LocalDateTime ldt, final T t) {
        // The millisecond difference from now is truncated to whole seconds; past times give a
        // negative delay that push raises to one slot.
        this.push((int) ((ldt.toInstant(TimeHelp.ZONE_OFFSET).toEpochMilli() - System.currentTimeMillis()) / 1000L), t);
    }
}
