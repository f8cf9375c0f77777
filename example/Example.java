/*
 * Runs four library calls on fixed data and prints their results: a shortest route over a
 * symmetric six-vertex weighted matrix, a 0/1 knapsack choice, a paged slice of a score list, and
 * two byte counts formatted as units.
 */
import java.util.Arrays;
import java.util.List;

import shz.core.alg.dp.Bag;
import shz.core.alg.search.ShortestPath;
import shz.core.enums.ByteUnit;
import shz.core.model.PageInfo;

/**
 * 示例: 最短路径、01背包、分页、字节单位
 */
public class Example {
    public static void main(String[] args) {
        int[][] graph = {
                {0, 7, 9, 0, 0, 14},
                {7, 0, 10, 15, 0, 0},
                {9, 10, 0, 11, 0, 2},
                {0, 15, 11, 0, 6, 0},
                {0, 0, 0, 6, 0, 9},
                {14, 0, 2, 0, 9, 0}};
        // The printout reads index 0 of the returned array as the cost and the remaining entries
        // as the vertices passed.
        int[] path = ShortestPath.dijkstra(0, 4, graph);
        System.out.println("最短路径 0->4: 花费 " + path[0] + ", 经过 " + Arrays.toString(Arrays.copyOfRange(path, 1, path.length)));

        // Capacity 11 with four items; the printout treats index 0 as total value, index 1 as
        // total volume and the rest as the chosen items.
        int[] bag = Bag.choice(11, new int[]{8, 5, 4, 1}, new int[]{14, 2, 14, 1});
        System.out.println("背包(容量11): 价值 " + bag[0] + ", 体积 " + bag[1] + ", 物品 " + Arrays.toString(Arrays.copyOfRange(bag, 2, bag.length)));

        List<Integer> scores = List.of(70, 95, 88, 62, 60, 79, 83, 100, 54, 91);
        PageInfo<Integer> page = PageInfo.of(1, 3);
        page.page(scores, null, score -> score, Integer::compare);
        // The same PageInfo is paged twice, first at page 1 and then after setPage(2), so the
        // printed data and page count come from the second call.
        page.setPage(2);
        page.page(scores, null, score -> score, Integer::compare);
        System.out.println("分数降序第2页(每页3个): " + page.getData() + ", 共" + page.getPages() + "页");

        // 5L << 30 | 300L << 20 equals 5 GiB plus 300 MiB, because 300 is below 1024 and the two
        // bit ranges do not overlap.
        System.out.println("字节: " + ByteUnit.format(1536) + ", " + ByteUnit.format(5L << 30 | 300L << 20));
    }
}
