/*
 * Contract for singly linked nodes typed by their own class. The default algorithms use only
 * next() and next(T): stepping i nodes, inserting after this node, search and iteration from this
 * node onward, reversing the nodes behind this one, finding the k-th node from the end, and
 * locating a cycle entry. Implementations supply addPrev and poll.
 */
package shz.core.node;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 单向链表节点
 *
 * <p>针对本节点的操作</p>
 *
 * <p>通常实现类以单向链表操作<b>节点</b>。</p>
 */
public interface  SNode<T extends SNode<T>> {

    T next();
    /**
     * O(i)
     *
     * @param i i步
     * @return 向后i步节点
     * @see #next()
     */
    @SuppressWarnings("unchecked")
    default T next(int i) {
        if (i < 0) return null;
        else if (i == 0) return (T) this;
        T next = next();
        // Recursive with one frame per step: next(2) calls next().next(1), which calls next(0) on
        // the node two steps ahead; a missing node at any step yields null.
        return next == null ? null : next.next(--i);
    }
    void next(T node);
    default T addNext(T node) {
        // The new node takes over this node's successor before this.next changes; reversing the
        // two steps would lose the rest of the list.
        node.next(next());
        next(node);
        return node;
    }
    T addPrev(T node);
    void poll();

    /**
     * O(n)
     *
     * <p>遍历寻找第一个满足 predicate 的节点</p>
     *
     * @param predicate 判断是否为目标节点
     * @return 遍历寻找第一个满足 predicate 的节点或 null
     * @see #forEach(Function)
     */
    @SuppressWarnings("unchecked")
    default T find(Predicate<T> predicate) {
        if(predicate == null) return null;
        // The search starts with this node itself, not its successor.
        for(var next = (T) this; next != null; next = next.next()) if(predicate.test(next)) return next;
        return null;
    }

    /**
     * O(n)
     *
     * <p>遍历本节点及后续节点，并将节点传入{@link Function}，当返回值为true时停止遍历。</p>
     *
     * @param func 用于遍历的函数
     * @see #forEach(Consumer)
     */
    @SuppressWarnings({"unchecked"})
    default void forEach(Function<T, Boolean> func) {
        if(func == null) return;
        for(var next = (T) this; next != null; next = next.next()) {
            Boolean stop = func.apply(next);
            // A null result counts as "keep going", the same as false.
            if(stop != null && stop) return;
        }
    }

    /**
     * O(n)
     *
     * <p>遍历本节点及后续节点，并将节点传入{@link Consumer}。</p>
     *
     * @param consumer 用于遍历的消费
     * @see #forEach(Function)
     */
    @SuppressWarnings({"unchecked"})
    default void forEach(Consumer<T> consumer) {
        if(consumer == null) return;
        for(var next = (T) this; next != null; next = next.next()) consumer.accept(next);
    }

    /**
     * O(n)
     *
     * <p>反转本节点之后的单向链表，本节点保持为首节点</p>
     * <p>原第二个节点变为末节点，其next()被置空</p>
     * <p>被调用方时应注意，方法执行后，链表结构被改变</p>
     */
    default void reverse() {
        var next = next();
        if(next == null) return; // 只有一节点无意义
        var cur = next.next(); // 从第三个节点开始逐个调整
        next.next(null);
        // Each later node is moved to sit right after this node. Example: this→a→b→c; a is cut off
        // as the new tail, b is inserted to give this→b→a, then c gives this→c→b→a.
        while(cur != null) {next = cur.next(); cur.next(next()); next(cur); cur = next;}
    }

    /**
     * O(n)
     *
     * <p>返回本节点之后的倒数第 k 个节点</p>
     *
     * @param k k个
     * @return 倒数第 k 个节点。k不大于0时返回本节点，k大于链表长度时返回null。
     * @see #next(int)
     */
    @SuppressWarnings("unchecked")
    default T last(int k) {
        if(k <= 0) return (T) this;
        var next = next();
        if(next == null) return null;
        var fast = next;
        var slow = next;
        int i = 0;
        // fast moves k nodes ahead of slow, counted from the node after this, so this node never
        // counts toward the length.
        while(i < k && fast != null) {fast = fast.next(); i++;}
        if(i < k) return null;
        // Example: this→a→b→c with k=1: fast starts k ahead at b, then both advance until fast is
        // null, leaving slow at c. With k=3 the result is a; with k=4, fast runs out first and the
        // result is null.
        while (fast != null) {fast = fast.next(); slow = slow.next();}
        return slow;
    }

    /**
     * @return 环的入口，不存在返回null
     */
    default T loopNode() {
        var next = next();
        if(next == null) return null;
        var fast = next;
        var slow = next;
        T meetNode = null;
        while(fast != null && fast.next() != null) {
            slow = slow.next();
            fast = fast.next().next();
            // Slow moves one node per step and fast moves two, so they can only meet if the list
            // loops.
            if(slow == fast) { // 相遇 (相对速度=0,环中)
                meetNode = fast;
                break;
            }
        }
        if(meetNode == null) return null;
        // Restarting one pointer at the first node after this and moving both one step at a time
        // makes them meet at the cycle entry; this node itself is never part of the walk.
        fast = next;
        while (fast != meetNode) {fast = fast.next(); meetNode = meetNode.next();}
        return fast;
    }
}
