/*
 * Finds the k-th smallest value with BFPRT, reordering the array in place. The pivot is the median
 * of the medians of five-element groups, itself found by recursion. A three-way partition then
 * splits the range into values below, equal to and above the pivot, and only the side holding
 * position k is searched further.
 */
package shz.core.alg.search;

import shz.core.alg.SortHelp;

/**
 * <p> 获取第K小的值
 * <p> 使用BFPRT算法，以中位数的中位数作为划分值
 * @see SortHelp
 */
public final class TopK {

    private TopK() { throw new IllegalStateException(); }

    /**
     * 使用bfprt获取前top k
     * @param a 数组
     * @param k 第k个值
     * @return a第k个位置的值
     */
    public static int bfprt(int[] a, int k) {
        // For k of 1 or less a linear scan returns the minimum, so k = 0 or a negative k also
        // yields the minimum.
        if (k <= 1) {
            int min = 0;
            for (int i = 1; i < a.length; i++)
                if (a[i] < a[min])
                    min = i;
            return a[min];
        } else
            return bfprt(a, 0, a.length - 1, k);
    }

    private static int bfprt(int[] a, int lo, int hi, int k) {
        if (lo == hi)
            return a[lo];
        int lt = -1, i = lo, gt = hi;
        int v = median(a,lo, hi);
        // mark records whether a value equal to v has been seen. Before that, smaller values stay
        // where they are; after it, each one is swapped to lt, so the equal block ends up spanning
        // lt..gt.
        boolean mark = false;
        while (i <= gt){
            if(a[i] < v){
                if (mark) SortHelp.swap(a, lt++, i);
                i++;
            }else if(a[i] > v) {
                SortHelp.swap(a, i, gt--);
            }else {
                if (!mark) {
                    mark = true;
                    lt = i;
                }
                i++;
            }
        }
        // lo + k - 1 is the absolute position of the k-th smallest. If it falls in the equal block
        // the pivot is the answer; otherwise the search recurses into the side that holds it, and
        // for the upper side k is shifted by the elements skipped.
        if (lo + k - 1 >= lt)
            if (lo + k - 1 <= gt)
                return a[lt];
            else
                return bfprt(a, gt + 1, hi, k + lo - gt - 1);
        else
            return bfprt(a, lo, lt - 1, k);
    }

    private static int median(int[] a, int lo, int hi) {
        // There is one slot per group of five, rounded up; for example, 12 elements give 3 groups.
        int[] medians = new int[(hi - lo + 1) / 5 + ((hi - lo + 1) % 5 == 0 ? 0 : 1)];
        int i = 0;
        int j = lo + 4;
        for (; j < hi; j += 5)
            medians[i++] = mid(a, j - 4, j);
        // The last group takes whatever remains up to hi. For example, lo = 0 and hi = 11 give the
        // groups 0..4, 5..9 and 10..11.
        medians[i] = mid(a, j - 4, hi);
        return bfprt(medians, 0, medians.length - 1, medians.length / 2);
    }

    /**
     * Sorts a[lo..hi] in place. The minimum is moved to lo first so it stops the insertion loop
     * without a bounds check, then the middle element is returned (the lower middle when the
     * length is even).
     */
    private static int mid(int[] a, int lo, int hi) {
        // 选择排序
        int min = lo;
        for (int i = lo + 1; i <= hi; i++)
            if(a[i] < a[min])
                min = i;
        SortHelp.swap(a, lo, min);
        // 插入排序
        for (int i = lo + 2; i <= hi; i++)
            for (int j = i; a[j] < a[j - 1]; j--)
                SortHelp.swap(a, j, j - 1);
        // 默认中位数为有序集合取最中间的数
        return a[lo + (hi - lo) / 2];
    }

}
