/*
 * Small general helpers: a dash-free random UUID, printf formatting that skips calls without
 * arguments, half-up decimal rounding and null-tolerant equality.
 */
package shz.core;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.UUID;

public final class Help {
    private Help() {
        throw new IllegalStateException();
    }

    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 无参数时原样返回(文本可含%)
     */
    public static String format(String format, Object... args) {
        return NullHelp.isEmpty(args) ? format : String.format(format, args);
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static double setScale(double val, int scale) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so setScale(2.345, 2) rounds
        // 2.345 to 2.35 instead of working on the binary value.
        return BigDecimal.valueOf(val).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
