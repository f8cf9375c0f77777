/*
 * Converts loose values to a target type and writes a map's entries into same-named instance
 * fields of an object. copy runs every value through cast. A null from cast, when the map value
 * wasn't null or the field is primitive, means the key is skipped rather than written.
 */
package shz.core;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

public final class FieldSetter {
    private FieldSetter() {
        throw new IllegalStateException();
    }

    /**
     * 值已符合类型时原样返回,否则转换(数字间、文本转数字或布尔、任意转文本),无法转换时返回null
     */
    public static Object cast(Object val, Class<?> cls) {
        if (val == null || cls == null) return null;
        if (AccessibleHelp.canCast(val.getClass(), cls)) return val;
        // MethodType.wrap boxes a primitive class, so int.class becomes Integer.class and the
        // checks below only compare wrapper types.
        Class<?> type = MethodType.methodType(cls).wrap().returnType();
        if (type == String.class) return val.toString();
        // Only numbers and text go on to parsing; any other value, such as a list, gives null.
        if (!(val instanceof Number) && !(val instanceof CharSequence)) return null;
        String s = val.toString().trim();
        // Booleans come only from text, and Boolean.valueOf is true only for "true" in any letter
        // case, so a Number asked for as a boolean gives null.
        if (type == Boolean.class) return val instanceof CharSequence ? Boolean.valueOf(s) : null;
        BigDecimal num;
        try {
            // Parsing through BigDecimal lets trimmed text and every Number share one path; the
            // narrowing calls below truncate or wrap, so 2.5 to Integer gives 2 and 300 to Byte
            // gives 44.
            num = new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
        if (type == Integer.class) return num.intValue();
        if (type == Long.class) return num.longValue();
        if (type == Double.class) return num.doubleValue();
        if (type == Float.class) return num.floatValue();
        if (type == Short.class) return num.shortValue();
        if (type == Byte.class) return num.byteValue();
        if (type == BigDecimal.class) return num;
        if (type == BigInteger.class) return num.toBigInteger();
        return null;
    }

    /**
     * 按键名设置目标对象(含父类)的同名字段,包括final字段,值按字段类型转换,没有该字段的键、无法转换的值及基本类型字段的null值跳过
     */
    public static void copy(Map<String, ?> map, Object target) {
        for (Field field : AccessibleHelp.fields(target.getClass(),
                f -> !Modifier.isStatic(f.getModifiers()) && map.containsKey(f.getName()))) {
            try {
                Object val = map.get(field.getName()), value = cast(val, field.getType());
                // A null result is written only when the map held null for a reference field; a
                // failed conversion, or null for a primitive, leaves the field as it was.
                if (value == null && (val != null || field.getType().isPrimitive())) continue;
                field.setAccessible(true);
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw PRException.of(e);
            }
        }
    }
}
