package shz.core.alg.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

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
        assertArrayEquals(new int[]{20, 0, 2, 5, 4}, ShortestPath.dijkstra(0, 4, graph));
        assertArrayEquals(new int[]{7, 0, 1}, ShortestPath.dijkstra(0, 1, graph));
        assertArrayEquals(new int[]{21, 1, 2, 3}, ShortestPath.dijkstra(1, 3, new int[][]{{0, 0, 0, 0}, {0, 0, 1, 25}, {0, 0, 0, 20}, {0, 0, 0, 0}}));
    }

    @Test
    void bfprtGivesTheKthSmallest() {
        Random random = new Random(3);
        for (int round = 0; round < 200; round++) {
            int[] a = random.ints(1 + random.nextInt(40), -20, 20).toArray();
            int[] sorted = a.clone();
            Arrays.sort(sorted);
            int k = 1 + random.nextInt(a.length);
            assertEquals(sorted[k - 1], TopK.bfprt(a.clone(), k), Arrays.toString(a) + " k=" + k);
        }
    }
}
