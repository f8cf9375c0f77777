package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class HttpHelpTest {
    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpHelpTest::echo);
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * 回应方法、查询串、X-Test头和请求体
     */
    static void echo(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                + exchange.getRequestHeaders().getFirst("X-Test") + " " + body).getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : answer.length);
        if (!head) exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Test
    void requestsEachMethodAndReadsTheAnswer() {
        String url = HttpHelp.jointUrl(base + "/echo", Map.of("q", "a b&c"));
        assertEquals(base + "/echo?q=a+b%26c", url);
        Map<String, String> header = Map.of("X-Test", "t");
        assertEquals("GET q=a+b%26c t ", HttpHelp.get(url, header));
        assertEquals("POST null t 体", HttpHelp.post(base + "/echo", header, "体".getBytes(StandardCharsets.UTF_8)));
        assertEquals("PUT null null x", HttpHelp.put(base + "/echo", null, "x".getBytes()));
        assertEquals("DELETE null null ", HttpHelp.delete(base + "/echo", null));
        assertEquals("OPTIONS null null ", HttpHelp.options(base + "/echo", null));
        assertEquals("", HttpHelp.head(base + "/echo", null));
        assertEquals("GET k=v&q=1 null ", HttpHelp.get(HttpHelp.jointUrl(base + "/echo?k=v", Map.of("q", 1)), null));
    }

    @Test
    void uploadsAMultipartFile() {
        String answer = HttpHelp.uploadMultipartFile(base + "/echo", "data".getBytes(), "a.txt");
        assertTrue(answer.startsWith("POST null null --"), answer);
        assertTrue(answer.contains("name=\"file\"; filename=\"a.txt\"\r\n\r\ndata\r\n--"), answer);
    }

    @Test
    void aNon200AnswerKeepsItsStatus() {
        PRException e = assertThrows(PRException.class, () -> HttpHelp.get(base + "/missing", null));
        assertEquals(404, e.msg().code());
        assertEquals(500, assertThrows(PRException.class, () -> HttpHelp.get("http://127.0.0.1:1/none", null)).msg().code());
    }
}
