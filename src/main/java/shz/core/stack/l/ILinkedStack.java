/*
 * Keeps int values as a linked chain of ISNode from the inherited head, with size tracked on each
 * push and pop; reverse works in place using only push and pop.
 */
package shz.core.stack.l;

import shz.core.node.ISNode;

/**
 * 整型类型链表栈。
 **/
public class ILinkedStack extends LinkedStack<ISNode, Integer> {
    protected ILinkedStack() {
    }

    public static ILinkedStack of() {
        return new ILinkedStack();
    }

    @Override
    protected final Integer get(ISNode node) {
        return node.val;
    }

    public final void push(int e) {
        final ISNode temp = head;
        head = ISNode.of(e);
        head.next(temp);
        size++;
    }

    /**
     * The stack must hold at least one value, since head is read before it is unlinked.
     */
    public final int pop() {
        final int val = head.val;
        head = head.next();
        size--;
        return val;
    }

    public final int peek() {
        return head.val;
    }

    public final void reverse() {
        if (head == null) return;
        bottomToTop();
        int top = head.val;
        pop();
        reverse();
        push(top);
    }

    /**
     * Recursively pulls the bottom value up to the top, the others keeping their order: [4,5,6]
     * top first turns into [6,4,5]; reverse repeats this on ever shorter stacks.
     */
    private void bottomToTop() {
        if (head == null) return;
        int first = head.val;
        pop();

        if (head == null) {
            push(first);
        } else {
            bottomToTop();
            int second = head.val;
            pop();
            push(first);
            push(second);
        }
    }

}
