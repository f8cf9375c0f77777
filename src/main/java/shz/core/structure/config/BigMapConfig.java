/*
 * Stores an unbounded set of positive long values as a sparse bit set: a value goes to map key
 * value / 64 at bit value % 64, so 130 lands in word 2, bit 2. Values of zero or less count as
 * always held, and add and remove ignore them. The class's own mutators never leave a zero word in
 * the map, which is what lets contains, eq and gt compare map sizes before scanning words. ALL and
 * NULL are shared sentinels recognised by identity.
 */
package shz.core.structure.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 无限制大型配置表。
 **/
public class BigMapConfig {
    protected final Map<Long, Long> configs = new HashMap<>();

    /**
     * Returns the map field itself, so writes through it are not held to the no-zero-word rule.
     */
    public final Map<Long, Long> getConfigs() {
        return configs;
    }

    /**
     * 是否拥有配置值。
     *
     * @param value 配置值
     * @return 是否拥有配置值
     */
    public boolean has(long value) {
        if (value <= 0L) return true;
        // The quotient is a long, so it boxes to a Long that matches the map's key type; an absent
        // word means the bit is clear.
        final Long config = configs.get(value / Long.SIZE);
        return config != null && (config & (1L << (value % Long.SIZE))) != 0L;
    }

    /**
     * 是否不拥有配置值。
     *
     * @param value 配置值
     * @return 是否不拥有配置值
     */
    public final boolean nonHas(long value) {
        return !has(value);
    }

