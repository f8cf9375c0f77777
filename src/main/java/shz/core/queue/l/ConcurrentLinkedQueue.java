/*
 * Base for linked queues guarded by a read-write lock: subclasses change head, tail and size under
 * the write lock, and reads here take the read lock.
 */
package shz.core.queue.l;

import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

import shz.core.ToList;
import shz.core.lock.ReadWriteLockHolder;
import shz.core.node.SNode;

/**
 * 采用读写锁控制并发的链表队列
 *
 * @param <N> 节点类型
 * @param <E> 元素类型
 */
public abstract class ConcurrentLinkedQueue<N extends SNode<N>, E> extends ReadWriteLockHolder implements Iterable<E> {
    protected N head, tail;
    protected int size;

    protected abstract E get(N node);

    public final int size() {
        // Reading under the read lock makes a size updated inside a write visible consistently.
        return applyRead(() -> size);
    }

    public final boolean isEmpty() {
        return size() == 0;
    }

    /**
     * 从队头到队尾,遍历时的快照
     */
    @Override
    public final Iterator<E> iterator() {
        // Copies all elements into a list under the read lock, so iteration sees a snapshot and
        // later offers do not show up.
        return applyRead(() -> ToList.collect(Stream.iterate(head, Objects::nonNull, N::next).map(this::get))).iterator();
    }
}
