/*
 * Adds thread safety to RBBSTPQueue by making each overridden operation synchronized on the queue
 * object.
 */
package shz.core.queue.p;

import java.util.Comparator;
import java.util.List;

/**
 * 线程安全的红黑树优先队列
 */
public abstract class ConcurrentRBBSTPQueue<T> extends RBBSTPQueue<T> {
    protected ConcurrentRBBSTPQueue(Comparator<? super T> comparator, boolean max) {
        super(comparator, max);
    }

    @Override
    public synchronized void offer(T t) {
        super.offer(t);
    }

    @Override
    public synchronized T poll() {
        return super.poll();
    }

    @Override
    public synchronized T peek() {
        return super.peek();
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    /**
     * toList() and reverse(k) call this overridden toList(k), so they take the lock too.
     */
    @Override
    public synchronized List<T> toList(int k) {
        return super.toList(k);
    }
}
