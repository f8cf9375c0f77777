/*
 * Keeps an unbounded set of positive int values as a sparse bit set: a value maps to key value /
 * 64 and bit value % 64 within a 64-bit word, so 70 becomes word 1, bit 6. Zero and negative
 * values are reported as held and are skipped by add and remove. Every mutator here leaves only
 * non-zero words in the map, which contains, eq and gt rely on when they compare sizes. ALL and
 * NULL are shared sentinels that the set methods detect by identity.
 */
package shz.core.structure.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 无限制大型配置表。
 **/
public class MapConfig {
    protected final Map<Integer, Long> configs = new HashMap<>();

    /**
     * Returns the map field itself; entries written through it bypass the non-zero-word rule.
     */
    public final Map<Integer, Long> getConfigs() {
        return configs;
    }

    /**
     * 是否拥有配置值。
     *
     * @param value 配置值
     * @return 是否拥有配置值
     */
    public boolean has(int value) {
        if (value <= 0) return true;
        // value / Long.SIZE is an int and boxes to an Integer that matches the map keys; a missing
        // word means the value is absent.
        final Long config = configs.get(value / Long.SIZE);
        return config != null && (config & (1L << (value % Long.SIZE))) != 0L;
    }

    /**
     * 是否不拥有配置值。
     *
     * @param value 配置值
     * @return 是否不拥有配置值
     */
    public final boolean nonHas(int value) {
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
    public final boolean nonHasAny(int... values) {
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
    public final boolean nonHasAll(int... values) {
        return !hasAll(values);
    }

    /**
     * 添加配置值。
     *
     * @param value 配置值
     */
    public void add(int value) {
        if (value <= 0) return;
        // Either inserts a word with only this bit set or ORs the bit into the existing word, so
        // no zero word is stored.
        configs.merge(value / Long.SIZE, 1L << (value % Long.SIZE), (a, b) -> a | b);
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
        final int idx = value / Long.SIZE;
        final Long config = configs.get(idx);
        // A missing word is left alone, so remove never adds a key.
        if (config == null || config == 0L) {
            return;
        }
        // Clears the bit, and the following line drops the word if it became zero, keeping the map
        // size equal to the number of non-empty words.
        configs.put(idx, config & ~(1L << (value % Long.SIZE)));
        configs.remove(idx, 0L);//不留空字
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
    public boolean contains(MapConfig other) {
        // Checks that this config holds every value of other: null and NULL count as empty and are
        // contained, and ALL cannot be contained by an ordinary config.
        if (other == null || other == NULL) return true;
        if (other == ALL) return false;
        if (other.configs.isEmpty()) return true;
        // With no zero words stored, an other with more words must have a word missing here.
        if (other.configs.size() > configs.size()) return false;
        for (Map.Entry<Integer, Long> entry : other.configs.entrySet()) {
            final Long value = configs.get(entry.getKey());
            if (value == null) {
                return false;
            }
            final long otherValue = entry.getValue();
            // The XOR leaves the bits of other absent here: other 0b0110 with this 0b0111 gives 0,
            // while other 0b1000 gives 0b1000 and fails.
            if (otherValue != 0 && (otherValue ^ (value & otherValue)) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否不包含某配置。
     *
     * @param other 其他配置
     * @return 是否不包含
     */
    public final boolean nonContains(MapConfig other) {
        return !contains(other);
    }

    /**
     * 是否与其他配置相等。
     *
     * @param other 其他配置
     * @return 是否相等
     */
    public boolean eq(MapConfig other) {
        if (other == null || other == NULL || other == ALL) return false;
        if (other.configs.isEmpty()) return configs.isEmpty();
        // Matching sizes and a matching word for each key of other mean the two maps are
        // identical.
        if (other.configs.size() != configs.size()) return false;
        for (Map.Entry<Integer, Long> entry : other.configs.entrySet()) {
            final Long value = configs.get(entry.getKey());
            if (value == null) {
                return false;
            }
            final long otherValue = entry.getValue();
            if (otherValue != value) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否严格大于其他配置。
     *
     * @param other 其他配置
     * @return 是否严格大于
     */
    public boolean gt(MapConfig other) {
        // True only for a strict superset: other is contained, and a shared word has extra bits
        // here or this config has extra words.
        if (other == null || other == NULL) return true;
        if (other == ALL) return false;
        if (other.configs.isEmpty()) return !configs.isEmpty();
        if (other.configs.size() > configs.size()) return false;
        boolean gt = false;
        for (Map.Entry<Integer, Long> entry : other.configs.entrySet()) {
            final Long value = configs.get(entry.getKey());
            if (value == null) {
                return false;
            }
            final long otherValue = entry.getValue();
            if (otherValue != 0 && (otherValue ^ (value & otherValue)) != 0) {
                return false;
            }
            // Set by the first shared word that differs; containment means that word has more bits
            // here, not fewer.
            if (!gt) {
                gt = otherValue != value;
            }
        }
        // E.g. {2:0b1, 5:0b10} against {2:0b1} has equal shared words but more keys, so it is
        // greater.
        return gt || configs.size() > other.configs.size();//另有非空字时也更大
    }

    /**
     * 配置取并集。
     *
     * @param other 其他配置
     */
    public MapConfig join(MapConfig other) {
        // Merges other into this config in place by OR-ing word by word and returns this; zero
        // words of other are skipped.
        if (other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;
        other.configs.forEach((idx, otherValue) -> {
            if (otherValue == 0L) return;
            configs.merge(idx, otherValue, (a, b) -> a | b);
        });
        return this;
    }

    /**
     * 配置取差集。
     *
     * @param other 其他配置
     */
    public MapConfig clear(MapConfig other) {
        if (other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;
        other.configs.forEach((idx, otherValue) -> {
            if (otherValue == 0L) return;
            final Long value = configs.get(idx);
            if (value == null || value == 0L) {
                return;
            }
            // Keeps only bits absent from other, so 0b1110 minus 0b0110 is 0b1000.
            configs.put(idx, value ^ (value & otherValue));
        });
        configs.values().removeIf(value -> value == 0L);//不留空字
        return this;
    }

    //--预制自定义--//

    /**
     * 欧米伽配置。
     */
    public static final MapConfig ALL = new MapConfig() {

        // ALL reports every value as held and ignores every change; it contains and is greater
        // than any argument, itself included, and equals only itself.
        @Override
        public boolean has(int value) {
            return true;
        }

        @Override
        public boolean hasAny(int... values) {
            return true;
        }

        @Override
        public boolean hasAll(int... values) {
            return true;
        }

        @Override
        public void add(int value) {
        }

        @Override
        public void add(int... values) {
        }

        @Override
        public void remove(int value) {
        }

        @Override
        public void remove(int... values) {
        }

        @Override
        public boolean contains(MapConfig other) {
            return true;
        }

        @Override
        public boolean eq(MapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(MapConfig other) {
            return true;
        }

        @Override
        public MapConfig join(MapConfig other) {
            return this;
        }

        @Override
        public MapConfig clear(MapConfig other) {
            return this;
        }
    };

    /**
     * 无配置。
     */
    public static final MapConfig NULL = new MapConfig() {

        // NULL reports every value as absent, non-positive ones included, ignores every change,
        // contains nothing, is greater than nothing, and equals only itself.
        @Override
        public boolean has(int value) {
            return false;
        }

        @Override
        public boolean hasAny(int... values) {
            return false;
        }

        @Override
        public boolean hasAll(int... values) {
            return false;
        }

        @Override
        public void add(int value) {
        }

        @Override
        public void add(int... values) {
        }

        @Override
        public void remove(int value) {
        }

        @Override
        public void remove(int... values) {
        }

        @Override
        public boolean contains(MapConfig other) {
            return false;
        }

        @Override
        public boolean eq(MapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(MapConfig other) {
            return false;
        }

        @Override
        public MapConfig join(MapConfig other) {
            return this;
        }

        @Override
        public MapConfig clear(MapConfig other) {
            return this;
        }
    };
}
