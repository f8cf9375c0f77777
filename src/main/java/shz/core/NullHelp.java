/*
 * Emptiness tests for null, text, collections, maps and arrays, a blank variant for text, a
 * numeric-zero check, and a guard that throws a server failure when a value is empty.
 */
package shz.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import shz.core.msg.ServerFailureMsg;

public final class NullHelp {
    private NullHelp() {
        throw new IllegalStateException();
    }

    /**
     * null、空字符序列、空集合、空映射或空数组
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
        // Any other object, such as 0 or a Boolean, is never empty; Array.getLength covers
        // primitive arrays too.
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean nonEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 文本仅含空白时为空白,其他对象同{@link #isEmpty(Object)}
     */
    public static boolean isBlank(Object obj) {
        // String.isBlank treats empty text, or text made only of whitespace, as blank.
        return obj instanceof CharSequence ? obj.toString().isBlank() : isEmpty(obj);
    }

    public static boolean nonBlank(Object obj) {
        return !isBlank(obj);
    }

    public static boolean isZero(Object obj) {
        // The value is compared as a double, so 0, 0L, 0.0 and -0.0 count as zero, NaN does not,
        // and non-numbers give false.
        return obj instanceof Number && ((Number) obj).doubleValue() == 0D;
    }

    public static void requireNonEmpty(Object obj) {
        // Throws PRException carrying a code 500 message when the value is empty.
        ServerFailureMsg.requireNon(isEmpty(obj), "对象不能为空");
    }
}
