/*
 * Indexes objects by a composite key using nested maps: each classifier except the last selects a
 * map level, and the last classifier's value is the key under which the object is stored.
 * putIfAbsent creates missing levels along that path, while contains and get only walk the path
 * and never create levels. The concurrent flag picks ConcurrentHashMap for the root and every
 * nested level, otherwise HashMap. In that mode a classifier returning null throws
 * NullPointerException, because ConcurrentHashMap rejects null keys.
 */
package shz.core.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import shz.core.NullHelp;

/**
 * 唯一值过滤生成器
 *
 * <p>唯一值由id选取器指定，支持id联合唯一及获取其中任意值</p>
 */
public final class Uniquer<E> {

    private final boolean concurrent;

    /**
     * id选取器数组
     */
    private final Function<E, ?>[] classifiers;

    /**
     * Root level: values are nested maps for every classifier but the last, and stored elements at
     * the deepest level.
     */
    private final Map<Object, Object> map;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Uniquer(boolean concurrent, Function<E, ?>... classifiers) {
        // At least one classifier is required, since every lookup uses classifiers[length - 1] as
        // the final key.
        if (NullHelp.isEmpty(classifiers)) throw new IllegalArgumentException("分类函数不能为空");
        this.concurrent = concurrent;
        this.classifiers = classifiers;
        map = concurrent ? new ConcurrentHashMap<>() : new HashMap<>();
    }

    /**
     * 返回一个唯一值过滤生成器
     *
     * @param classifiers id选取器数组
     * @param <E> 泛型
     * @return 非安全唯一值过滤生成器
     * @see Uniquer
     */
    public static <E> Uniquer<E> normal(Function<E, ?>... classifiers) {return new Uniquer<>(false, classifiers);}

    /**
     * 返回一个支持并发的唯一值过滤生成器
     *
     * @param classifiers id选取器数组
     * @param <E> 泛型
     * @return 安全唯一值过滤生成器
     * @see Uniquer
     */
    public static <E> Uniquer<E> concurrent(Function<E, ?>... classifiers) {return new Uniquer<>(true, classifiers);}

    /**
     * 尝试添加对象并指示是否成功
     *
     * @param e 获取目标对象
     * @return 是否成功
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean putIfAbsent(E e) {
        if (e == null) return false;
        Map<Object, Object> next = map;
        // With classifiers (dept, name), an element with dept A and name x ends up at map[A][x]; a
        // single classifier skips this loop and uses the root map directly.
        for (var i = 0; i < classifiers.length - 1; i++)
            next = (Map) next.computeIfAbsent(classifiers[i].apply(e), k -> concurrent ? new ConcurrentHashMap<>() : new HashMap<>());
        Object key = classifiers[classifiers.length - 1].apply(e);
        // True only if the key was free; an element already stored under the key is kept, not
        // replaced.
        return next.putIfAbsent(key, e) == null;
    }

    /**
     * 判断目标对象是否存在
     *
     * @param e 获取目标对象
     * @return 是否存在
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean contains(E e) {
        if (e == null) return false;
        Object cur; Map<Object, Object> next = map;
        for (var i = 0; i < classifiers.length - 1; i++) {
            cur = next.get(classifiers[i].apply(e));
            // A missing level comes back as null, which is not a Map, so the lookup stops with
            // false instead of creating the level.
            if (cur instanceof Map) next = (Map) cur;
            else return false;
        }
        return next.containsKey(classifiers[classifiers.length - 1].apply(e));
    }

    /**
     * 返回目标对象，不存在时返回null
     *
     * @param e 获取目标对象
     * @return 目标对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public E get(E e) {
        if (e == null) return null;
        Object cur; Map<Object, Object> next = map;
        for (var i = 0; i < classifiers.length - 1; i++) {
            cur = next.get(classifiers[i].apply(e));
            if (cur instanceof Map) next = (Map) cur;
            else return null;
        }
        // Returns the element stored under the same composite key, which may be a different
        // instance from the argument.
        cur = next.get(classifiers[classifiers.length - 1].apply(e));
        return (E) cur;
    }
}
