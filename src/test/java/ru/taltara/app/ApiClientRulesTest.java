/*
 * Checks how ApiClient.request picks among API addresses. It starts a TLS server on a loopback
 * port as one address and uses the ApiServer started by AppHarness as the other; that server's
 * answers carry a time field. Each test points the static ApiClient.activeUrl at the probe or at
 * an unusable address and makes a request. It then asserts on the result, on the probe's
 * connection and request counters, and on the address activeUrl holds afterwards. Changing the
 * reply field between requests switches the probe's answer without restarting it, and
 * forgetAddress resets the shared state after each test.
 */
package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.tasks.ApiClient;
import app.tasks.ApiResult;
import app.tasks.FailResult;
import app.tasks.OkResult;
import app.tasks.PinnedTrustManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The rules of ApiClient.request: which address is tried, when the next one is, what is opened at all. */
public class ApiClientRulesTest extends AppHarness {
    /**
     * The address activeUrl is expected to hold once the client has moved past the probe.
     */
    private static final String MAIN = "https://vpn.example/app/api";
    /**
     * Incremented right after accept and before the first read, so a value of 0 shows the client
     * never opened a socket to the probe.
     */
    private final AtomicInteger connections = new AtomicInteger();
    /**
     * Incremented only after the head and body have been read. A refused TLS handshake throws in
     * the first read and leaves this count unchanged.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** The probe's raw answer to each request; null reads the request and drops the connection. */
    private volatile String reply;
    private ServerSocket probe;

