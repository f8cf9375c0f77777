/*
 * Keeps double values as a linked chain of DSNode hanging from the inherited head, with size
 * adjusted on every push and pop; reverse reorders the chain in place through push and pop alone.
 */
package shz.core.stack.l;

import shz.core.node.DSNode;

/**
 * 双精度类型链表栈。
 **/
public class  DLinkedStack extends LinkedStack<DSNode, Double> {
    protected DLinkedStack() {
    }

    public static DLinkedStack of() {
        return new DLinkedStack();
    }

    @Override
    protected final Double get(DSNode node) {
        return node.val;
    }

    public final void push(double e) {
        final DSNode temp = head;
        head = DSNode.of(e);
        head.next(temp);
        size++;
    }

    /**
     * Reads head before unlinking it, so the stack must not be empty.
     */
    public final double pop() {
        final double val = head.val;
        head = head.next();
        size--;
        return val;
    }

    public final double peek() {
        return head.val;
    }


    public final void reverse() {
        if (head == null) return;
        bottomToTop();
        double top = head.val;
        pop();
        reverse();
        push(top);
    }

    /**
     * Lifts the bottom value to the top and keeps the rest in order, so [1,2,3] listed top first
     * becomes [3,1,2]; reverse then pops that value, reverses the rest and pushes it back.
     */
    private void bottomToTop() {
        if (head == null) return;
        double first = head.val;
        pop();

        if (head == null) {
            push(first);
        } else {
            bottomToTop();
            double second = head.val;
            pop();
            push(first);
            push(second);
        }
    }

}
