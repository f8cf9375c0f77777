/*
 * Stores pushed items in one concurrent queue per slot, held in a red-black tree keyed by slot
 * number. When the base wheel fires a slot, the code removes that slot's queue and hands its items
 * to a separate work executor, so the timer thread never runs item logic itself.
 */
package shz.core.timewheel;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import shz.core.ThreadHelp;
import shz.core.queue.l.ConcurrentLLinkedQueue;
import shz.core.st.bst.ixx.ConcurrentILRedBlackBST;

public abstract class BSTQueueSingleTimeWheel<T> extends SingleTimeWheel<T> {
    private final Executor workExecutor;

    public BSTQueueSingleTimeWheel(final String threadName, final int slotSeconds, final Executor workExecutor) {
        super(threadName, slotSeconds);
        this.workExecutor = workExecutor;
    }

    public BSTQueueSingleTimeWheel(final int slotSeconds) {
        super(slotSeconds);
        // Built after super(slotSeconds), so threadName already holds the class-derived name used
        // for the pool.
        this.workExecutor = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of(this.threadName + "- WorkExecutor").tpType(ThreadHelp.TPType.FIXED_THREAD_POOL).daemon(true).workQueue(new LinkedBlockingQueue<>(0X8000000)).eh(this.eh()));
    }

    public BSTQueueSingleTimeWheel() {
        this(1);
    }

    @Override
    protected Thread.UncaughtExceptionHandler eh() {
        return null;
    }

    protected final ConcurrentILRedBlackBST<ConcurrentLLinkedQueue<T>> queues = ConcurrentILRedBlackBST.of(-1);

    @Override
    protected final boolean acceptable() {
        return this.queues.size() > 1;
    }

    @Override
    protected final void execute(final int slot) {
        final ConcurrentLLinkedQueue<T> queue = this.queues.get(slot);
        if (queue != null) {
            // Removed before dispatch, so a later offer for this slot starts a fresh queue rather
            // than joining the batch being run.
            this.queues.delete(slot);
            this.workExecutor.execute(() -> this.execute(queue.iterator()));
        }
    }

    protected abstract void execute(final Iterator<T> items);

    @Override
    protected void offer(final int slot, final T t) {
        this.queues.computeIfAbsent(slot, k -> ConcurrentLLinkedQueue.of()).offer(t);
    }
}
