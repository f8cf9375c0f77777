/*
 * Non-thread-safe singly linked int node. Like the concurrent variant, addPrev and poll move
 * values instead of links, so this node stays the list head.
 */
package shz.core.node;

/**
 * single int 单向链表
 */
public class ISNode implements SNode<ISNode> {

    public int val;

    protected ISNode next;

    protected ISNode(int val) {this.val = val;}

    public static ISNode of(int e) {return new ISNode(e);}

    /**
     * Shortcut for {@link #of(int)}(0)
     */
    public static ISNode of() {return of(0);}

    @Override
    public final ISNode next() {
        return next;
    }

    @Override
    public final void next(ISNode node) {
        next = node;
    }

    @Override
    public final ISNode addPrev(ISNode node) {
        // SNode's addNext links the node directly after this one; swapping the values then makes
        // this node hold the new value. Example: 7 with addPrev(4) becomes 7→4, then 4→7.
        addNext(node);
        int val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        // The successor's value is copied here and the successor is skipped; with no successor the
        // value becomes 0 and the node remains.
        if(next != null) {val = next.val; next = next.next;}
        else val = 0;
    }

    public final ISNode addNext(int e) {return addNext(of(e));}

    public final ISNode addNext(int... es) {
        ISNode next = this;
        for (var e : es) next = next.addNext(e);
        return next;
    }

    public final ISNode addPrev(int e) {return addPrev(of(e));}

    public final ISNode addPrev(int... es) {
        // Returns this because this node holds the newest value; from 9, addPrev(1, 2) gives
        // 2→1→9.
        for (var e : es) addPrev(e);
        return this;
    }
}
