/*
 * Stores long values in a linked chain of JSNode starting at the inherited head, with size kept in
 * step by push and pop; reverse rebuilds the order in place from push and pop calls.
 */
package shz.core.stack.l;

import shz.core.node.JSNode;

/**
 * 长整型类型链表栈。
 **/
public class JLinkedStack extends LinkedStack<JSNode, Long> {
    protected JLinkedStack() {
    }

    public static JLinkedStack of() {
        return new JLinkedStack();
    }

    @Override
    protected final Long get(JSNode node) {
        return node.val;
    }

    public final void push(long e) {
        final JSNode temp = head;
        head = JSNode.of(e);
        head.next(temp);
        size++;
    }

    /**
     * Requires a non-empty stack, because head's value is read before head moves on.
     */
    public final long pop() {
        final long val = head.val;
        head = head.next();
        size--;
        return val;
    }

    public final long peek() {
        return head.val;
    }

    public final void reverse() {
        if (head == null) return;
        bottomToTop();
        long top = head.val;
        pop();
        reverse();
        push(top);
    }

    /**
     * Brings the bottom value to the top, leaving the rest in order, e.g. [1,2,3] top first gives
     * [3,1,2]; its recursion depth grows with the stack size.
     */
    private void bottomToTop() {
        if (head == null) return;
        long first = head.val;
        pop();

        if (head == null) {
            push(first);
        } else {
            bottomToTop();
            long second = head.val;
            pop();
            push(first);
            push(second);
        }
    }

}
