/*
 * File path helpers: turn backslashes into forward slashes, convert a file: URL to a File, and
 * search the working directory tree for the first regular file matching a glob.
 */
package shz.core;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.stream.Stream;

public final class FileHelp {
    private FileHelp() {
        throw new IllegalStateException();
    }

    public static String formatPath(String path) {
        return path.replace('\\', '/');
    }

    /**
     * file:协议url对应的文件
     */
    public static File fromUrl(URL url) {
        try {
            // A URL that fails URI parsing comes out as PRException; a non-file URI makes the File
            // constructor throw IllegalArgumentException.
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 工作目录下第一个匹配glob的文件,如"**&#47;a/B.class",没有时返回null
     */
    public static File findFile(String glob) {
        // The walked paths are absolute and the matcher tests the whole path, so a glob usually
        // needs a leading ** as in the example above; an IOException during the walk yields null,
        // the same as no match.
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        try (Stream<Path> paths = Files.walk(Paths.get("").toAbsolutePath())) {
            return paths.filter(p -> matcher.matches(p) && Files.isRegularFile(p)).findFirst().map(Path::toFile).orElse(null);
        } catch (IOException e) {
            return null;
        }
    }
}
