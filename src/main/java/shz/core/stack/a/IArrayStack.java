/*
 * Int stack on an array that starts with 8 slots and doubles when full.
 */
package shz.core.stack.a;

import java.util.Arrays;

/**
 * 整型数组栈,按需扩容
 */
public class IArrayStack {
    private int[] array = new int[8];
    private int size;

    protected IArrayStack() {
    }

    public static IArrayStack of() {
        return new IArrayStack();
    }

    public final void push(int e) {
        // When the array is full it doubles; for example, the 9th push grows it from 8 slots to
        // 16.
        if (size == array.length) array = Arrays.copyOf(array, size << 1);
        array[size++] = e;
    }

    public final int pop() {
        // Popped slots are not cleared; only size moves.
        return array[--size];
    }

    public final int size() {
        return size;
    }
}
