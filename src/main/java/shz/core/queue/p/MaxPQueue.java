/*
 * Single-threaded queue that hands out the largest element first, with the earliest offered first
 * among equal elements.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 先出最大者的优先队列
 */
public class MaxPQueue<T> extends RBBSTPQueue<T> {
    protected MaxPQueue(Comparator<? super T> comparator) {
        super(comparator, true);
    }

    public static <T> MaxPQueue<T> of(Comparator<? super T> comparator) {
        return new MaxPQueue<>(comparator);
    }
}
