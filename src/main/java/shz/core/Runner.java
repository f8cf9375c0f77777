/*
 * Turns a collection or a supplier into a Consumer of a per-element callback, so callers can feed
 * elements to any handler the same way.
 */
package shz.core;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Runner {
    private Runner() {
        throw new IllegalStateException();
    }

    /**
     * 将集合元素逐个交给消费者
     */
    public static <T> Consumer<Consumer<T>> runnable(Collection<T> dataset) {
        return dataset::forEach;
    }

    /**
     * 不断调用supplier并交给消费者,直到返回null
     */
    public static <T> Consumer<Consumer<T>> runnableNoNull(Supplier<T> supplier) {
        return consumer -> {
            // Stops at the first null, so a supplier cannot hand over null as a value.
            for (T t; (t = supplier.get()) != null; ) consumer.accept(t);
        };
    }
}
