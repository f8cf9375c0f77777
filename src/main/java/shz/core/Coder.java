/*
 * Percent-encodes text with URLEncoder using UTF-8 form encoding, where a space becomes '+'.
 */
package shz.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Coder {
    private Coder() {
        throw new IllegalStateException();
    }

    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
