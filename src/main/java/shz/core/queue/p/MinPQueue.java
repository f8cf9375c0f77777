/*
 * Single-threaded queue that hands out the smallest element first, with the latest offered first
 * among equal elements.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 先出最小者的优先队列
 */
public class MinPQueue<T> extends RBBSTPQueue<T> {
    protected MinPQueue(Comparator<? super T> comparator) {
        super(comparator, false);
    }

    public static <T> MinPQueue<T> of(Comparator<? super T> comparator) {
        return new MinPQueue<>(comparator);
    }
}
