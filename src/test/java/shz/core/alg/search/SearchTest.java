/*
 * Checks ShortestPath.dijkstra on adjacency matrices, where 0 means no edge and the result is the
 * cost followed by the path, or null when unreachable. It also checks TopK.bfprt against sorting.
 */
package shz.core.alg.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class SearchTest {

    @Test
    void dijkstraFindsTheCheapestPath() {
        int[][] graph = {
                {0, 7, 9, 0, 0, 14},
                {7, 0, 10, 15, 0, 0},
                {9, 10, 0, 11, 0, 2},
                {0, 15, 11, 0, 6, 0},
                {0, 0, 0, 6, 0, 9},
                {14, 0, 2, 0, 9, 0}};
        // 0→2→5→4 costs 9 + 2 + 9 = 20, cheaper than 0→5→4 at 23.
        assertArrayEquals(new int[]{20, 0, 2, 5, 4}, ShortestPath.dijkstra(0, 4, graph));
        assertArrayEquals(new int[]{7, 0, 1}, ShortestPath.dijkstra(0, 1, graph));
        // Edges are directed here: 1→2→3 costs 1 + 20 = 21 against 25 direct.
        assertArrayEquals(new int[]{21, 1, 2, 3}, ShortestPath.dijkstra(1, 3, new int[][]{{0, 0, 0, 0}, {0, 0, 1, 25}, {0, 0, 0, 20}, {0, 0, 0, 0}}));
        // 节点在队列中或已出队后花费才降低
        int[][] lateDrops = {{0, 9, 1, 8, 9}, {8, 0, 0, 1, 0}, {0, 1, 0, 0, 6}, {0, 9, 0, 0, 1}, {2, 0, 6, 3, 0}};
        // 0→2→1→3→4 costs 1 + 1 + 1 + 1 = 4.
        assertArrayEquals(new int[]{4, 0, 2, 1, 3, 4}, ShortestPath.dijkstra(0, 4, lateDrops));
        assertNull(ShortestPath.dijkstra(0, 2, new int[][]{{0, 1, 0}, {1, 0, 0}, {0, 0, 0}}));
    }

    @Test
    void bfprtGivesTheKthSmallest() {
        Random random = new Random(3);
        for (int round = 0; round < 200; round++) {
            int[] a = random.ints(1 + random.nextInt(40), -20, 20).toArray();
            int[] sorted = a.clone();
            Arrays.sort(sorted);
            int k = 1 + random.nextInt(a.length);
            // k counts from 1, so the kth smallest is sorted[k - 1].
            assertEquals(sorted[k - 1], TopK.bfprt(a.clone(), k), Arrays.toString(a) + " k=" + k);
        }
    }
}
