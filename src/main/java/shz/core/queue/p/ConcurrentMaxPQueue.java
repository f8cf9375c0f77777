/*
 * Thread-safe queue that hands out the largest element first; among equal elements, the earliest
 * offered comes out first.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 线程安全的先出最大者的优先队列
 */
public class ConcurrentMaxPQueue<T> extends ConcurrentRBBSTPQueue<T> {
    protected ConcurrentMaxPQueue(Comparator<? super T> comparator) {
        super(comparator, true);
    }

    public static <T> ConcurrentMaxPQueue<T> of(Comparator<? super T> comparator) {
        return new ConcurrentMaxPQueue<>(comparator);
    }
}
