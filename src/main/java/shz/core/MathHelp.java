/*
 * Integer arithmetic helpers, plus backtracking enumerators for permutations and combinations.
 * Each enumerator fills one buffer of length m and passes it, together with a shared
 * AtomicBoolean, to the consumer. Setting the flag to true stops the search at the next loop
 * check. The same buffer is reused for every result, so a consumer that keeps a result must copy
 * it.
 */
package shz.core;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

public final class MathHelp {
    private MathHelp() {
        throw new IllegalStateException();
    }

    /**
     * 辗转相除法求最大公约数
     *
     * @param x x
     * @param y y
     * @return gcd
     */
    public static long gcd(long x, long y) {
        long min, max;

        // The values are ordered so that min <= max before the remainder loop starts.
        if (x < y) {
            min = x;
            max = y;
        } else {
            min = y;
            max = x;
        }

        // gcd(x, 0) is x, and this return also avoids dividing by zero.
        if (min == 0) return max;
        long m;
        // Example gcd(12, 18): 18 % 12 = 6, then 12 % 6 = 0, so the result is 6.
        while ((m = max % min) > 0) {
            max = min;
            min = m;
        }
        return min;
    }

    /**
     * 最小公倍数
     *
     * @param x x
     * @param y y
     * @return lcm
     * @see MathHelp#gcd(long, long)
     */
    public static long lcm(long x, long y) {
        // Dividing before multiplying keeps the intermediate value small, e.g. lcm(4, 6) = 4 / 2 *
        // 6 = 12.
        return x / gcd(x, y) * y;
    }

    public static boolean isPrime(long x) {
        if (x == 2) return true;

        // Numbers below 2 and even numbers other than 2 are rejected, so only odd divisors up to
        // the square root are tried; for 25, i=3 misses and i=5 divides, giving false.
        if (x < 2 || (x & 1) == 0) return false;

        double sqrt = Math.sqrt(x);
        for (long i = 3; i <= sqrt; i += 2) {
            if (x % i == 0) return false;
        }
        return true;
    }

    /**
     * 等差求和
     *
     * @param start 起始
     * @param step  步长
     * @param n     元素数量
     * @return result
     */
    public static long arithmeticSum(long start, int step, int n) {
        // n(n-1) is always even, so the halving is exact. Example start=1, step=2, n=3: 3 +
        // 2*3*2/2 = 9, which is 1+3+5.
        return n * start + (long) step * n * (n - 1) / 2;
    }

    /**
     * 排列数
     *
     * @param n n
     * @param m m
     * @return perm
     */
    public static long perm(int n, int m) {
        if (m == 0) return 1;
        if (m == 1) return n;

        // Multiplies n, n-1 and onward for m factors: perm(5, 2) = 5 * perm(4, 1) = 5 * 4 = 20.
        return n * perm(n - 1, m - 1);
    }

    public static <E> void perm(E[] es, int m, BiConsumer<AtomicBoolean, E[]> consumer) {
        // copyOf only creates a typed buffer of length m whose contents get overwritten; book
        // marks which input positions are already placed.
        perm0(es, Arrays.copyOf(es, m), 0, new boolean[es.length], consumer, new AtomicBoolean());
    }

    private static <E> void perm0(E[] es, E[] a, int idx, boolean[] book, BiConsumer<AtomicBoolean, E[]> consumer, AtomicBoolean stop) {
        if (idx == a.length) {
            consumer.accept(stop, a);
            return;
        }

        for (int i = 0; i < es.length; i++) {
            if (stop.get()) break;

            if (!book[i]) {
                a[idx] = es[i];
                book[i] = true;

                perm0(es, a, idx + 1, book, consumer, stop);

                // The position is unmarked on return, so later branches can use this element in
                // other slots.
                book[i] = false;
            }
        }
    }

    /**
     * 可重复排列
     */
    public static <E> void permRepeat(E[] es, int m, BiConsumer<AtomicBoolean, E[]> consumer) {
        // Each slot independently takes any element, so es.length^m results are produced, e.g. 2
        // elements with m=3 give 8.
        permRepeat0(es, Arrays.copyOf(es, m), 0, consumer, new AtomicBoolean());
    }

    private static <E> void permRepeat0(E[] es, E[] a, int idx, BiConsumer<AtomicBoolean, E[]> consumer, AtomicBoolean stop) {
        if (idx == a.length) {
            consumer.accept(stop, a);
            return;
        }

        for (E e : es) {
            if (stop.get()) break;

            a[idx] = e;
            permRepeat0(es, a, idx + 1, consumer, stop);
        }
    }

