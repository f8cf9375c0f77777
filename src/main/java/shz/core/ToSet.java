/*
 * Collects a stream into a HashSet presized with the given capacity; the result can be changed
 * afterwards.
 */
package shz.core;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToSet {
    private ToSet() {
        throw new IllegalStateException();
    }

    /**
     * 收集为可变的HashSet
     */
    public static <T> Set<T> explicitCollect(Stream<T> stream, int size) {
        return stream.collect(Collectors.toCollection(() -> new HashSet<>(size)));
    }
}
