/*
 * Singly linked int node whose val and next are volatile and CAS-updated through Unsafe offsets.
 * With no back link, addPrev inserts the new node after this one and then swaps values, so this
 * node holds the new value. poll copies the successor's value into this node and unlinks the
 * successor. In both cases the head node object stays in place and only values move.
 */
package shz.core.node;

import shz.core.UnsafeHelp;

/**
 * 单int线程安全单向节点
 */
public class ConcurrentISNode implements SNode<ConcurrentISNode> {

    public volatile int val;

    protected volatile ConcurrentISNode next;

    private static final long valOffset;
    private static final long nextOffset;

    static {
        try {
            Class<?> k = ConcurrentISNode.class;
            valOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("val"));
            nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("next"));
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    protected ConcurrentISNode(int val) {this.val = val;}

    public static ConcurrentISNode of(int e) {return new ConcurrentISNode(e);}

    /**
     * Shortcut for {@link #of(int)}(0)
     */
    public static ConcurrentISNode of() {return of(0);}

    public final boolean casVal(int expect, int val) {return UnsafeHelp.getUnsafe().compareAndSwapInt(this, valOffset, expect, val);}

    public final boolean casNext(ConcurrentISNode expect, ConcurrentISNode next) {return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);}

    @Override
    public final ConcurrentISNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentISNode node) {
        next = node;
    }

    @Override
    public final ConcurrentISNode addNext(ConcurrentISNode node) {
        ConcurrentISNode next;
        do {
            next = this.next;
            node.next = next;
        } while(!casNext(next, node));
        return node;
    }

    @Override
    public final ConcurrentISNode addPrev(ConcurrentISNode node) {
        addNext(node);
        int val;
        // Example: this holds 5 and the new node holds 3; after addNext the list is 5→3, the CAS
        // puts 3 here and the old 5 moves to the new node, giving 3→5.
        do {val = this.val;} while(!casVal(val, node.val));
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        ConcurrentISNode next;
        do {
            // At the tail there is nothing to unlink, so this node stays and its value is reset to
            // 0.
            if((next = this.next) == null) {val = 0; return;}
        } while(!casNext(next, next.next));//被其他线程抢先时重读后继
        // next is the successor this thread just unlinked, so its value takes this node's place.
        val = next.val;
    }

    public final ConcurrentISNode addNext(int e) {return addNext(ConcurrentISNode.of(e));}

    public final ConcurrentISNode addNext(int... es) {
        ConcurrentISNode next = this;
        for (var e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentISNode addPrev(int e) {return addPrev(ConcurrentISNode.of(e));}

    public final ConcurrentISNode addPrev(int... es) {
        ConcurrentISNode prev = this;
        // Starting from 9, addPrev(1, 2, 3) gives 3→2→1→9; every call returns this, so the newest
        // value always sits in this node.
        for (var e : es) prev = prev.addPrev(e);
        return prev;
    }
}
