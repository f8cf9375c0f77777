/*
 * Gives the identifying name of a class, which is simply the name Class.getName reports.
 */
package shz.core;

public final class AccessibleCacheHelp {
    private AccessibleCacheHelp() {
        throw new IllegalStateException();
    }

    /**
     * 类的标识名
     */
    public static String identify(Class<?> cls) {
        return cls.getName();
    }
}
