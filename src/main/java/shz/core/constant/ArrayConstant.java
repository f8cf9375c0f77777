/*
 * Shared zero-length int array; with no elements, nothing in it can be changed by the code sharing
 * it.
 */
package shz.core.constant;

public final class ArrayConstant {
    private ArrayConstant() {
        throw new IllegalStateException();
    }

    public static final int[] EMPTY_INT_ARRAY = new int[0];
}
