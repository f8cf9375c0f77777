/*
 * Singly linked node holding an object; without a back link, it imitates insert-before and removal
 * by moving values between nodes.
 */
package shz.core.node;

/**
 * single object 单向链表
 */
public class LSNode<E> implements SNode<LSNode<E>> {

    public E val;

    protected LSNode<E> next;

    protected LSNode(E val) {this.val = val;}

    public static <E> LSNode<E> of(E e) {return new LSNode<>(e);}

    @Override
    public final LSNode<E> next() {
        return next;
    }

    @Override
    public final void next(LSNode<E> node) {
        next = node;
    }

    @Override
    public final LSNode<E> addPrev(LSNode<E> node) {
        // Inserts node after this and swaps their values, so this object now holds node's value;
        // for example, "b" followed by addPrev("a") gives "a" -> "b", with this holding "a".
        addNext(node);
        E val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        // Copies the next value in and skips that node; a last node has its value set to null and
        // stays.
        if(next != null) {val = next.val; next = next.next;}
        else val = null;
    }
}
