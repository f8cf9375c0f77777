/*
 * Int-keyed sorted map over a TreeMap, with each operation synchronized on the instance.
 */
package shz.core.st.bst.ixx;

import java.util.TreeMap;
import java.util.function.IntFunction;

/**
 * 线程安全的int键红黑树
 *
 * @param <V> 值类型
 */
public class ConcurrentILRedBlackBST<V> {
    private final TreeMap<Integer, V> tree = new TreeMap<>();

    protected ConcurrentILRedBlackBST() {
    }

    /**
     * 已含键key(值为null)的树
     */
    public static <V> ConcurrentILRedBlackBST<V> of(int key) {
        ConcurrentILRedBlackBST<V> bst = new ConcurrentILRedBlackBST<>();
        // The key holds null, so size() is 1 while get(key) returns null.
        bst.tree.put(key, null);
        return bst;
    }

    public final synchronized int size() {
        return tree.size();
    }

    public final synchronized V get(int key) {
        return tree.get(key);
    }

    public final synchronized void delete(int key) {
        tree.remove(key);
    }

    public final synchronized V computeIfAbsent(int key, IntFunction<V> func) {
        // A key mapped to null counts as absent here, so func runs for the key seeded by of; if
        // func returns null, nothing is stored.
        return tree.computeIfAbsent(key, func::apply);
    }
}
