/*
 * Unsynchronized base for linked queues: subclasses maintain head, tail and size, and this class
 * reports size and iterates by following next links.
 */
package shz.core.queue.l;

import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

import shz.core.node.SNode;

/**
 * 链表队列
 *
 * @param <N> 节点类型
 * @param <E> 元素类型
 */
public abstract class LinkedQueue<N extends SNode<N>, E> implements Iterable<E> {
    protected N head, tail;
    protected int size;

    protected abstract E get(N node);

    public final int size() {
        return size;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * 从队头到队尾
     */
    @Override
    public final Iterator<E> iterator() {
        // Walks live nodes lazily until a null next, so changing the queue during iteration
        // changes what is seen.
        return Stream.iterate(head, Objects::nonNull, N::next).map(this::get).iterator();
    }
}
