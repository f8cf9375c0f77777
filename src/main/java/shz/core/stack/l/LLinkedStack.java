/*
 * Holds values of any element type in a linked chain of LSNode from the inherited head, with size
 * updated by push and pop; reverse reorders the chain in place through push and pop only.
 */
package shz.core.stack.l;

import shz.core.node.LSNode;

/**
 * 泛型对象链表栈。
 **/
public class LLinkedStack<E> extends LinkedStack<LSNode<E>, E> {
    protected LLinkedStack() {
    }

    public static <E> LLinkedStack<E> of() {
        return new LLinkedStack<>();
    }

    @Override
    protected final E get(LSNode<E> node) {
        return node.val;
    }

    public final void push(E e) {
        final LSNode<E> temp = head;
        head = LSNode.of(e);
        head.next(temp);
        size++;
    }

    /**
     * Call only on a non-empty stack, as head is dereferenced first.
     */
    public final E pop() {
        final E val = head.val;
        head = head.next();
        size--;
        return val;
    }

    public final E peek() {
        return head.val;
    }

    public final void reverse() {
        if (head == null) return;
        bottomToTop();
        E top = head.val;
        pop();
        reverse();
        push(top);
    }

    /**
     * Moves the bottom element to the top without disturbing the others: [a,b,c] top first becomes
     * [c,a,b]; reverse pops it, reverses what remains, then pushes it back.
     */
    private void bottomToTop() {
        if (head == null) return;
        E first = head.val;
        pop();

        if (head == null) {
            push(first);
        } else {
            bottomToTop();
            E second = head.val;
            pop();
            push(first);
            push(second);
        }
    }

}
