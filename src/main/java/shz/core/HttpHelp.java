/*
 * Builds and sends HTTP requests over HttpURLConnection and returns the response as a stream or as
 * decoded text. Each verb helper (get, post and the rest) calls request(url, header, method,
 * body), which fills in defaults: a TLS context built lazily by a supplier, no proxy, 10-second
 * connect and read timeouts, and UTF-8. It then hands off to the full request, which drains the
 * stream from requestIs into a string. requestIs is where the connection is opened, and it turns
 * any non-200 status or thrown error into a PRException. jointUrl appends URL-encoded query
 * parameters, and uploadMultipartFile wraps one file's bytes in a multipart/form-data body before
 * posting it.
 */
package shz.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import shz.core.msg.FailureMsg;

public final class HttpHelp {
    private HttpHelp() {
        throw new IllegalStateException();
    }

    /**
     * 构建路径
     *
     * @param url    url
     * @param params 参数键值
     * @return url
     */
    public static String jointUrl(String url, Map<String, ?> params) {
        // When NullHelp reports the map empty, the URL is returned untouched, so no stray "?" is
        // added.
        if (NullHelp.isEmpty(params))
            return url;

        StringBuilder sb = new StringBuilder();
        // Each pair gets a leading "&", and both key and value are URL-encoded through Coder; the
        // value goes through String.valueOf, so a null value is sent as the text "null".
        params.forEach((k, v) ->
                sb.append("&").append(Coder.urlEncode(k)).append("=").append(Coder.urlEncode(String.valueOf(v))));
        return url.contains("?") ? url + sb : url + "?" + sb.substring(1);
    }


    /**
     * 要求响应为200
     *
     * @param url            url
     * @param sslContext     sslContext
     * @param header         header
     * @param method         method
     * @param body           body
     * @param proxyHost      proxyHost
     * @param proxyPort      proxyPort
     * @param connectTimeout connectTimeout
     * @param readTimeout    readTimeout
     * @return 响应输入流
     */
    public static InputStream requestIs(String url,
                                        Supplier<SSLContext> sslContext,
                                        Map<String, String> header,
                                        String method,
                                        byte[] body,
                                        String proxyHost,
                                        int proxyPort,
                                        int connectTimeout,
                                        int readTimeout) {
        try {
            URL uri = new URL(url);

            HttpURLConnection conn;
            // A proxy is used only when the host is non-blank and the port is positive; the short
            // overloads pass null and 0, so they always connect directly.
            if (NullHelp.nonBlank(proxyHost) && proxyPort > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                conn = (HttpURLConnection) uri.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) uri.openConnection();
            }

            // The supplier is only called for https connections, so a plain http request never
            // builds a context; a null context leaves the connection's default socket factory in
            // place.
            if (null != sslContext && conn instanceof HttpsURLConnection) {
                SSLContext ssl = sslContext.get();
                if (null != ssl) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
                }
            }

            if (NullHelp.nonEmpty(header)) {
                // Request properties have to be set before the connection is made, so headers are
                // applied ahead of the body write and connect.
                header.forEach(conn::setRequestProperty);
            }

            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            // getOutputStream connects implicitly, so the method, timeouts and headers above must
            // already be set; setDoOutput must come first or getOutputStream refuses to open the
            // stream.
            if (NullHelp.nonEmpty(body)) {
                conn.setDoOutput(true);
                conn.getOutputStream()
                        .write(body);
            }

            // If writing the body has already connected, this call has no further effect.
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Only an exact 200 passes; 201, 204 and redirects that are not followed are all
            // raised as failures carrying the status code and message.
            if (responseCode != 200) {
                throw PRException.of(
                        FailureMsg.fail(responseCode, conn.getResponseMessage())
                );
            }

