/*
 * Tests NetManager against a local HTTP server started on a free loopback port, whose address the
 * tests publish through the "lib.net.server" system property. The handler records path, raw query
 * and Host only for requests whose Host is "weather.example", answers 404 for paths beginning
 * "/missing" and 200 otherwise, and always sends a body naming the Host. One test expects an https
 * URL to reach this server with its path, Host and query intact, and the URL's own query merged
 * with the call's params and the global params. The other expects a non-2xx answer to give null.
 */
package com.renrafen.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    private HttpServer server;
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them after the call returns.
     */
    private volatile String path;
    private volatile String host;
    private volatile String rawQuery;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String requestHost = exchange.getRequestHeaders().getFirst("Host");
                String requestPath = exchange.getRequestURI().getPath();
                // The app's own start-up requests reach this server too: only this test's host counts.
                if ("weather.example".equals(requestHost)) {
                    path = requestPath;
                    rawQuery = exchange.getRequestURI().getRawQuery();
                    host = requestHost;
                }
                // The test answered 404 is the one that asks for "/missing"; every other path gets
                // 200.
                int status = requestPath.startsWith("/missing") ? 404 : 200;
                byte[] body = ("answer from " + requestHost).getBytes(StandardCharsets.UTF_8);
                // The fixed length is the byte count, so "answer from weather.example" is sent as
                // 27 bytes.
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // Uses the real port the server was given, read back after start.
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("lib.net.server");
        // Clears the global params so that ftime=42 does not ride along on requests in later
        // tests.
        NetManager.getInstance().setGlobalParams(null);
        server.stop(0);
    }

    @Test
    public void redirectKeepsPathQueryAndHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetManager.getInstance().setGlobalParams(Params.create(Collections.singletonMap("ftime", "42")));

        String body = NetManager.getInstance().fastRequestString(context,
                "https://weather.example/api/v1/weather?warning=1", Method.GET, null,
                Params.create().set("lat", "48.85").set("name", "Saint-Denis & co"));

        assertEquals("answer from weather.example", body);
        assertEquals("/api/v1/weather", path);
        assertEquals("weather.example", host);
        Map<String, String> query = decode(rawQuery);
        assertEquals("1", query.get("warning"));
        assertEquals("48.85", query.get("lat"));
        assertEquals("Saint-Denis & co", query.get("name"));
        assertEquals("42", query.get("ftime"));
    }

    @Test
    public void non2xxAnswerGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(NetManager.getInstance().fastRequestString(context, "http://weather.example/missing",
                Method.GET, null, Params.create()));
        assertEquals("/missing", path);
    }

    /**
     * Splits on "&", then splits each pair at its first "=", so a value keeps any later "=". Each
     * pair must contain "=". A repeated key keeps its last value.
     */
    private static Map<String, String> decode(String rawQuery) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
