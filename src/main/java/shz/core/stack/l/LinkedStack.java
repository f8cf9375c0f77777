/*
 * Unsynchronized base for linked stacks: head is the top node, subclasses maintain it and size,
 * and iteration follows next links.
 */
package shz.core.stack.l;

import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

import shz.core.node.SNode;

/**
 * 链表栈
 *
 * @param <N> 节点类型
 * @param <E> 元素类型
 */
public abstract class LinkedStack<N extends SNode<N>, E> implements Iterable<E> {
    protected N head;
    protected int size;

    protected abstract E get(N node);

    public final int size() {
        return size;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * 从栈顶到栈底
     */
    @Override
    public final Iterator<E> iterator() {
        // Walks live nodes lazily from the top, so pushes or pops during iteration change what is
        // seen.
        return Stream.iterate(head, Objects::nonNull, N::next).map(this::get).iterator();
    }
}
