/*
 * Swaps two positions of an int array in place.
 */
package shz.core.alg;

public final class SortHelp {
    private SortHelp() {
        throw new IllegalStateException();
    }

    public static void swap(int[] a, int i, int j) {
        int temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }
}
