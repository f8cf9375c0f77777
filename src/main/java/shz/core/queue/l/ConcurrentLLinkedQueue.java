/*
 * Object-element queue over LSNode; offer appends a new node at the tail under the write lock
 * inherited from ReadWriteLockHolder.
 */
package shz.core.queue.l;

import shz.core.node.LSNode;

/**
 * 采用读写锁控制并发的对象链表队列
 */
public class ConcurrentLLinkedQueue<E> extends ConcurrentLinkedQueue<LSNode<E>, E> {

    protected ConcurrentLLinkedQueue() {
    }

    public static <E> ConcurrentLLinkedQueue<E> of() {
        return new ConcurrentLLinkedQueue<>();
    }

    @Override
    protected final E get(LSNode<E> node) {
        return node.val;
    }

    /**
     * 尾部添加
     */
    public final void offer(E e) {
        acceptWrite(v -> {
            // On the first offer head is null, so head and tail become the same new node;
            // otherwise the old tail links to the new one.
            LSNode<E> temp = tail;
            tail = LSNode.of(e);
            if (head == null) head = tail;
            else temp.next(tail);
            size++;
        });
    }
}
