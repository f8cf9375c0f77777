/*
 * Tests the HTTP helper against a loopback server started once for the class. /echo sends back the
 * method, raw query, X-Test header and body separated by spaces, and /missing answers 404 with no
 * body, so each assertion reads the request exactly as the helper built it. The HTTPS test builds
 * its own certificate chain with the JDK keytool in a temp directory and serves it from a second
 * server. It sets the JVM trust store properties only while its checks run.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class HttpHelpTest {
    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpHelpTest::echo);
        server.createContext("/missing", exchange -> {
            // Length -1 means no body, so the client sees a bare 404.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * 回应方法、查询串、X-Test头和请求体
     */
    static void echo(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // A missing query or header prints as null, which is why expected answers contain "null".
        byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                + exchange.getRequestHeaders().getFirst("X-Test") + " " + body).getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // A HEAD answer carries no body, so -1 is sent and nothing written; the helper is then
        // expected to return an empty string.
        exchange.sendResponseHeaders(200, head ? -1 : answer.length);
        if (!head) exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Test
    void requestsEachMethodAndReadsTheAnswer() {
        String url = HttpHelp.jointUrl(base + "/echo", Map.of("q", "a b&c"));
        // The space becomes + and & becomes %26, as form URL encoding does.
        assertEquals(base + "/echo?q=a+b%26c", url);
        Map<String, String> header = Map.of("X-Test", "t");
        // GET sends no body, so the echo ends with a trailing space.
        assertEquals("GET q=a+b%26c t ", HttpHelp.get(url, header));
        assertEquals("POST null t 体", HttpHelp.post(base + "/echo", header, "体".getBytes(StandardCharsets.UTF_8)));
        assertEquals("PUT null null x", HttpHelp.put(base + "/echo", null, "x".getBytes()));
        assertEquals("DELETE null null ", HttpHelp.delete(base + "/echo", null));
        assertEquals("OPTIONS null null ", HttpHelp.options(base + "/echo", null));
        assertEquals("", HttpHelp.head(base + "/echo", null));
        // A URL that already has a query gets the new pair joined with &.
        assertEquals("GET k=v&q=1 null ", HttpHelp.get(HttpHelp.jointUrl(base + "/echo?k=v", Map.of("q", 1)), null));
    }

    @Test
    void uploadsAMultipartFile() {
        String answer = HttpHelp.uploadMultipartFile(base + "/echo", "data".getBytes(), "a.txt");
        // No query and no X-Test header are sent, and the body opens with a boundary line.
        assertTrue(answer.startsWith("POST null null --"), answer);
        // The part names field file and the given file name, the content follows a blank line and
        // ends before the next boundary.
        assertTrue(answer.contains("name=\"file\"; filename=\"a.txt\"\r\n\r\ndata\r\n--"), answer);
    }

    @Test
    void aNon200AnswerKeepsItsStatus() {
        PRException e = assertThrows(PRException.class, () -> HttpHelp.get(base + "/missing", null));
        // The 404 status is kept as the code of the exception's message.
        assertEquals(404, e.msg().code());
        // Nothing is expected to listen on loopback port 1; that connection failure surfaces as
        // code 500.
        assertEquals(500, assertThrows(PRException.class, () -> HttpHelp.get("http://127.0.0.1:1/none", null)).msg().code());
    }

    static void keytool(Path dir, String... args) throws Exception {
        // Runs the keytool of the running JDK against one PKCS12 store in dir, so every call
        // shares the same store and password.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-keystore", "ks.p12", "-storepass", "secret"));
        command.addAll(List.of(args));
        // Output is discarded, so a failing command shows only as a nonzero exit code.
        assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start().waitFor());
    }

    /**
     * 服务端出示 叶子-中间-根 证书链: 默认上下文用默认信任库,指定根证书时按链逐级校验
     */
    @Test
    void httpsTrustsTheDefaultStoreOrAPinnedRoot(@TempDir Path dir) throws Exception {
        for (String alias : List.of("root", "inter", "leaf", "other"))
            keytool(dir, "-genkeypair", "-alias", alias, "-keyalg", "EC", "-dname", "CN=" + alias, "-ext", "bc:c");
        keytool(dir, "-exportcert", "-alias", "root", "-rfc", "-file", "root.pem");
        keytool(dir, "-certreq", "-alias", "inter", "-file", "inter.csr");
        // root signs inter's request, and bc=0 lets inter sign end certificates but no further CA.
        keytool(dir, "-gencert", "-alias", "root", "-ext", "bc=0", "-rfc", "-infile", "inter.csr", "-outfile", "inter.pem");
        // Importing a signed reply needs the chain up to root, so root and inter certificates are
        // joined into one file that replaces inter's self-signed certificate.
        Files.writeString(dir.resolve("chain.pem"), Files.readString(dir.resolve("root.pem")) + Files.readString(dir.resolve("inter.pem")));
        keytool(dir, "-importcert", "-alias", "inter", "-file", "chain.pem", "-noprompt");
        keytool(dir, "-certreq", "-alias", "leaf", "-file", "leaf.csr");
        keytool(dir, "-gencert", "-alias", "inter", "-ext", "san=ip:127.0.0.1", "-rfc", "-infile", "leaf.csr", "-outfile", "leaf.pem");
        // Appending leaf.pem gives a root, inter, leaf file, which turns leaf's entry into a
        // three-certificate chain.
        Files.writeString(dir.resolve("chain.pem"), Files.readString(dir.resolve("chain.pem")) + Files.readString(dir.resolve("leaf.pem")));
        keytool(dir, "-importcert", "-alias", "leaf", "-file", "chain.pem", "-noprompt");

        char[] password = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance(dir.resolve("ks.p12").toFile(), password);
        // A fresh store holding only leaf's key makes the key manager present that one chain,
        // while the generated store holds four keys.
        KeyStore leaf = KeyStore.getInstance("PKCS12");
        leaf.load(null, null);
        leaf.setKeyEntry("leaf", keys.getKey("leaf", password), password, keys.getCertificateChain("leaf"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(leaf, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the server only needs its key.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/echo", HttpHelpTest::echo);
        https.start();
        Certificate root = keys.getCertificate("root"), other = keys.getCertificate("other");
        String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/echo";
        // Set before the first HTTPS call here and cleared in finally, so other tests keep the JDK
        // defaults.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("ks.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            assertEquals("GET null null ", HttpHelp.get(url, null));
            // Pinning root checks the chain link by link and succeeds.
            assertEquals("GET null null ", HttpHelp.request(url, () -> HttpHelp.getDefaultSSLContext(root),
                    null, "GET", null, null, 0, 5_000, 5_000, StandardCharsets.UTF_8));
            // Pinning other, which signed nothing in the chain, makes the handshake fail and
            // surface as PRException.
            assertThrows(PRException.class, () -> HttpHelp.request(url, () -> HttpHelp.getDefaultSSLContext(other),
                    null, "GET", null, null, 0, 5_000, 5_000, StandardCharsets.UTF_8));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            https.stop(0);
        }
    }
}
