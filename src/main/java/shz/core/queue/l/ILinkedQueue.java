/*
 * An unsynchronized singly linked FIFO queue of int values. offer links a new node after the tail,
 * poll unlinks the head, and toArray copies the values from head to tail. The inherited head, tail
 * and size fields are kept consistent only by these methods.
 */
package shz.core.queue.l;

import shz.core.constant.ArrayConstant;
import shz.core.node.ISNode;

/**
 * 自定义实现int链表
 */
public class ILinkedQueue extends LinkedQueue<ISNode, Integer> {

    protected ILinkedQueue() {

    }

    public static ILinkedQueue of() {
        return new ILinkedQueue();
    }

    @Override
    protected final Integer get(ISNode node) {
        return node.val;
    }

    /**
     * 尾部添加
     */
    public final void offer(int e) {
        ISNode temp = tail;
        tail = ISNode.of(e);
        // The first node becomes both head and tail. After that, the old tail links forward to
        // each new node.
        if (head == null) head = tail;
        else temp.next(tail);
        size++;
    }

    /**
     * 头部删除
     */
    public final int poll() {
        // The queue must be non-empty, because head.val is read. Clearing tail when the last node
        // leaves keeps both ends null together.
        int val = head();
        head = head.next();
        if (head == null) tail = null;
        size--;
        return val;
    }

    public final int head() {
        return head.val;
    }

    public final int tail() {
        return tail.val;
    }

    public final int[] toArray() {
        if (size == 0) return ArrayConstant.EMPTY_INT_ARRAY;
        int[] array = new int[size];
        int idx = 0;
        for (ISNode current = head; current != null; current = current.next()) {
            array[idx++] = current.val;
        }
        return array;
    }

}
