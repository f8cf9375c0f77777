/*
 * Doubly linked int node whose val, next and prev fields are volatile and can be compare-and-set
 * through Unsafe field offsets read once at class load. addNext and addPrev retry a CAS on this
 * node's link until it swings from the observed neighbour to the new node, then repoint that
 * neighbour's back link with a plain write. poll unlinks this node by a CAS on the predecessor's
 * next or, with no predecessor, on the successor's prev. The varargs helpers chain single inserts,
 * each relative to the node the previous call returned.
 */
package shz.core.node;

import shz.core.UnsafeHelp;

/**
 * 单int线程安全双向节点
 */
public class ConcurrentIDNode implements DNode<ConcurrentIDNode> {

    public volatile int val;

    protected volatile ConcurrentIDNode next;

    protected volatile ConcurrentIDNode prev;

    /**
     * Offsets for the Unsafe CAS calls; the strings given to getDeclaredField must match the field
     * names exactly.
     */
    private static final long valOffset;
    private static final long nextOffset;
    private static final long prevOffset;

    static {
        try {
            Class<?> k = ConcurrentIDNode.class;
            valOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("val"));
            nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("next"));
            prevOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("prev"));
        } catch (Exception e) {
            // Missing fields make class initialisation fail with an Error, so the class cannot be
            // used at all.
            throw new Error(e);
        }
    }

    protected ConcurrentIDNode(int val) {this.val = val;}

    public static ConcurrentIDNode of(int e) {return new ConcurrentIDNode(e);}

    /**
     * Shortcut for {@link #of(int)}(0)
     */
    public static ConcurrentIDNode of() {return of(0);}

    public boolean casVal(int expect, int val) {return UnsafeHelp.getUnsafe().compareAndSwapInt(this, valOffset, expect, val);}

    public boolean casNext(ConcurrentIDNode expect, ConcurrentIDNode next) {return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);}

    public boolean casPrev(ConcurrentIDNode expect, ConcurrentIDNode prev) {return UnsafeHelp.getUnsafe().compareAndSwapObject(this, prevOffset, expect, prev);}

    @Override
    public final ConcurrentIDNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentIDNode node) {
        next = node;
    }

    @Override
    public final ConcurrentIDNode prev() {
        return prev;
    }

    @Override
    public final void prev(ConcurrentIDNode node) {
        prev = node;
    }

    @Override
    public final ConcurrentIDNode addNext(ConcurrentIDNode node) {
        ConcurrentIDNode next;
        do {
            next = this.next;
            // The new node's links are written before the CAS publishes it, so a thread that
            // reaches it through next sees both links set.
            node.prev = this;
            node.next = next;
        } while(!casNext(next, node));
        // The back link is written after the CAS and not atomically with it, so for a moment
        // next.prev still points at this node.
        if(next != null) next.prev = node;
        return node;
    }

    @Override
    public final ConcurrentIDNode addPrev(ConcurrentIDNode node) {
        ConcurrentIDNode prev;
        do {
            prev = this.prev;
            node.prev = prev;
            node.next = this;
        } while(!casPrev(prev, node));
        if(prev != null) prev.next = node;
        return node;
    }

    @Override
    public final void poll() {
        ConcurrentIDNode prev = this.prev;
        ConcurrentIDNode next = this.next;
        // The successor's back link is repointed only when this thread's CAS on the predecessor
        // succeeded; this node's own next and prev are left as they were.
        if(prev != null) {if(prev.casNext(this, next) && next != null) next.prev = prev;}
        else if(next != null) next.casPrev(this, null);
    }

    public final ConcurrentIDNode addNext(int e) {return addNext(of(e));}

    public final ConcurrentIDNode addNext(int... es) {
        ConcurrentIDNode next = this;
        for (var e : es) next = next.addNext(e);
        // Each value goes after the previously added node, giving this, e1, ..., en; the last new
        // node is returned.
        return next;
    }

    public final ConcurrentIDNode addPrev(int e) {return addPrev(of(e));}

    public final ConcurrentIDNode addPrev(int... es) {
        ConcurrentIDNode prev = this;
        for (var e : es) prev = prev.addPrev(e);
        // Returns the node added by the last call.
        return prev;
    }
}
