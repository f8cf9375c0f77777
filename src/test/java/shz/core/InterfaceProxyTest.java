/*
 * Checks that InterfaceProxy sends each interface call to one executor that sees the Method and
 * arguments, and how its return value is fitted to the declared return type. It also checks the
 * cast rules of AccessibleHelp and FieldSetter, and the interface set AccessibleHelp reports.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class InterfaceProxyTest {
    interface Calc {
        int add(int a, int b);

        String greet(String name);

        long size();
    }

    /**
     * Extends two interfaces, so getInterfaces has a hierarchy to walk.
     */
    interface NamedCalc extends Calc, Serializable {
    }

    @Test
    void theExecutorAnswersEachMethod() {
        Calc calc = InterfaceProxy.getProxy(Calc.class, p -> {
            switch (p.method.getName()) {
                case "add":
                    return (int) p.args[0] + (int) p.args[1];
                case "greet":
                    return "hi " + p.args[0];
                default:
                    // size() declares long, yet the executor returns the text "12", which the
                    // proxy is expected to turn into 12L.
                    return "12";
            }
        });
        assertEquals(5, calc.add(2, 3));
        assertEquals("hi x", calc.greet("x"));
        assertEquals(12L, calc.size());
        // If toString reached the executor it would return "12"; instead its result is expected to
        // name the interface.
        assertTrue(calc.toString().contains(Calc.class.getName()));
    }

    @Test
    void aMismatchedOrMissingPrimitiveFails() {
        // add gets null for a primitive int and size gets a list that can't become a long, so both
        // raise PRException, while greet returns the list's text.
        Calc calc = InterfaceProxy.getProxy(Calc.class, p -> p.method.getName().equals("add") ? null : List.of());
        assertThrows(PRException.class, () -> calc.add(1, 2));
        assertThrows(PRException.class, calc::size);
        assertEquals("[]", calc.greet("x"));
    }

    @Test
    void castRules() {
        assertTrue(AccessibleHelp.canCast(Integer.class, int.class));
        assertTrue(AccessibleHelp.canCast(int.class, Number.class));
        // A boxed Integer does not count as castable to long here.
        assertFalse(AccessibleHelp.canCast(Integer.class, long.class));
        assertEquals(3L, FieldSetter.cast(3, long.class));
        assertEquals(2.5, FieldSetter.cast(" 2.5 ", double.class));
        assertEquals(true, FieldSetter.cast("true", Boolean.class));
        assertNull(FieldSetter.cast("abc", int.class));
        // A list is neither a number nor text, so cast gives null.
        assertNull(FieldSetter.cast(List.of(), int.class));
    }

    @Test
    void getInterfacesIncludesAnInterfaceItself() {
        assertEquals(Set.of(NamedCalc.class, Calc.class, Serializable.class), AccessibleHelp.getInterfaces(NamedCalc.class));
        assertTrue(AccessibleHelp.getInterfaces(java.util.ArrayList.class).contains(java.util.Collection.class));
    }
}
