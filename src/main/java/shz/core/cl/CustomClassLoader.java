/*
 * Loads classes from byte arrays produced by a name-to-bytes function, on top of the usual
 * parent-first delegation. loadClass(String) delegates through the parent chain, and the JVM calls
 * findClass only after that fails. findClass then asks the function for the named class's bytes
 * and defines them, or falls back to super.findClass, which throws ClassNotFoundException. The
 * static factories build that function from an InputStream source, optionally piping the raw bytes
 * through modifiers. getLocalClassIs maps a class name to a .class stream from a directory, the
 * loader's resource root, or a file search.
 */
package shz.core.cl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Function;

import shz.core.FileHelp;
import shz.core.IOHelp;
import shz.core.NullHelp;

public class CustomClassLoader extends ClassLoader {
    protected final Function<String, byte[]> classByteFunc;

    public CustomClassLoader(Function<String, byte[]> classByteFunc) {
        super(ClassLoaderHelp.get(CustomClassLoader.class));
        this.classByteFunc = classByteFunc;
    }

    public CustomClassLoader() {
        this(null);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // A blank name asks the function for bytes with a null name and defines them without a
        // name check; with no function it returns null instead of throwing.
        if (NullHelp.nonBlank(name))
            return super.loadClass(name, true);
        else return classByteFunc == null ? null : loadClass(classByteFunc.apply(null));
    }

    public Class<?> loadClass(byte[] bytes) {
        // A null name lets defineClass take the class name from the bytes themselves; null or
        // empty bytes give null.
        return NullHelp.isEmpty(bytes) ? null : defineClass(null, bytes, 0, bytes.length);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        // Parent-loaded classes always win, since this runs only after delegation fails; empty
        // bytes from the function fall back to the default, which throws.
        return classByteFunc == null || NullHelp.isEmpty(bytes = classByteFunc.apply(name)) ? super.findClass(name)
            : defineClass(name, bytes, 0, bytes.length);
    }

    /* static */

    public static CustomClassLoader of(Function<String, InputStream> classIs) {
        // A null stream source yields a null loader rather than a loader without a function.
        return classIs == null ? null : new CustomClassLoader(name -> IOHelp.read(classIs.apply(name)));
    }

    public static CustomClassLoader of(Function<String, InputStream> classIs, Function<byte[], byte[]> modifier) {
        // The modifier receives the raw class bytes, and its result is what gets defined.
        return classIs == null ? null : new CustomClassLoader(name -> modifier.apply(IOHelp.read(classIs.apply(name))));
    }

    @SafeVarargs
    public static CustomClassLoader of(Function<String, InputStream> classIs, Function<byte[], byte[]>... modifiers) {
        return classIs == null ? null : new CustomClassLoader(name -> {
            // The chain is rebuilt on every lookup and applies modifiers in array order, e.g. a,
            // then b, then c; at least one modifier is needed because modifiers[0] is read.
            Function<byte[], byte[]> modifier = modifiers[0];
            for (int i = 1; i < modifiers.length; i++)
                modifier = modifier.andThen(modifiers[i]);
            return modifier.apply(IOHelp.read(classIs.apply(name)));
        });
    }

    public static CustomClassLoader of(String classpath) {
        return of(name -> getLocalClassIs(classpath, name));
    }

    public static InputStream getLocalClassIs(String classpath, String name) {
        if (NullHelp.isBlank(name))
            return null;
        // For example, "a.b.C" becomes "a/b/C.class" relative to the search root.
        final String path = name.replace('.', '/') + ".class";

        if (NullHelp.nonBlank(classpath)) {
            try {
                // With an explicit classpath, any failure opening the file gives null; no other
                // location is tried.
                return IOHelp.getBis(new File(classpath, path));
            } catch (Throwable t) {
                return null;
            }
        } else {
            InputStream is = null;

            // With no classpath, the loader's root resource is tried first as a directory, then
            // read as a URL, and each failure is swallowed so the next option runs.
            URL url = ClassLoaderHelp.get().getResource("");
            if (url != null) {
                try {
                    is = IOHelp.getBis(new File(FileHelp.fromUrl(url), path));
                } catch (Throwable ignored) {
                }
                if (is == null) {
                    try {
                        is = IOHelp.getIsFromURL(url, path);
                    } catch (Throwable ignored) {
                    }
                }
            }

            if (is == null) {
                try {
                    // As a last resort, a file matching the path at any depth is searched for, and
                    // a failure there also gives null.
                    return IOHelp.getBis(FileHelp.findFile("**/" + path));
                } catch (Throwable t) {
                    return null;
                }
            }
            return is;
        }
    }

    public static CustomClassLoader of(String classpath, Function<byte[], byte[]> modifier) {
        return of(name -> getLocalClassIs(classpath, name), modifier);
    }

    @SafeVarargs
    public static CustomClassLoader of(String classpath, Function<byte[], byte[]>... modifiers) {
        return of(name -> getLocalClassIs(classpath, name), modifiers);
    }
}
