/*
 * Checks how FailureMsg.fail turns a cause into a message and how PRException wraps messages and
 * other exceptions. It also checks that each require method throws a PRException carrying its
 * message only when its check fails.
 */
package shz.core.msg;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import shz.core.NullHelp;
import shz.core.PRException;

class FailureMsgTest {

    @Test
    void failTellsEachKindOfCause() {
        // A null cause maps to the internal error constant and a TimeoutException to the gateway
        // timeout one, both by identity.
        assertSame(ServerFailure.INTERNAL_ERROR, FailureMsg.fail(null));
        assertSame(ServerFailure.GATEWAY_TIMEOUT, FailureMsg.fail(new TimeoutException()));
        FailureMsg own = FailureMsg.fail(409, "conflict");
        // A PRException reached through InvocationTargetException gives back the exact message it
        // carried.
        assertSame(own, FailureMsg.fail(new InvocationTargetException(PRException.of(own))));
        // Other exceptions get code 500 with their own text; the % sign survives, so that text is
        // not used as a format pattern.
        FailureMsg text = FailureMsg.fail(new IllegalStateException("100% full"));
        assertEquals(500, text.code());
        assertEquals("100% full", text.msg());
        assertFalse(text.isOk());
        // With no exception text, the message still names the test class.
        assertTrue(FailureMsg.fail(new IllegalStateException()).msg().contains("FailureMsgTest"));
        assertEquals("a 1 b", ServerFailureMsg.fail("a %d %s", 1, "b").msg());
        assertEquals(400, ClientFailureMsg.fail("bad").code());
    }

    @Test
    void prExceptionWrapsOnceAndCarriesItsMessage() {
        PRException e = PRException.of(FailureMsg.fail(404, "not found"));
        assertEquals("not found", e.getMessage());
        // Wrapping a PRException again returns the same instance. A plain exception keeps its text
        // with code 500, while a TimeoutException gets 504.
        assertSame(e, PRException.of(e));
        PRException wrapped = PRException.of(new java.io.IOException("io"));
        assertEquals("io", wrapped.getMessage());
        assertEquals(500, wrapped.msg().code());
        assertEquals(504, PRException.of(new TimeoutException()).msg().code());
    }

    @Test
    void requireMethodsThrowOnlyWhenTheyShould() {
        FailureMsg msg = FailureMsg.fail(422, "invalid");
        // Each instance require method throws on its failing input (true, null, an empty array,
        // whitespace or 0.0) and stays quiet on the passing inputs below.
        assertEquals(422, assertThrows(PRException.class, () -> msg.requireNon(true)).msg().code());
        assertThrows(PRException.class, () -> msg.requireNonNull(null));
        assertThrows(PRException.class, () -> msg.requireNonEmpty(new int[0]));
        assertThrows(PRException.class, () -> msg.requireNonBlank(" \t"));
        assertThrows(PRException.class, () -> msg.requireNonZero(0.0));
        assertDoesNotThrow(() -> {
            msg.requireNon(false);
            msg.requireNonNull(1);
            msg.requireNonEmpty(List.of(1));
            msg.requireNonBlank(" a ");
            msg.requireNonZero(2);
        });

        // The static helpers build their message from the given text, formatting it when arguments
        // follow, as 坏 %d with 7 shows.
        assertEquals("空", assertThrows(PRException.class, () -> ClientFailureMsg.requireNonEmpty(List.of(), "空")).getMessage());
        assertEquals(400, assertThrows(PRException.class, () -> ClientFailureMsg.requireNonBlank("", "x")).msg().code());
        assertThrows(PRException.class, () -> ClientFailureMsg.requireNonNull(null, "x"));
        assertEquals("坏 7", assertThrows(PRException.class, () -> ServerFailureMsg.requireNon(true, "坏 %d", 7)).getMessage());
        assertThrows(PRException.class, () -> NullHelp.requireNonEmpty(new Object[0]));
        assertDoesNotThrow(() -> ClientFailureMsg.requireNon(false, "x"));
    }
}
