/*
 * Plain, non-thread-safe doubly linked int node with directly assigned links. The int overloads
 * wrap a value in a new node and pass it to the node-taking addNext or addPrev from DNode.
 */
package shz.core.node;

/**
 * single int双向链表节点
 */
public class IDNode implements DNode<IDNode> {

    public int val;

    protected IDNode next;

    protected IDNode prev;

    protected IDNode(int val) {this.val = val;}

    public static IDNode of(int e) {return new IDNode(e);}

    /**
     * Shortcut for {@link #of(int)}(0)
     */
    public static IDNode of() {return of(0);}

    @Override
    public final IDNode next() {
        return next;
    }

    @Override
    public final void next(IDNode node) {
        next = node;
    }

    @Override
    public final IDNode prev() {
        return prev;
    }

    @Override
    public final void prev(IDNode node) {
        prev = node;
    }

    public final IDNode addNext(int e) {return addNext(of(e));}

    public final IDNode addNext(int... es) {
        IDNode next = this;
        // Each value is added relative to the node returned by the previous call, and the last new
        // node is returned.
        for (int e : es) next = next.addNext(e);
        return next;
    }

    public final IDNode addPrev(int e) {return addPrev(of(e));}

    public final IDNode addPrev(int... es) {
        IDNode prev = this;
        // Each value is added relative to the node returned by the previous call, and the last of
        // these nodes is returned.
        for (int e : es) prev = prev.addPrev(e);
        return prev;
    }
}