    /**
     * 是否拥有任意其中之一配置值。
     *
     * @param values 配置值
     * @return 是否拥有任意其中之一配置值
     */
    public boolean hasAny(long... values) {
        for (long value : values) {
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
    public final boolean nonHasAny(long... values) {
        return !hasAny(values);
    }

    /**
     * 是否拥有全部配置值。
     *
     * @param values 配置值
     * @return 是否拥有全部配置值
     */
    public boolean hasAll(long... values) {
        for (long value : values) {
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
    public final boolean nonHasAll(long... values) {
        return !hasAll(values);
    }

    /**
     * 添加配置值。
     *
     * @param value 配置值
     */
    public void add(long value) {
        if (value <= 0L) return;
        // Creates the word holding only this bit or ORs the bit into the existing word, so the
        // stored word is never zero.
        configs.merge(value / Long.SIZE, 1L << (value % Long.SIZE), (a, b) -> a | b);
    }

    /**
     * 添加配置值。
     *
     * @param values 配置值
     */
    public void add(long... values) {
        for (long value : values) {
            add(value);
        }
    }

    /**
     * 移除配置值。
     *
     * @param value 配置值
     */
    public void remove(long value) {
        if (value <= 0L) return;
        final long idx = value / Long.SIZE;
        final Long config = configs.get(idx);
        // An absent word has nothing to clear, and returning here avoids inserting a new key.
        if (config == null || config == 0L) {
            return;
        }
        // Clears the bit; the next line drops the word if it became zero, so the map size still
        // counts non-empty words.
        configs.put(idx, config & ~(1L << (value % Long.SIZE)));
        configs.remove(idx, 0L);//不留空字
    }

    /**
     * 移除配置值。
     *
     * @param values 配置值
     */
    public void remove(long... values) {
        for (long value : values) {
            remove(value);
        }
    }

    /**
     * 是否包含某配置。
     *
     * @param other 其他配置
     * @return 是否包含
     */
    public boolean contains(BigMapConfig other) {
        // Tests whether every value held by other is held here: null and NULL hold nothing and are
        // contained, while ALL holds everything, which no ordinary config can contain.
        if (other == null || other == NULL) return true;
        if (other == ALL) return false;
        if (other.configs.isEmpty()) return true;
        if (other.configs.size() > configs.size()) return false;
        for (Map.Entry<Long, Long> entry : other.configs.entrySet()) {
            final Long value = configs.get(entry.getKey());
            if (value == null) {
                return false;
            }
            final long otherValue = entry.getValue();
            // other ^ (value & other) keeps the bits of other missing here, so 0b0011 against
            // 0b1011 gives 0 and is contained, while 0b0100 gives 0b0100 and is not.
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
    public final boolean nonContains(BigMapConfig other) {
        return !contains(other);
    }

    /**
     * 是否与其他配置相等。
     *
     * @param other 其他配置
     * @return 是否相等
     */
    public boolean eq(BigMapConfig other) {
        if (other == null || other == NULL || other == ALL) return false;
        if (other.configs.isEmpty()) return configs.isEmpty();
        // Equal sizes plus a matching word for each of other's keys mean both maps hold the same
        // keys and words.
        if (other.configs.size() != configs.size()) return false;
        for (Map.Entry<Long, Long> entry : other.configs.entrySet()) {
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
    public boolean gt(BigMapConfig other) {
        // Strict superset: every word of other is contained, and either some shared word has extra
        // bits or this config has extra words.
        if (other == null || other == NULL) return true;
        if (other == ALL) return false;
        if (other.configs.isEmpty()) return !configs.isEmpty();
        if (other.configs.size() > configs.size()) return false;
        boolean gt = false;
        for (Map.Entry<Long, Long> entry : other.configs.entrySet()) {
            final Long value = configs.get(entry.getKey());
            if (value == null) {
                return false;
            }
            final long otherValue = entry.getValue();
            if (otherValue != 0 && (otherValue ^ (value & otherValue)) != 0) {
                return false;
            }
            // Once one shared word differs it stays true; containment has already shown that word
            // can only have more bits here.
            if (!gt) {
                gt = otherValue != value;
            }
        }
        // For example {0:0b01, 1:0b1} against {0:0b01} has equal shared words but one more key, so
        // it is greater.
        return gt || configs.size() > other.configs.size();//另有非空字时也更大
    }

    /**
     * 配置取并集。
     *
     * @param other 其他配置
     */
    public BigMapConfig join(BigMapConfig other) {
        // ORs every word of other into this config in place and returns this for chaining; zero
        // words from other are skipped so none is stored.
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
    public BigMapConfig clear(BigMapConfig other) {
        if (other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;
        other.configs.forEach((idx, otherValue) -> {
            if (otherValue == 0L) return;
            final Long value = configs.get(idx);
            if (value == null || value == 0L) {
                return;
            }
            // value ^ (value & other) equals value & ~other: 0b1011 cleared by 0b0011 leaves
            // 0b1000.
            configs.put(idx, value ^ (value & otherValue));
        });
        configs.values().removeIf(value -> value == 0L);//不留空字
        return this;
    }

    //--预制自定义--//

    /**
     * 欧米伽配置。
     */
    public static final BigMapConfig ALL = new BigMapConfig() {

        // ALL answers yes to every query and ignores every mutator; it contains and is greater
        // than any argument, ALL included, and equals only itself.
        @Override
        public boolean has(long value) {
            return true;
        }

        @Override
        public boolean hasAny(long... values) {
            return true;
        }

        @Override
        public boolean hasAll(long... values) {
            return true;
        }

        @Override
        public void add(long value) {
        }

        @Override
        public void add(long... values) {
        }

        @Override
        public void remove(long value) {
        }

        @Override
        public void remove(long... values) {
        }

        @Override
        public boolean contains(BigMapConfig other) {
            return true;
        }

        @Override
        public boolean eq(BigMapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(BigMapConfig other) {
            return true;
        }

        @Override
        public BigMapConfig join(BigMapConfig other) {
            return this;
        }

        @Override
        public BigMapConfig clear(BigMapConfig other) {
            return this;
        }
    };

    /**
     * 无配置。
     */
    public static final BigMapConfig NULL = new BigMapConfig() {

        // NULL answers no to every query, even for non-positive values that ordinary configs
        // report as held, ignores all changes, and equals only itself.
        @Override
        public boolean has(long value) {
            return false;
        }

        @Override
        public boolean hasAny(long... values) {
            return false;
        }

        @Override
        public boolean hasAll(long... values) {
            return false;
        }

        @Override
        public void add(long value) {
        }

        @Override
        public void add(long... values) {
        }

        @Override
        public void remove(long value) {
        }

        @Override
        public void remove(long... values) {
        }

        @Override
        public boolean contains(BigMapConfig other) {
            return false;
        }

        @Override
        public boolean eq(BigMapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(BigMapConfig other) {
            return false;
        }

        @Override
        public BigMapConfig join(BigMapConfig other) {
            return this;
        }

        @Override
        public BigMapConfig clear(BigMapConfig other) {
            return this;
        }
    };
}
