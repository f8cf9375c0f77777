/*
 * Picks a class loader: the class's own loader, else the thread context loader, else the loader of
 * ClassLoaderHelp.
 */
package shz.core.cl;

public final class ClassLoaderHelp {
    private ClassLoaderHelp() {
        throw new IllegalStateException();
    }

    /**
     * 类的加载器,没有时同{@link #get()}
     */
    public static ClassLoader get(Class<?> cls) {
        ClassLoader cl = cls.getClassLoader();
        // Classes from the bootstrap loader, such as String, report null here and fall back.
        return cl != null ? cl : get();
    }

    /**
     * 线程上下文加载器,没有时为本类的加载器
     */
    public static ClassLoader get() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClassLoaderHelp.class.getClassLoader();
    }
}
