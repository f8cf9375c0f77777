/*
 * Singly linked node holding a double; without a back link, it imitates insert-before and removal
 * by moving values between nodes.
 */
package shz.core.node;

/**
 * single double 单向链表
 */
public class DSNode implements SNode<DSNode> {

    public double val;

    protected DSNode next;

    protected DSNode(double val) {this.val = val;}

    public static DSNode of(double e) {return new DSNode(e);}

    @Override
    public final DSNode next() {
        return next;
    }

    @Override
    public final void next(DSNode node) {
        next = node;
    }

    @Override
    public final DSNode addPrev(DSNode node) {
        // Inserts node after this and swaps their values, so this object now holds node's value;
        // for example, 5 followed by addPrev(3) gives 3 -> 5, with this holding 3.
        addNext(node);
        double val = this.val;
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
