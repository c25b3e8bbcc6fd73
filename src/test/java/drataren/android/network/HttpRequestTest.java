/*
 * Starts a JDK HttpServer on loopback before each test and stops it after. Its one handler logs
 * each request as method, URI, Mobile_AuthToken header and body. It answers path /api/item with
 * 200 and an id body, and any other path with 404 and an error body. Each test sends a GET and
 * then a request with a body through one network stack's classes, then checks the results and both
 * log lines.
 */
package drataren.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.network.receiver.StringReceiver;
import drataren.android.network.request.GetRequest;
import drataren.android.network.request.PostRequest;

/**
 * Requests of both network stacks (Java android.network, Kotlin android.framework.network) against
 * a local server: what is sent, and the code and body read back, also for an error code.
 */
public class HttpRequestTest {
    private HttpServer server;
    private String root;
    /**
     * One entry per request, in the order the server got them. The requests are sent one after
     * another, so index 0 is the GET.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in full before the answer is sent. A GET has an empty body, so its
            // log line ends in a space.
            try (InputStream in = exchange.getRequestBody()) { in.transferTo(body); }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Mobile_AuthToken") + " " + body.toString("UTF-8"));
            // getPath leaves out the query, so "/api/item?x=1" still gets the 200 answer.
            boolean found = exchange.getRequestURI().getPath().equals("/api/item");
            byte[] answer = (found ? "{\"id\":1}" : "{\"error\":\"no such item\"}").getBytes(StandardCharsets.UTF_8);
            // The fixed length of the answer is sent ahead of the body.
            exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        // The base URL is built from the port actually bound, since it is only known after the
        // server is created.
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void javaRequestsSendHeadersAndBodyAndReadCodeAndBody() throws Throwable {
        HttpResult<String> ok = new GetRequest(root + "/api/item?x=1").header("Mobile_AuthToken", "token").start(new StringReceiver());
        assertTrue(ok.isSuccess());
        assertEquals("{\"id\":1}", ok.data);

        HttpResult<String> missing = new PostRequest(root + "/api/none").header("Mobile_AuthToken", "token").body("{\"a\":2}").start(new StringReceiver());
        assertFalse(missing.isSuccess());
        assertTrue(missing.isNotFound());
        // The 404 answer's body is still read into the result's data, not only its code.
        assertEquals("{\"error\":\"no such item\"}", missing.data);

        assertEquals("GET /api/item?x=1 token ", received.get(0));
        assertEquals("POST /api/none token {\"a\":2}", received.get(1));
    }

    @Test
    public void kotlinRequestsSendHeadersAndBodyAndReadCodeAndBody() throws Exception {
        Map<String, String> header = new HashMap<>();
        header.put("Mobile_AuthToken", "token");

        drataren.android.framework.network.receiver.HttpResult<String> ok =
                new drataren.android.framework.network.request.GetRequest(root + "/api/item", header)
                        .execute(new drataren.android.framework.network.receiver.StringReceiver());
        assertTrue(ok.isSuccess());
        assertEquals("{\"id\":1}", ok.getData());

        drataren.android.framework.network.receiver.HttpResult<String> missing =
                new drataren.android.framework.network.request.PutRequest(root + "/api/none", header, "{\"b\":3}")
                        .execute(new drataren.android.framework.network.receiver.StringReceiver());
        assertEquals(404, missing.getCode());
        assertTrue(missing.isNotFound());
        assertEquals("{\"error\":\"no such item\"}", missing.getData());

        // The Kotlin GET is given no query, so the URI logged is the bare path.
        assertEquals("GET /api/item token ", received.get(0));
        assertEquals("PUT /api/none token {\"b\":3}", received.get(1));
    }
}
