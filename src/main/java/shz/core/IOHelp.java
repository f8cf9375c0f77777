/*
 * Stream helpers that read text or bytes to completion, open buffered file and URL streams, and
 * copy one stream to another. The read methods close what they are given. Checked IOExceptions
 * become PRException, except in the copy, which reports failure through its return value.
 */
package shz.core;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;

public final class IOHelp {
    private IOHelp() {
        throw new IllegalStateException();
    }

    public static BufferedReader getBr(InputStream is, Charset charset) {
        return new BufferedReader(new InputStreamReader(is, charset));
    }

    /**
     * 读取全部字符到writer,并关闭reader
     */
    public static void read(BufferedReader br, Writer writer) {
        // Only the reader is closed; the writer stays open for the caller.
        try (BufferedReader reader = br) {
            reader.transferTo(writer);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 读取全部字节并关闭流,流为null时返回null
     */
    public static byte[] read(InputStream is) {
        if (is == null) return null;
        try (InputStream in = is) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * The returned stream is open, and the caller must close it.
     */
    public static BufferedInputStream getBis(File file) {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static InputStream getIsFromURL(URL base, String path) {
        try {
            // path is resolved against base by the URL(URL, String) rules, so a relative path
            // replaces the last segment of base.
            return new URL(base, path).openStream();
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 复制全部字节,刷新并关闭两个流
     *
     * @return 全部复制时为0,中途异常时为已写字节数,未写任何字节时为-1
     */
    public static long read(InputStream is, OutputStream os) {
        long count = 0L;
        try (InputStream in = is; OutputStream out = os) {
            byte[] buffer = new byte[8192];
            // count grows only after a write returns, so on failure it holds only bytes fully
            // written; for example, two full 8192-byte buffers followed by a failed write return
            // 16384.
            for (int n; (n = in.read(buffer)) != -1; count += n) out.write(buffer, 0, n);
            out.flush();
            return 0L;
        } catch (IOException e) {
            // An exception while closing after a complete copy also lands here and returns the
            // byte count, or -1 if the input was empty.
            return count == 0L ? -1L : count;
        }
    }
}
