/*
 * Thread-safe queue that hands out the smallest element first; among equal elements, the latest
 * offered comes out first.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 线程安全的先出最小者的优先队列
 */
public class ConcurrentMinPQueue<T> extends ConcurrentRBBSTPQueue<T> {
    protected ConcurrentMinPQueue(Comparator<? super T> comparator) {
        super(comparator, false);
    }

    public static <T> ConcurrentMinPQueue<T> of(Comparator<? super T> comparator) {
        return new ConcurrentMinPQueue<>(comparator);
    }
}
