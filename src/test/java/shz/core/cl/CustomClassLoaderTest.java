/*
 * Compiles a small demo.Hello class once into a temp directory with the system Java compiler. It
 * then checks that CustomClassLoader loads it from a class path or from raw bytes, hands core
 * classes such as String to the usual loader, and applies byte modifiers in order before defining
 * a class.
 */
package shz.core.cl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomClassLoaderTest {
    /**
     * Static so the class compiled in compile() is shared by every test.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void compile() throws Exception {
        Path source = Files.createDirectories(dir.resolve("src/demo")).resolve("Hello.java");
        Files.writeString(source, "package demo; public class Hello implements java.util.function.Supplier<String> {"
                + " public String get() { return \"hello\"; } }");
        // run returns 0 on success; the null streams mean System in, out and err.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(), source.toString()));
    }

    @SuppressWarnings("unchecked")
    static String call(Class<?> cls) throws Exception {
        // Hello implements the platform's Supplier, so the cast works although Hello comes from
        // another loader.
        return ((Supplier<String>) cls.getDeclaredConstructor().newInstance()).get();
    }

    @Test
    void loadsAClassFromItsClasspath() throws Exception {
        CustomClassLoader loader = CustomClassLoader.of(dir.resolve("classes").toString());
        Class<?> cls = loader.loadClass("demo.Hello");
        // The defining loader is the custom one, not the application loader.
        assertSame(loader, cls.getClassLoader());
        assertEquals("hello", call(cls));
        assertSame(String.class, loader.loadClass("java.lang.String"));
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("demo.Missing"));
    }

    @Test
    void loadsBytesAndAppliesModifiers() throws Exception {
        byte[] bytes = Files.readAllBytes(dir.resolve("classes/demo/Hello.class"));
        assertEquals("hello", call(new CustomClassLoader().loadClass(bytes)));
        // An empty array gives null rather than an exception.
        assertNull(new CustomClassLoader().loadClass(new byte[0]));

        // The first modifier turns hello into HELLO and the second HELLO into HOLLA, so HOLLA
        // shows both ran in order; ISO-8859-1 maps each byte to one char and back, and
        // equal-length replacements keep the rest of the class file intact.
        CustomClassLoader upper = CustomClassLoader.of(dir.resolve("classes").toString(),
                b -> new String(b, StandardCharsets.ISO_8859_1).replace("hello", "HELLO").getBytes(StandardCharsets.ISO_8859_1),
                b -> new String(b, StandardCharsets.ISO_8859_1).replace("HELLO", "HOLLA").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("HOLLA", call(upper.loadClass("demo.Hello")));
    }
}
