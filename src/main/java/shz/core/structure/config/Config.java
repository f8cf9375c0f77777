package shz.core.structure.config;

/**
 * 配置。
 **/
public final class Config {
    /**
     * A single 64-bit mask: value n is bit n, and the usable values are 1 to 63.
     */
    private long config;

    public long getConfig() {
        return config;
    }

    /**
     * 是否拥有配置值。
     *
     * @param value 配置值
     * @return 是否拥有配置值
     */
    public boolean has(int value) {
        // Zero and below always count as present. Java uses only the low six bits of a long shift
        // count, so 65 tests the same bit as 1.
        return value <= 0 || (config & (1L << value)) != 0L;
    }

    /**
     * 是否不拥有配置值。
     *
     * @param value 配置值
     * @return 是否不拥有配置值
     */
    public boolean nonHas(int value) {
        return !has(value);
    }

    /**
     * 是否拥有任意其中之一配置值。
     *
     * @param values 配置值
     * @return 是否拥有任意其中之一配置值
     */
    public boolean hasAny(int... values) {
        for (int value : values) {
            if (has(value)) return true;
        }
        return false;
    }

    /**
     * 是否一个配置值都不拥有。
     *
     * @param values 配置值
     * @return 是否一个配置值都不拥有
     */
    public boolean nonHasAny(int... values) {
        return !hasAny(values);
    }

    /**
     * 是否拥有全部配置值。
     *
     * @param values 配置值
     * @return 是否拥有全部配置值
     */
    public boolean hasAll(int... values) {
        for (int value : values) {
            if (nonHas(value)) return false;
        }
        return true;
    }

    /**
     * 是否缺少其中至少一个配置值。
     *
     * @param values 配置值
     * @return 是否缺少其中至少一个配置值
     */
    public boolean nonHasAll(int... values) {
        return !hasAll(values);
    }

    /**
     * 添加配置值。
     *
     * @param value 配置值
     */
    public void add(int value) {
        if (value <= 0) return;
        config |= 1L << value;
    }

    /**
     * 添加配置值。
     *
     * @param values 配置值
     */
    public void add(int... values) {
        for (int value : values) {
            add(value);
        }
    }

    /**
     * 移除配置值。
     *
     * @param value 配置值
     */
    public void remove(int value) {
        if (value <= 0) return;
        config &= ~(1L << value);
    }

    /**
     * 移除配置值。
     *
     * @param values 配置值
     */
    public void remove(int... values) {
        for (int value : values) {
            remove(value);
        }
    }

    /**
     * 是否包含某配置。
     *
     * @param other 其他配置
     * @return 是否包含
     */
    public boolean contains(long other) {
        // other is a raw mask, not a value. The result is true when every one of its bits is set
        // here, and 0 is always contained. Config 1010 holds 0010 but not 0110.
        return other == 0 || (other ^ (config & other)) == 0;
    }

    /**
     * 是否不包含某配置。
     *
     * @param other 其他配置
     * @return 是否不包含
     */
    public boolean nonContains(long other) {
        return !contains(other);
    }

    /**
     * 是否包含任意其中之一配置。
     *
     * @param others 其他配置
     * @return 是否包含任意其中之一
     */
    public boolean containsAny(long... others) {
        // With no arguments this is false, while containsAll is true. hasAny and hasAll behave the
        // same way.
        for (long other : others) {
            if (contains(other)) return true;
        }
        return false;
    }

    /**
     * 是否一个配置都不包含。
     *
     * @param others 其他配置
     * @return 是否一个配置都不包含
     */
    public boolean nonContainsAny(long... others) {
        return !containsAny(others);
    }

    /**
     * 是否包含全部配置。
     *
     * @param others 其他配置
     * @return 是否包含全部配置
     */
    public boolean containsAll(long... others) {
        for (long other : others) {
            if (nonContains(other)) return false;
        }
        return true;
    }

    /**
     * 是否缺少其中至少一个配置。
     *
     * @param others 其他配置
     * @return 是否缺少其中至少一个配置
     */
    public boolean nonContainsAll(long... others) {
        return !containsAll(others);
    }

    /**
     * 配置取并集。
     *
     * @param other 其他配置
     */
    public void join(long other) {
        if (other == 0) return;
        config |= other;
    }

    /**
     * 配置取并集。
     *
     * @param others 其他配置
     */
    public void join(long... others) {
        for (long other : others) {
            join(other);
        }
    }

    /**
     * 配置取差集。
     *
     * @param other 其他配置
     */
    public void clear(long other) {
        if (other == 0) return;
        // Same as config & ~other: 1110 cleared by 0110 leaves 1000.
        config ^= (config & other);

    }

    /**
     * 配置取差集。
     *
     * @param others 其他配置
     */
    public void clear(long... others) {
        for (long other : others) {
            clear(other);
        }
    }
}
