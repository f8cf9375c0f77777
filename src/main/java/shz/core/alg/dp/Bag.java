/*
 * Solves the 0/1 knapsack: given item volumes v, values p and capacity V, it picks items that are
 * each used at most once to maximise total value. Three parallel n-by-V tables are filled row by
 * row: dp holds the best value, used holds its volume, and index holds the chosen item indices as
 * a comma-joined string. Row i allows items 0..i, and column j means capacity j + 1. It needs at
 * least one item and V of at least 1, or dp[0][0] is out of bounds. The result is {best value,
 * volume used, item indices...}.
 */
package shz.core.alg.dp;

import java.util.Arrays;

/**
 * <p>
 * 01背包问题
 * <p>
 * 有N个物品和一个最多能承受V体积的背包。第i件物品的体积是v[i]，价值是p[i]。将哪些物品放入背包，能使背包内物品总价值最大？
 * <p>
 * 每一件物品只有一个，要么放入背包，要么不放。
 */
public final class Bag {

    /**
     * Only static methods are offered; the throw also blocks creating an instance through
     * reflection.
     */
    private Bag() {
        throw new IllegalStateException();
    }

    /**
     * 使用二维数组记录各状态的价值、体积及所选物品下标
     * @param V 容量
     * @param v 体积
     * @param p 价值
     * @return 最大价值、已用体积、所选物品下标
     */
    public static int[] choice(int V, int[] v, int[] p) {
        // 物品数
        int n = v.length;
        // 背包容量为i时可选择物品的最大价值或几种选择方案的价值
        int[][] dp = new int[n][V];
        // 背包容量为i时可选择物品的体积或几种选择方案的体积
        int[][] used = new int[n][V];
        // 背包容量为i时可选择物品的下标或几种选择方案的下标拼接
        String[][] index = new String[n][V];
        // 容量为1(i=0)
        dp[0][0] = v[0] > 1 ? 0 : p[0];
        used[0][0] = v[0] > 1 ? 0 : v[0];
        index[0][0] = v[0] > 1 ? "" : "0";
        // 容量为1(i=0)时，首次确定最优物品
        for (int i = 1; i < n; i++) {
            // 比较首次候选物品，若价值较大则替换
            if (v[i] > 1 || dp[i - 1][0] >= p[i]) {
                // At capacity 1 only volume-1 items fit, and the >= keeps the earlier item when
                // the values tie.
                dp[i][0] = dp[i - 1][0];
                used[i][0] = used[i - 1][0];
                index[i][0] = index[i - 1][0];
            } else {
                dp[i][0] = p[i];
                used[i][0] = v[i];
                index[i][0] = i + "";
            }
        }
        // 第一个物品(i=0)
        for (int i = 1; i < V; i++)
            if (v[0] > i + 1) {
                // 装不下则维持上一状态
                dp[0][i] = dp[0][i - 1];
                used[0][i] = used[0][i - 1];
                index[0][i] = index[0][i - 1];
            } else {
                // 装得下
                dp[0][i] = p[0];
                used[0][i] = v[0];
                index[0][i] = "0";
            }
        // 动态规划
        for (int i = 1; i < n; i++) {
            for (int j = 1; j < V; j++) {
                // Because column j means capacity j + 1, an item fits exactly when v[i] == j + 1
                // and leaves room when v[i] <= j; the capacity left, j + 1 - v[i], is column j -
                // v[i].
                if (v[i] > j + 1) {
                    // 新物品太大装不下，维持上一状态
                    dp[i][j] = dp[i - 1][j];
                    used[i][j] = used[i - 1][j];
                    index[i][j] = index[i - 1][j];
                } else if (v[i] == j + 1) {
                    // 新物品体积刚好等于背包容量，比较价值并替换
                    if (dp[i - 1][j] >= p[i]) {
                        dp[i][j] = dp[i - 1][j];
                        used[i][j] = used[i - 1][j];
                        index[i][j] = index[i - 1][j];
                    } else {
                        dp[i][j] = p[i];
                        used[i][j] = v[i];
                        index[i][j] = i + "";
                    }
                } else {
                    // 新物品放得下，不放比放价值更大，维持上一状态
                    if (dp[i - 1][j] >= (dp[i - 1][j - v[i]] + p[i])) {
                        dp[i][j] = dp[i - 1][j];
                        used[i][j] = used[i - 1][j];
                        index[i][j] = index[i - 1][j];
                    } else if (used[i - 1][j - v[i]] + v[i] > V) {
                        // 放入新物品会超出总容量，维持上一状态
                        dp[i][j] = dp[i - 1][j];
                        used[i][j] = used[i - 1][j];
                        index[i][j] = index[i - 1][j];
                    } else {
                        // 放更大
                        dp[i][j] = dp[i - 1][j - v[i]] + p[i];
                        used[i][j] = used[i - 1][j - v[i]] + v[i];
                        // When the cell being extended holds no items its string is "", so this
                        // produces a leading comma, e.g. "" + "," + 1 gives ",1".
                        index[i][j] = index[i - 1][j - v[i]] + "," + i;
                    }
                }
            }
        }
        // Splitting on commas and dropping empty pieces removes that leading comma. Example: V =
        // 4, v = {1, 3}, p = {2, 3}: column 3 adds item 1 to column 0 (value 2, volume 1, "0"),
        // giving 5, 4, "0,1", so the result is {5, 4, 0, 1}.
        String[] arr = Arrays.stream(index[n - 1][V - 1].split(",")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        int[] result = new int[arr.length + 2];
        result[0] = dp[n - 1][V - 1];
        result[1] = used[n - 1][V - 1];
        for (int i = 2; i < result.length; i++)
            result[i] = Integer.parseInt(arr[i - 2]);
        return result;
    }

}