            // The caller owns the returned stream and is responsible for closing it.
            return conn.getInputStream();


        } catch (Throwable t) {
            // The catch also receives the PRException thrown above for a non-200 status, so that
            // error is passed through PRException.of like any other failure.
            throw PRException.of(t);
        }
    }

    /**
     * got https stream
     *
     * @param url    url
     * @param header header
     * @param method method
     * @param body   body
     * @return stream
     */
    public static InputStream requestIs(String url,
                                        Map<String, String> header,
                                        String method,
                                        byte[] body) {
        // Defaults: the platform trust store via getDefaultSSLContext with no certificates, no
        // proxy, and 10-second connect and read timeouts.
        return requestIs(url, () -> getDefaultSSLContext(), header, method, body, null, 0, 10_000, 10_000);
    }

    /**
     * 不指定证书时使用默认信任库
     */
    public static SSLContext getDefaultSSLContext(Certificate... certificates) {
        // With no certificates, the trust manager array is null and init falls back to the
        // platform's default trust store. Otherwise each certificate becomes its own
        // SSL509TrustManager. Null key managers and random source also take platform defaults.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(
                    null,
                    certificates.length == 0 ? null : Arrays.stream(certificates)
                            .map(SSL509TrustManager::new)
                            .toArray(SSL509TrustManager[]::new),
                    null
            );
            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException ignored) {
            // The null return is tolerated by requestIs, which then keeps the connection's default
            // socket factory.
            return null;
        }
    }

    /**
     * Accepts a server chain only if every certificate is inside its validity period and is signed
     * by the next one in the chain, with the last one signed by the configured certificate.
     */
    private static final class SSL509TrustManager implements X509TrustManager {
        private final Certificate certificate;

        SSL509TrustManager(Certificate certificate) {
            this.certificate = certificate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // 每张证书由链中下一张签发,最后一张由指定证书签发
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                // Expired and not-yet-valid certificates fail here as CertificateException, before
                // any signature is checked.
                cert.checkValidity();
                try {
                    // Example chain [leaf, intermediate]: the leaf is verified with the
                    // intermediate's public key, and the intermediate with the configured
                    // certificate's key. Signature errors are rethrown as PRException, not
                    // CertificateException.
                    cert.verify(i + 1 < chain.length ? chain[i + 1].getPublicKey() : certificate.getPublicKey());
                } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    throw PRException.of(e);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static String request(String url,
                                 Supplier<SSLContext> sslContext,
                                 Map<String, String> header,
                                 String method,
                                 byte[] body,
                                 String proxyHost,
                                 int proxyPort,
                                 int connectTimeout,
                                 int readTimeout,
                                 Charset charset) {
        // The full form: the stream from requestIs is read to the end with the given charset and
        // collected in a StringWriter.
        InputStream is = requestIs(url, sslContext, header, method, body, proxyHost, proxyPort, connectTimeout, readTimeout);
        StringWriter sw = new StringWriter();
        IOHelp.read(
                IOHelp.getBr(is, charset),
                sw
        );
        return sw.toString();
    }

    public static String request(String url,
                                 Map<String, String> header,
                                 String method,
                                 byte[] body) {
        // Same defaults as the short requestIs, and the response is decoded as UTF-8.
        return request(
                url,
                () -> getDefaultSSLContext(),
                header,
                method,
                body,
                null,
                0,
                10_000,
                10_000,
                StandardCharsets.UTF_8);
    }

    /**
     * A null body means requestIs never opens an output stream for this verb.
     */
    public static String get(String url,
                             Map<String, String> header) {
        return request(
                url,
                header,
                "GET",
                null);
    }

    public static String head(String url,
                              Map<String, String> header) {
        return request(
                url,
                header,
                "HEAD",
                null);
    }

    public static String post(String url,
                              Map<String, String> header,
                              byte[] body) {
        return request(
                url,
                header,
                "POST",
                body);
    }

    public static String put(String url,
                             Map<String, String> header,
                             byte[] body) {
        return request(
                url,
                header,
                "PUT",
                body);
    }

    public static String patch(String url,
                               Map<String, String> header,
                               byte[] body) {
        return request(
                url,
                header,
                "PATCH",
                body);
    }

    public static String delete(String url,
                                Map<String, String> header) {
        return request(
                url,
                header,
                "DELETE",
                null);
    }

    public static String options(String url,
                                 Map<String, String> header) {
        return request(
                url,
                header,
                "OPTIONS",
                null);
    }

    /**
     * Unlike the other body-less verbs here, trace forwards a body, which is written only if it is
     * non-empty.
     */
    public static String trace(String url,
                               Map<String, String> header,
                               byte[] body) {
        return request(
                url,
                header,
                "TRACE",
                body);
    }

    public static String connect(String url,
                                 Map<String, String> header) {
        return request(
                url,
                header,
                "CONNECT",
                null);
    }

    /**
     * 上传单个文件
     *
     * @param url      url
     * @param name     name
     * @param bytes    bytes
     * @param filename filename
     * @return result
     */
    public static String uploadMultipartFile(String url,
                                             String name,
                                             byte[] bytes,
                                             String filename) {
        // A fresh UUID serves as the part delimiter, and it must not appear inside the file bytes.
        String boundary = Help.uuid();

        // Capacity 4 matches the four headers; the boundary in Content-Type is what lets the
        // server split the body into parts.
        Map<String, String> headers = ToMap.<String, String>get(4)
                .put("Accept", "*/*")
                .put("Transfer-Encoding", "gzip,deflate,binary")
                .put("Connection", "keep-alive")
                .put("Content-Type", "multipart/form-data; boundary=" + boundary)
                .build();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Layout: delimiter line, Content-Disposition line, blank line, raw bytes, CRLF, then
            // the closing delimiter ending in "--". getBytes() uses the platform charset, so
            // non-ASCII names depend on it.
            baos.write(("--" + boundary + "\r\n").getBytes());
            baos.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n").getBytes());
            baos.write("\r\n".getBytes());

            // File bytes are copied as-is, with no transfer encoding applied.
            baos.write(bytes);
            baos.write("\r\n".getBytes());
            baos.write(("--" + boundary + "--\r\n").getBytes());
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so the catch is required even
            // though the target is in memory.
            throw PRException.of(e);
        }

        return post(
                url,
                headers,
                baos.toByteArray()
        );
    }

    /**
     * {@link HttpHelp#uploadMultipartFile(String, String, byte[], String)} EZ
     *
     * @param url      url
     * @param bytes    bytes
     * @param filename filename
     * @return result
     * @see HttpHelp#uploadMultipartFile(String, String, byte[], String)
     */
    public static String uploadMultipartFile(String url,
                                             byte[] bytes,
                                             String filename) {
        // The form field name defaults to "file".
        return uploadMultipartFile(url, "file", bytes, filename);
    }

}
