/*
 * Doubly linked node contract. Its default methods splice nodes in after or before this one and
 * unlink it, using the prev and next accessors that implementors supply.
 */
package shz.core.node;

/**
 * 双向链表节点
 *
 * <p>针对本节点的操作</p>
 */
public interface DNode<T extends DNode<T>> extends SNode<T> {

    T prev();

    void prev(T node);

    /**
     * 在本节点之后插入节点
     *
     * @return 插入的节点
     */
    @Override
    @SuppressWarnings("unchecked")
    default T addNext(T node) {
        // The old next is read before relinking, and node then sits between this and it; for
        // example, A<->C becomes A<->B<->C.
        T next = next();
        node.prev((T) this);
        node.next(next);
        if (next != null) next.prev(node);
        next(node);
        return node;
    }

    /**
     * 在本节点之前插入节点
     *
     * @return 插入的节点
     */
    @Override
    @SuppressWarnings("unchecked")
    default T addPrev(T node) {
        T prev = prev();
        node.next((T) this);
        node.prev(prev);
        if (prev != null) prev.next(node);
        prev(node);
        return node;
    }

    /**
     * 移除本节点,连接前后节点
     */
    @Override
    default void poll() {
        T prev = prev();
        T next = next();
        // Only the neighbours are relinked; this node's own prev and next stay as they were.
        if (prev != null) prev.next(next);
        if (next != null) next.prev(prev);
    }
}
