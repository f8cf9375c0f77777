package shz.core.structure.config;

/**
 * 大配置。
 **/
public final class BigConfig {
    /**
     * One bit per value: value v sits in word v / 64 at bit v % 64, so 130 is bit 2 of word 2.
     */
    private final long[] configs;

    /**
     * Needs at least 64 bits. The length rounds up, so 100 gives 2 words and valid values 1 to
     * 127.
     */
    public BigConfig(int maxConfigNum) {
        if (maxConfigNum < Long.SIZE) {
            throw new IllegalArgumentException();
        }
        if (maxConfigNum % Long.SIZE == 0) {
            this.configs = new long[maxConfigNum / Long.SIZE];
        } else {
            this.configs = new long[maxConfigNum / Long.SIZE + 1];
        }
    }

    public BigConfig() {
        // 65536 bits, which is 1024 words.
        this(65536);
    }

    /**
     * Returns the backing array itself, so writes through it change this config.
     */
    public long[] getConfigs() {
        return configs;
    }

    /**
     * 是否拥有配置值。
     *
     * @param value 配置值
     * @return 是否拥有配置值
     */
    public boolean has(int value) {
        // Values of zero or below always count as present. Values past the end of the array throw.
        return value <= 0 || (configs[value / Long.SIZE] & (1L << (value % Long.SIZE))) != 0L;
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
        configs[value / Long.SIZE] |= 1L << (value % Long.SIZE);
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
        configs[value / Long.SIZE] &= ~(1L << (value % Long.SIZE));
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
}
