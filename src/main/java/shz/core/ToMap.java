/*
 * Fluent builder around a HashMap created with a given initial capacity, plus a stream collector
 * that puts entries into a HashMap directly.
 */
package shz.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * HashMap构建器
 */
public final class ToMap<K, V> {
    private final Map<K, V> map;

    private ToMap(int size) {
        map = new HashMap<>(size);
    }

    public static <K, V> ToMap<K, V> get(int size) {
        return new ToMap<>(size);
    }

    public ToMap<K, V> put(K k, V v) {
        map.put(k, v);
        return this;
    }

    /**
     * 返回可变的HashMap
     */
    @SuppressWarnings("unchecked")
    public <M extends Map<?, ?>> M build() {
        // Returns the builder's own map, not a copy, so later puts show in it; the unchecked cast
        // fails at the call site if M is not a type HashMap fits.
        return (M) map;
    }

    /**
     * 收集为HashMap,值可为null
     */
    public static <T, K, V> Map<K, V> explicitCollect(Stream<T> stream, Function<? super T, ? extends K> keyMapper,
                                                      Function<? super T, ? extends V> valueMapper, int size) {
        Map<K, V> map = new HashMap<>(size);
        // Unlike Collectors.toMap, a duplicate key keeps the last value, and null values are
        // stored instead of throwing.
        stream.forEach(t -> map.put(keyMapper.apply(t), valueMapper.apply(t)));
        return map;
    }
}
