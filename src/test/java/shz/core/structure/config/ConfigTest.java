/*
 * Checks bit-set configurations. Config holds positions 0 to 63 in one long and also works with
 * raw masks, and BigConfig spreads a fixed number of positions over longs. MapConfig and
 * BigMapConfig hold sparse int and long positions, with subset, ordering and equality tests plus
 * shared ALL and NULL instances.
 */
package shz.core.structure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void longConfigs() {
        Config config = new Config();
        // Position p stands for bit 1L << p, so add(1, 3, 63) gives 2 | 8 | 1L << 63.
        config.add(1, 3, 63);
        assertTrue(config.hasAll(1, 3, 63, 0));
        assertFalse(config.has(2));
        config.remove(3);
        assertTrue(config.nonHasAny(2, 3));
        assertTrue(config.contains(2L));
        assertFalse(config.contains(8L | 2L));
        config.join(8L, 16L);
        assertTrue(config.containsAll(8L | 2L, 16L));
        config.clear(2L | 8L);
        // Traced: remove(3) leaves 2 | 1L << 63, join adds 8 and 16, and clear takes away 2 and 8,
        // leaving 16 | 1L << 63.
        assertEquals(16L | 1L << 63, config.getConfig());

        BigConfig big = new BigConfig(130);
        // 130 positions need 3 longs, since two hold only 128.
        assertEquals(3, big.getConfigs().length);
        big.add(5, 64, 129);
        assertTrue(big.hasAll(5, 64, 129));
        assertFalse(big.hasAny(6, 65, 128));
        big.remove(64);
        assertTrue(big.nonHas(64));
        assertThrows(IllegalArgumentException.class, () -> new BigConfig(10));
    }

    @Test
    void mapConfigsAndTheirAllAndNull() {
        MapConfig map = new MapConfig();
        map.add(3, 70, 71, 1000);
        assertTrue(map.hasAll(3, 70, 1000));
        assertFalse(map.has(72));
        MapConfig part = new MapConfig();
        part.add(70);
        assertTrue(map.contains(part));
        assertTrue(map.gt(part));
        assertFalse(part.contains(map));
        MapConfig copy = new MapConfig().join(map);
        assertTrue(copy.eq(map));
        copy.clear(part);
        assertTrue(copy.nonHas(70));
        assertTrue(copy.hasAll(3, 1000));
        map.remove(1000);
        assertFalse(map.has(1000));

        // ALL reports any position asked, NULL ignores add, and joining into ALL returns ALL
        // itself.
        assertTrue(MapConfig.ALL.has(12345));
        assertTrue(map.contains(MapConfig.NULL));
        assertFalse(map.contains(MapConfig.ALL));
        assertFalse(MapConfig.NULL.contains(part));
        MapConfig.NULL.add(5);
        assertFalse(MapConfig.NULL.has(5));
        assertSame(MapConfig.ALL, MapConfig.ALL.join(part));

        BigMapConfig big = new BigMapConfig();
        big.add(5L, 1L << 40, (1L << 40) + 1);
        assertTrue(big.hasAll(5L, 1L << 40));
        BigMapConfig other = new BigMapConfig();
        other.add(1L << 40);
        assertTrue(big.gt(other));
        big.clear(other);
        assertFalse(big.has(1L << 40));
        assertTrue(big.join(other).contains(other));
        assertTrue(BigMapConfig.ALL.contains(big));
        assertFalse(BigMapConfig.NULL.hasAny(5L));
        assertFalse(big.eq(BigMapConfig.ALL));
    }

    /**
     * 63(字的最高位)照常比较;多出的非空字算作更大;移除后清空的字不算差别
     */
    @Test
    void topBitsExtraWordsAndEmptiedWordsCompareByTheirValues() {
        Config config = new Config();
        config.add(1);
        // Only bit 1 is set, so a mask that also needs the top bit, the sign bit of the long, must
        // not count as contained.
        assertFalse(config.contains(1L << 63 | 2L));
        config.join(1L << 63);
        assertTrue(config.has(63));
        config.clear(1L << 63);
        assertFalse(config.has(63));

        MapConfig low = new MapConfig(), top = new MapConfig(), more = new MapConfig(), emptied = new MapConfig();
        low.add(3);
        top.add(3, 63);
        more.add(3, 100);
        emptied.add(3, 200);
        emptied.remove(200);
        // top differs from low only at 63, inside the first word, so low neither contains it nor
        // ranks above it.
        assertFalse(low.contains(top));
        assertFalse(low.gt(top));
        // Position 100 puts more into a second word that low lacks, which ranks more higher.
        assertTrue(more.gt(low));
        assertTrue(low.contains(emptied));
        assertTrue(low.eq(emptied));

        BigMapConfig bigLow = new BigMapConfig(), bigTop = new BigMapConfig(), bigMore = new BigMapConfig(), bigEmptied = new BigMapConfig();
        bigLow.add(3L);
        bigTop.add(3L, 63L);
        bigMore.add(3L, 1L << 40);
        bigEmptied.add(3L, 1L << 40);
        // The argument is bigMore without bigLow, just 1L << 40, so bigEmptied keeps only 3 and is
        // then checked equal to bigLow.
        bigEmptied.clear(new BigMapConfig().join(bigMore).clear(bigLow));
        assertFalse(bigLow.contains(bigTop));
        assertFalse(bigLow.gt(bigTop));
        assertTrue(bigMore.gt(bigLow));
        assertTrue(bigLow.contains(bigEmptied));
        assertTrue(bigLow.eq(bigEmptied));
    }
}