    /**
     * 排列 char 版本
     *
     * @param es       es
     * @param m        M
     * @param consumer 回调
     */
    public static void perm(char[] es, int m, BiConsumer<AtomicBoolean, char[]> consumer) {
        perm0(es, Arrays.copyOf(es, m), 0, new boolean[es.length], consumer, new AtomicBoolean());
    }

    private static void perm0(char[] es, char[] a, int idx, boolean[] book, BiConsumer<AtomicBoolean, char[]> consumer, AtomicBoolean stop) {
        if (idx == a.length) {
            consumer.accept(stop, a);
            return;
        }

        for (int i = 0; i < es.length; i++) {
            if (stop != null && stop.get()) break;

            if (!book[i]) {
                a[idx] = es[i];
                book[i] = true;

                perm0(es, a, idx + 1, book, consumer, stop);

                book[i] = false;
            }
        }
    }

    /**
     * 可重复排列 char 版本
     */
    public static void permRepeat(char[] es, int m, BiConsumer<AtomicBoolean, char[]> consumer) {
        permRepeat0(es, Arrays.copyOf(es, m), 0, consumer, new AtomicBoolean());
    }

    private static void permRepeat0(char[] es, char[] a, int idx, BiConsumer<AtomicBoolean, char[]> consumer, AtomicBoolean stop) {
        if (idx == a.length) {
            consumer.accept(stop, a);
            return;
        }

        for (char e : es) {
            if (stop.get()) break;

            a[idx] = e;
            permRepeat0(es, a, idx + 1, consumer, stop);
        }
    }

    /**
     * 组合数 C(n,m)
     *
     * @param n n
     * @param m m
     * @return result
     */
    public static long comb(int n, int m) {
        // Uses symmetry C(n, m) = C(n, n-m) to keep the recursion shallow; C(10, 8) is computed as
        // C(10, 2).
        return comb0(
                n,
                m > (n >> 1) ? n - m : m
        );
    }

    private static long comb0(int n, int m) {
        if (n == m || m == 0) return 1;

        if (m == 1) return n;

        // Pascal's rule: C(4, 2) = C(3, 2) + C(3, 1) = 3 + 3 = 6.
        return comb0(n - 1, m) + comb0(n - 1, m - 1);
    }

    public static <E> void comb(E[] es, int m, BiConsumer<AtomicBoolean, E[]> consumer) {
        // When m equals the length, the only combination is the whole input, and es itself is
        // handed over rather than a buffer.
        if (m == es.length) {
            consumer.accept(new AtomicBoolean(), es);
            return;
        }

        comb0(es, Arrays.copyOf(es, m), 0, 0, consumer, new AtomicBoolean());
    }

    private static <E> void comb0(E[] es, E[] a, int idx, int L, BiConsumer<AtomicBoolean, E[]> consumer, AtomicBoolean stop) {
        if (idx == a.length) {
            consumer.accept(stop, a);
            return;
        }

        // The lower bound L keeps indices increasing, so each subset appears once in input order;
        // [a, b, c] with m=2 yields ab, ac, bc.
        for (int i = L; i < es.length; i++) {
            if (stop.get()) break;

            a[idx] = es[i];
            comb0(es, a, idx + 1, i + 1, consumer, stop);
        }
    }

    /**
     * 组合 char版本
     *
     * @param es       es
     * @param m        M
     * @param consumer 回调
     */
    public static void comb(char[] es, int m, BiConsumer<AtomicBoolean, char[]> consumer) {
        // Same rule as the generic version: the input array itself is passed when m covers it all.
        if (m == es.length) {
            consumer.accept(new AtomicBoolean(), es);
            return;
        }

        comb0(es, Arrays.copyOf(es, m), 0, 0, consumer, new AtomicBoolean());
    }

    private static void comb0(char[] es, char[] a, int idx, int L, BiConsumer<AtomicBoolean, char[]> consumer, AtomicBoolean stop) {
        if (idx == a.length) {
            consumer.accept(stop, a);
            return;
        }

        for (int i = L; i < es.length; i++) {
            // The stop flag is checked before each element is tried, so a consumer can end the
            // enumeration early.
            if (stop.get()) break;

            a[idx] = es[i];
            comb0(es, a, idx + 1, i + 1, consumer, stop);
        }
    }
}
