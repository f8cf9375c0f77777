/*
 * Checks the linked stacks for int, long, double and object values. It covers push, pop and peek
 * in last-in first-out order, iteration from the top, and reverse, including on an empty stack.
 */
package shz.core.stack.l;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LinkedStackTest {
    static <E> List<E> items(Iterable<E> stack) {
        List<E> items = new ArrayList<>();
        stack.forEach(items::add);
        return items;
    }

    @Test
    void stacksPushPopPeekAndReverse() {
        ILinkedStack ints = ILinkedStack.of();
        for (int i = 1; i <= 4; i++) ints.push(i);
        assertEquals(4, ints.peek());
        // Iteration starts at the top, the last value pushed.
        assertEquals(List.of(4, 3, 2, 1), items(ints));
        ints.reverse();
        assertEquals(List.of(1, 2, 3, 4), items(ints));
        assertEquals(1, ints.pop());
        assertEquals(3, ints.size());

        JLinkedStack longs = JLinkedStack.of();
        longs.push(1L);
        longs.push(2L);
        longs.push(3L);
        longs.reverse();
        assertEquals(List.of(1L, 2L, 3L), items(longs));
        assertEquals(1L, longs.pop());

        DLinkedStack doubles = DLinkedStack.of();
        doubles.push(0.5);
        doubles.push(1.5);
        assertEquals(1.5, doubles.pop());
        // With only 0.5 left, reversing keeps it on top.
        doubles.reverse();
        assertEquals(0.5, doubles.peek());

        LLinkedStack<String> texts = LLinkedStack.of();
        // Reversing an empty stack must not fail, and pushing after it still works.
        texts.reverse();
        for (String s : new String[]{"a", "b", "c"}) texts.push(s);
        // Pushed a, b, c reads c, b, a from the top; after reverse, a is on top.
        texts.reverse();
        assertEquals(List.of("a", "b", "c"), items(texts));
        assertEquals("a", texts.pop());
        assertEquals("b", texts.pop());
        assertEquals("c", texts.pop());
        assertTrue(texts.isEmpty());
    }
}
