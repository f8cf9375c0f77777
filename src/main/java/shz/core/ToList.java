/*
 * Collects streams into ArrayLists and picks the n largest items handed over by a callback. topN
 * keeps them in a queue whose peek is treated as the smallest kept item, so that item is the one
 * displaced by a larger newcomer.
 */
package shz.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import shz.core.queue.p.ConcurrentMinPQueue;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;

public final class ToList {
    private ToList() {
        throw new IllegalStateException();
    }

    public static <T> List<T> explicitCollect(Stream<T> stream, int size) {
        // The size only presizes the list; more elements still fit.
        return stream.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
    }

    public static <T> List<T> collect(Stream<T> stream) {
        return stream.collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 取最大的n个元素,从大到小,相等者按交付顺序
     *
     * @param runnable   逐个交付元素
     * @param filter     过滤,为null时不过滤
     * @param comparator 比较器
     * @param concurrent 是否使用线程安全的队列
     */
    public static <T> List<T> topN(Consumer<Consumer<T>> runnable, int n, Predicate<T> filter,
                                   BiFunction<T, T, Integer> comparator, boolean concurrent) {
        final RBBSTPQueue<T> queue = concurrent ? ConcurrentMinPQueue.of(comparator::apply) : MinPQueue.of(comparator::apply);
        runnable.accept(t -> {
            if (t == null || (filter != null && !filter.test(t)))
                return;
            synchronized (queue) {//比较与替换须一并完成
                // Until n items are held each accepted item goes in; after that a new item enters
                // only if strictly greater than the smallest kept, so on a tie the earlier one
                // stays, e.g. n = 2 and items 5, 3, 3 keep 5 and the first 3.
                if (queue.size() < n) {
                    queue.offer(t);
                } else if (comparator.apply(t, queue.peek()) > 0) {//取大者
                    queue.poll();
                    queue.offer(t);
                }
            }
        });
        return queue.reverse(n);
    }
}
