/*
 * Evaluated once at class load: true when os.name starts with windows, ignoring case.
 */
package shz.core;

public final class SystemHelp {
    private SystemHelp() {
        throw new IllegalStateException();
    }

    public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");
}
