/*
 * Priority queue over a TreeSet. Each offer wraps the element with a growing sequence number.
 * poll, peek and toList read the set from its first element, which is the next to leave.
 */
package shz.core.queue.p;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * 基于红黑树的优先队列
 *
 * <p>按比较器排序,相等时后入队者较小</p>
 */
public abstract class RBBSTPQueue<T> {
    private static final class Node<T> {
        final T val;
        /**
         * Sequence number that keeps equal elements distinct in the set and decides their order.
         */
        final long sn;

        Node(T val, long sn) {
            this.val = val;
            this.sn = sn;
        }
    }

    private final TreeSet<Node<T>> tree;
    private long sn;

    /**
     * @param max 为true时先出最大者,否则先出最小者
     */
    protected RBBSTPQueue(Comparator<? super T> comparator, boolean max) {
        Comparator<Node<T>> order = (a, b) -> {
            int cmp = comparator.compare(a.val, b.val);
            // Equal values compare by reversed sequence, so the later one sorts first. If x is
            // offered before an equal y, min order gives y before x. Max order reverses the whole
            // comparator, giving x before y.
            return cmp != 0 ? cmp : Long.compare(b.sn, a.sn);
        };
        tree = new TreeSet<>(max ? order.reversed() : order);
    }

    public void offer(T t) {
        tree.add(new Node<>(t, sn++));
    }

    public T poll() {
        Node<T> node = tree.pollFirst();
        return node == null ? null : node.val;
    }

    public T peek() {
        return tree.isEmpty() ? null : tree.first().val;
    }

    public int size() {
        return tree.size();
    }

    /**
     * 按出队顺序返回全部元素,不移除
     */
    public List<T> toList() {
        return toList(Integer.MAX_VALUE);
    }

    /**
     * 按出队顺序返回前k个元素,不移除
     */
    public List<T> toList(int k) {
        // A negative k makes the ArrayList capacity negative and throws IllegalArgumentException;
        // a k of 0 gives an empty list.
        List<T> list = new ArrayList<>(Math.min(k, tree.size()));
        for (Iterator<Node<T>> it = tree.iterator(); it.hasNext() && list.size() < k; ) list.add(it.next().val);
        return list;
    }

    /**
     * 前k个元素的逆序
     */
    public List<T> reverse(int k) {
        List<T> list = toList(k);
        Collections.reverse(list);
        return list;
    }
}
