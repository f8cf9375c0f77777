/*
 * Singly linked node holding a long; without a back link, it imitates insert-before and removal by
 * moving values between nodes.
 */
package shz.core.node;

/**
 * single long 单向链表
 */
public class JSNode implements SNode<JSNode> {

    public long val;

    protected JSNode next;

    protected JSNode(long val) {this.val = val;}

    public static JSNode of(long e) {return new JSNode(e);}

    @Override
    public final JSNode next() {
        return next;
    }

    @Override
    public final void next(JSNode node) {
        next = node;
    }

    @Override
    public final JSNode addPrev(JSNode node) {
        // Inserts node after this and swaps their values, so this object now holds node's value;
        // for example, 5 followed by addPrev(3) gives 3 -> 5, with this holding 3.
        addNext(node);
        long val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        // Copies the next value in and skips that node; a last node just has its value reset to 0
        // and stays.
        if(next != null) {val = next.val; next = next.next;}
        else val = 0;
    }
}