    /** A TLS server of the test's own on a free port, with the stand-in's certificate (vpn.example, 127.0.0.1). */
    private int startProbe(String answer) throws Exception {
        // Volatile because tests change the answer from the test thread while the accept loop
        // reads it.
        reply = answer;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(stubKeys(), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 asks the system for any free port, and binding to loopback keeps the server off
        // other interfaces.
        probe = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            // Serves one connection at a time until forgetAddress closes the socket; after that,
            // accept throws and the loop condition ends the thread.
            while (!probe.isClosed()) {
                try (Socket s = probe.accept()) {
                    connections.incrementAndGet();
                    InputStream in = s.getInputStream();
                    String head = "";
                    // Reads one byte at a time up to the blank line that ends the HTTP head, so no
                    // body byte is taken into head.
                    while (!head.endsWith("\r\n\r\n")) {
                        int c = in.read();
                        if (c < 0) throw new EOFException();
                        head += (char) c;
                    }
                    // The header is matched case-insensitively. A head containing "Content-Length:
                    // 42" gives 42, and a GET without the header gives 0.
                    int length = head.toLowerCase().contains("content-length:")
                            ? Integer.parseInt(head.toLowerCase().split("content-length:")[1].split("\r\n")[0].trim()) : 0;
                    // The body is drained before counting, so a POST counts only once it has fully
                    // arrived.
                    in.readNBytes(length);
                    requests.incrementAndGet();
                    // The continue still runs try-with-resources, which closes the socket without
                    // an answer, so the client sees the connection drop after sending.
                    if (reply == null) continue;
                    OutputStream out = s.getOutputStream();
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    // a handshake refused by the client, a closed probe
                }
            }
        });
        // A daemon thread cannot keep the JVM running if a probe is left open.
        t.setDaemon(true);
        t.start();
        return probe.getLocalPort();
    }

    private static KeyStore stubKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The path is relative to the working directory, and the same password unlocks both the
        // file and, in startProbe, its key.
        try (InputStream in = new FileInputStream("target/stub/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        return keys;
    }

    /**
     * The header argument must be empty or end in CRLF. Content-Length counts UTF-8 bytes, so
     * Cyrillic error text, at two bytes a letter, gets the right length.
     */
    private static String answer(String status, String header, String json) {
        return "HTTP/1.1 " + status + "\r\n" + header + "Content-Type: application/json\r\nConnection: close\r\n"
                + "Content-Length: " + json.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + json;
    }

    /**
     * The tests treat an answer carrying this header as the API's and an answer without it as no
     * connection.
     */
    private static final String OUR = "X-KVPN-Build: test\r\n";

    /**
     * Fails with the result's text when it is not an OkResult; otherwise returns its value as a
     * JSONObject.
     */
    private static JSONObject ok(ApiResult result) {
        assertTrue(String.valueOf(result), result instanceof OkResult);
        return (JSONObject) ((OkResult<?>) result).value;
    }

    /**
     * Markers include System.nanoTime, so log entries from earlier tests never match.
     */
    private static long logsWith(String marker) {
        return server.logs().stream().filter(o -> marker.equals(o.optString("detail"))).count();
    }

    @After
    public void forgetAddress() throws Exception {
        // Being static, a leftover activeUrl would make the next test start from this test's
        // address.
        ApiClient.activeUrl = null;
        if (probe != null) probe.close();
    }

    @Test
    public void lastGoodAddressFirstAndTheNextOnlyWhenThereIsNoConnection() throws Exception {
        int port = startProbe(answer("200 OK", OUR, "{\"from\":\"probe\"}"));
        String probeUrl = "https://vpn.example:" + port + "/app/api";
        ApiClient.activeUrl = probeUrl;
        // The probe's "from" field shows the stored address was tried first, and the next
        // assertion shows it was kept.
        assertEquals("probe", ok(new ApiClient().request("/v1/health", "GET", null, null)).optString("from"));
        assertEquals(probeUrl, ApiClient.activeUrl);

        // an answer of the API, even an error, ends the search
        reply = answer("400 Bad Request", OUR, "{\"error\":\"отказ\",\"code\":\"x\"}");
        ApiResult refused = new ApiClient().request("/v1/health", "GET", null, null);
        // A marked 400 becomes a FailResult with the error text and code, and activeUrl stays on
        // the probe.
        assertEquals(new FailResult("отказ", "x", false), refused);
        assertEquals(probeUrl, ApiClient.activeUrl);

        // an answer without the server's mark, or a redirect, counts as no connection: the next address answers
        reply = answer("200 OK", "", "{\"from\":\"probe\"}");
        // Without OUR the probe's answer is passed over. The time field comes from the next
        // address's answer, and activeUrl moves to MAIN.
        assertTrue(ok(new ApiClient().request("/v1/health", "GET", null, null)).has("time"));
        assertEquals(MAIN, ApiClient.activeUrl);

        // a request that cannot have arrived (nothing listens there) goes on to the next address, POST too
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ApiClient.activeUrl = "https://vpn.example:" + closed.getLocalPort() + "/app/api";
        String marker = "unreachable-" + System.nanoTime();
        // sendLog is a non-GET request. Because the refused connection proves it never arrived, it
        // goes on to MAIN, where exactly one entry with the marker appears.
        assertEquals(new OkResult<>(true), new ApiClient().sendLog(null, "info", "test", null, marker, "test"));
        assertEquals(1, logsWith(marker));
        assertEquals(MAIN, ApiClient.activeUrl);
    }

    @Test
    public void nonGetRequestThatMayHaveArrivedIsNotSentAgain() throws Exception {
        // With a null reply the probe reads the whole request and then drops the connection, so
        // the request may have arrived.
        ApiClient.activeUrl = "https://vpn.example:" + startProbe(null) + "/app/api";
        String marker = "dropped-" + System.nanoTime();
        ApiResult result = new ApiClient().sendLog(null, "info", "test", null, marker, "test");

        assertEquals(new FailResult("Нет связи с сервером"), result);
        assertEquals("neizvestno", ((FailResult) result).outcome);
        // One read request, no log entry on the other address, and the failure together show the
        // POST was not repeated.
        assertEquals("the server got the request once", 1, requests.get());
        assertEquals("no other address got it", 0, logsWith(marker));

        // a GET is safe to repeat: it goes on to the next address
        assertTrue(ok(new ApiClient().request("/v1/health", "GET", null, null)).has("time"));
    }

    @Test
    public void onlyVpnExampleNamesAndApiHostsAreOpened() throws Exception {
        int port = startProbe(answer("200 OK", OUR, "{\"from\":\"probe\"}"));
        // Each URL either names a host outside vpn.example or uses plain http. The counter staying
        // 0 after each one shows the probe, listening on that port, was never contacted.
        for (String foreign : new String[]{"https://service.example:" + port + "/app/api",
                "https://xy.service.example:" + port + "/app/api", "http://vpn.example:" + port + "/app/api"}) {
            ApiClient.activeUrl = foreign;
            assertTrue(foreign, ok(new ApiClient().request("/v1/health", "GET", null, null)).has("time"));
            assertEquals(foreign, 0, connections.get());
        }

        // a redirect to a foreign host is not followed
        reply = answer("302 Found", OUR + "Location: https://service.example:" + port + "/app/api/v1/health\r\n", "{}");
        ApiClient.activeUrl = "https://vpn.example:" + port + "/app/api";
        assertTrue(ok(new ApiClient().request("/v1/health", "GET", null, null)).has("time"));
        assertEquals(1, requests.get());
        assertEquals(MAIN, ApiClient.activeUrl);
    }

    @Test
    public void apiHostsArePinnedByTheirKey() throws Exception {
        // 127.0.0.1 stands for the ApiHosts addresses here; the stand-in's certificate is trusted by the
        // system, but its key is not the pinned one, so no request reaches that host
        ApiClient.activeUrl = "https://127.0.0.1:" + startProbe(answer("200 OK", OUR, "{\"from\":\"probe\"}")) + "/app/api";
        assertTrue(ok(new ApiClient().request("/v1/health", "GET", null, null)).has("time"));
        // The handshake fails after accept, so the requests counter, not the connections counter,
        // shows nothing arrived.
        assertEquals(0, requests.get());
        assertEquals(MAIN, ApiClient.activeUrl);

        // The stub alias names the certificate in the PKCS12 file. Its chain, an empty chain and
        // null must each be refused with a message containing the given reason.
        X509Certificate stub = (X509Certificate) stubKeys().getCertificate("stub");
        assertNotNull(stub);
        assertRefused(new X509Certificate[]{stub}, "отпечаток ключа не наш");
        assertRefused(new X509Certificate[0], "сервер не показал сертификат");
        assertRefused(null, "сервер не показал сертификат");
    }

    /**
     * Calls checkServerTrusted directly, outside any handshake. It passes only when a
     * CertificateException's message contains why, and fails when the call returns normally.
     */
    private static void assertRefused(X509Certificate[] chain, String why) {
        try {
            new PinnedTrustManager().checkServerTrusted(chain, "RSA");
            fail("accepted: " + why);
        } catch (CertificateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        }
    }
}
