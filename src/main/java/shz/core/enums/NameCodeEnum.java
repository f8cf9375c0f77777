/*
 * Enum contract pairing a typed value with a code that defaults to name().
 */
package shz.core.enums;

/**
 * 名称即编码的枚举
 */
public interface NameCodeEnum<V> {
    V getValue();

    String name();

    default String getCode() {
        return name();
    }
}
