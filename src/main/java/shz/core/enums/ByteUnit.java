/*
 * Byte units, each holding its power-of-two exponent (TB 40, GB 30, MB 20, KB 10, B 0), so
 * conversion and formatting come down to shifts by the exponent or by the difference of two
 * exponents.
 */
package shz.core.enums;

import shz.core.Help;

/**
 * 字节单位 TB/GB/MB/KB/B
 *
 */
public enum ByteUnit implements NameCodeEnum<Integer> {
    TB(40),
    GB(30),
    MB(20),
    KB(10),
    B(0) {
        @Override
        public String toString(long size, int scale) {
            return size + name();
        }
    };

    private final Integer value;

    ByteUnit(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    public double toUnit(double val, ByteUnit unit, int scale) {
        final int delta = value - unit.value;
        // Converting to a smaller unit multiplies exactly, and only division to a larger unit is
        // rounded to scale, e.g. GB.toUnit(1.5, MB, 3): delta 10 gives 1.5 × 1024 = 1536.0.
        return delta == 0 ? val : delta > 0 ? val * (1L << delta) : Help.setScale(val / (1L << -delta), scale);
    }

    public long toBytes(double val) {
        return (long) (value == 0 ? val : val * (1L << value));
    }

    public String toString(long size, int scale) {
        // The integer part is size shifted right by the exponent; the fraction is the masked low
        // bits over 2^exponent, e.g. KB with 1536 gives 1 and 512/1024 = 0.5, so "1.5KB".
        final StringBuilder sb = new StringBuilder().append(size >>> value);
        if(scale > 0) {
            final String s = Double.toString(Help.setScale(1.0 * (size & ~(-1L << value)) / (1L << value), scale));
            // A fraction that rounds up to 1.0 replaces the integer part with that part plus one,
            // and a ".0" fraction is dropped entirely.
            if ("1.0".equals(s)) {//小数舍入为1时进位
                sb.replace(0, sb.length(), Long.toString((size >>> value) + 1));
            } else if (!s.endsWith(".0")) {
                // Starting at index 1 drops the leading "0" of "0.5", so ".5" follows the integer
                // part.
                sb.append(s, 1, s.length());
            }
        }
        return sb.append(name()).toString();
    }

    public String toString(long size) {
        return toString(size, 3);
    }

    /* static */

    public static String format(long size, int scale) {
        // Picks the largest unit whose shift still leaves a nonzero integer part, so 1536 formats
        // in KB and 1023 in B.
        return size >>> TB.value > 0 ? TB.toString(size, scale) :
            size >>> GB.value > 0 ? GB.toString(size, scale) :
                size >>> MB.value > 0 ? MB.toString(size, scale) :
                    size >>> KB.value > 0 ? KB.toString(size, scale) :
                        B.toString(size, scale);
    }

    public static String format(long size) {
        return format(size, 3);
    }
}
