/*
 * Checks Bag.choice, whose result reads as best value, volume used, then chosen item indexes. It
 * is checked against hand cases and a brute force over every subset.
 */
package shz.core.alg.dp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class BagTest {

    @Test
    void choosesTheBestItems() {
        // Capacity 11: items 1, 2 and 3 use 5 + 4 + 1 = 10 volume for 2 + 14 + 1 = 17 value.
        assertArrayEquals(new int[]{17, 10, 1, 2, 3}, Bag.choice(11, new int[]{8, 5, 4, 1}, new int[]{14, 2, 14, 1}));
        // Nothing fits in 5, so value and volume are 0 with no indexes.
        assertArrayEquals(new int[]{0, 0}, Bag.choice(5, new int[]{8, 7}, new int[]{7, 12}));
    }

    @Test
    void matchesTheBestOfAllSubsets() {
        Random random = new Random(7);
        for (int round = 0; round < 200; round++) {
            int n = 1 + random.nextInt(6), V = 1 + random.nextInt(15);
            int[] v = random.ints(n, 1, 10).toArray(), p = random.ints(n, 1, 20).toArray();
            int best = 0;
            // Each bit of mask picks one item, trying all 2^n subsets, at most 64 for n = 6.
            for (int mask = 0; mask < 1 << n; mask++) {
                int volume = 0, value = 0;
                for (int i = 0; i < n; i++) if ((mask >> i & 1) == 1) {volume += v[i]; value += p[i];}
                if (volume <= V) best = Math.max(best, value);
            }
            int[] result = Bag.choice(V, v, p);
            int volume = 0, value = 0;
            // Indexes start at position 2, and their sums must match the reported value and
            // volume.
            for (int i = 2; i < result.length; i++) {volume += v[result[i]]; value += p[result[i]];}
            assertEquals(best, result[0]);
            assertEquals(value, result[0]);
            assertEquals(volume, result[1]);
            assertTrue(volume <= V);
        }
    }
}
