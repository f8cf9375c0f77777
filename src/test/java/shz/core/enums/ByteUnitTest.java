/*
 * Checks ByteUnit formatting and conversion, with a step of 1024 between units.
 */
package shz.core.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByteUnitTest {

    @Test
    void convertsAndFormatsKnownSizes() {
        assertEquals("100B", ByteUnit.format(100));
        assertEquals("1KB", ByteUnit.format(1024));
        assertEquals("1.5KB", ByteUnit.format(1536));
        // (2 << 20) + (1 << 20) / 3 bytes is 2.333… MB, shown with three decimals.
        assertEquals("2.333MB", ByteUnit.format((2L << 20) + (1L << 20) / 3));
        assertEquals("3.25GB", ByteUnit.format((13L << 30) / 4));
        assertEquals("1TB", ByteUnit.format(1L << 40));
        // The second argument is the decimal count: 1.3 MB prints as 1.3MB with 1 and 1MB with 0.
        assertEquals("1.3MB", ByteUnit.MB.toString((13L << 20) / 10, 1));
        assertEquals("1MB", ByteUnit.MB.toString((13L << 20) / 10, 0));
        // Converts an amount in this unit to the target unit at the given scale: 1 KB is 1024.0 B,
        // and 1 KB is 1/1024 MB, 0.001 at three decimals.
        assertEquals(1024.0, ByteUnit.KB.toUnit(1, ByteUnit.B, 2));
        assertEquals(1.5, ByteUnit.B.toUnit(1536, ByteUnit.KB, 2));
        assertEquals(0.001, ByteUnit.KB.toUnit(1, ByteUnit.MB, 3));
        assertEquals(1572864L, ByteUnit.MB.toBytes(1.5));
        // 7.9 bytes truncates to 7.
        assertEquals(7L, ByteUnit.B.toBytes(7.9));
        assertEquals("KB", ByteUnit.KB.getCode());
    }
}
