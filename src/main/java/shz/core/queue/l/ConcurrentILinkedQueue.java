/*
 * A singly linked FIFO queue of int values whose head, tail and size fields come from the
 * superclass, guarded by its read and write locks. Every change runs under the write lock and
 * every read runs under the read lock. offer links a new node after the tail, poll detaches the
 * head, and toArray copies the values from head to tail.
 */
package shz.core.queue.l;

import shz.core.constant.ArrayConstant;
import shz.core.node.ISNode;

/**
 * 采用读写锁控制并发
 */
public class ConcurrentILinkedQueue extends ConcurrentLinkedQueue<ISNode, Integer> {

    protected ConcurrentILinkedQueue() {

    }

    public static ConcurrentILinkedQueue of() {
        return new ConcurrentILinkedQueue();
    }


    /**
     * Boxes a node's int value so the generic superclass code can read it.
     */
    @Override
    protected final Integer get(ISNode node) {
        return node.val;
    }

    /**
     * 尾部添加
     */
    public final void offer(int e) {
        // The tail swap, the link and the size update all happen under one write-lock hold, so
        // readers never see a new tail that is unlinked or uncounted.
        writeLock.lock();
        try {
            ISNode temp = tail;
            tail = ISNode.of(e);
            // An empty queue has a null head, so the first node becomes both head and tail.
            if (head == null) head = tail;
            else temp.next(tail);
            size++;
        } finally {
            writeLock.unlock();
        }


    }

    /**
     * 头部删除
     */
    public final int poll() {
        writeLock.lock();
        try {
            // The queue must be non-empty, because head() reads head.val. When the last node
            // leaves, tail is cleared as well, so both ends become null together.
            int val = head();
            head = head.next();
            if (head == null) tail = null;
            size--;
            return val;
        } finally {
            writeLock.unlock();
        }
    }

    public final int head() {
        readLock.lock();
        try {
            return head.val;
        } finally {
            readLock.unlock();
        }
    }

    public final int tail() {
        readLock.lock();
        try {
            return tail.val;
        } finally {
            readLock.unlock();
        }
    }

    public final int[] toArray() {
        readLock.lock();
        try {
            // The array length is taken from size, and the walk fills it from head to tail in FIFO
            // order.
            if (size == 0) return ArrayConstant.EMPTY_INT_ARRAY;
            int[] array = new int[size];
            int idx = 0;
            for (ISNode current = head; current != null; current = current.next()) {
                array[idx++] = current.val;
            }
            return array;
        } finally {
            readLock.unlock();
        }
    }
}
