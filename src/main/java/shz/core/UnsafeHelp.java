/*
 * Gets the JDK's sun.misc.Unsafe instance once, during class initialization, and hands it out.
 */
package shz.core;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class UnsafeHelp {
    private UnsafeHelp() {
        throw new IllegalStateException();
    }

    private static final Unsafe UNSAFE;

    static {
        try {
            // The instance sits in the private static field theUnsafe and is read reflectively;
            // any failure ends class initialization with an Error.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    public static Unsafe getUnsafe() {
        return UNSAFE;
    }
}
