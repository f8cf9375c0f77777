/*
 * Checks MathHelp's number functions against known values, and its enumerators. Each enumerator
 * hands every arrangement to a callback along with a stop flag the callback can set to end the
 * walk early.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

class MathHelpTest {

    @Test
    void knownValues() {
        assertEquals(6, MathHelp.gcd(12, 18));
        assertEquals(1, MathHelp.gcd(7, 13));
        assertEquals(36, MathHelp.lcm(12, 18));
        assertEquals(List.of(2L, 3L, 5L, 7L, 11L, 13L, 17L, 19L, 23L, 29L),
                LongStream.range(-2, 30).filter(MathHelp::isPrime).boxed().collect(Collectors.toList()));
        assertFalse(MathHelp.isPrime(25));
        // Arguments read as first term, step and count: 1 + 2 + 3 = 6.
        assertEquals(6, MathHelp.arithmeticSum(1, 1, 3));
        assertEquals(5 + 8 + 11 + 14, MathHelp.arithmeticSum(5, 3, 4));
        // 5·4·3 = 60 ordered choices, and 60 / 3! = 10 unordered ones.
        assertEquals(60, MathHelp.perm(5, 3));
        assertEquals(10, MathHelp.comb(5, 3));
        assertEquals(1, MathHelp.comb(4, 4));
    }

    @Test
    void enumeratesArrangementsAndCombinations() {
        List<String> perms = new ArrayList<>();
        // Only a[0] and a[1], the two chosen items, are read.
        MathHelp.perm(new Integer[]{1, 2, 3}, 2, (stop, a) -> perms.add(a[0] + "" + a[1]));
        assertEquals(List.of("12", "13", "21", "23", "31", "32"), perms);

        List<String> chars = new ArrayList<>();
        MathHelp.perm(new char[]{'a', 'b', 'c'}, 3, (stop, a) -> chars.add(new String(a)));
        assertEquals(List.of("abc", "acb", "bac", "bca", "cab", "cba"), chars);

        List<String> repeats = new ArrayList<>();
        // With repeats each of 2 letters may fill each of 2 slots, so 2² = 4 words.
        MathHelp.permRepeat(new char[]{'x', 'y'}, 2, (stop, a) -> repeats.add(new String(a)));
        assertEquals(List.of("xx", "xy", "yx", "yy"), repeats);

        List<String> combs = new ArrayList<>();
        MathHelp.comb(new String[]{"a", "b", "c", "d"}, 2, (stop, a) -> {
            combs.add(a[0] + a[1]);
            // Setting stop after the fourth combination ends the walk before bd and cd.
            stop.set(combs.size() == 4);
        });
        assertEquals(List.of("ab", "ac", "ad", "bc"), combs);

        List<String> all = new ArrayList<>();
        MathHelp.comb(new char[]{'a', 'b'}, 2, (stop, a) -> all.add(new String(a)));
        // Choosing all of a two-letter set yields a single combination.
        assertEquals(List.of("ab"), all);
    }
}
