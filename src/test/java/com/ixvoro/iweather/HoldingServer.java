package com.ixvoro.iweather;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A server in front of the stub server that passes every request on, holding those for one host
 * until released.
 */
public final class HoldingServer {
    private final HttpServer front;
    private final CountDownLatch released = new CountDownLatch(1);

    public HoldingServer(StubServer server, String heldHost) throws IOException {
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        front.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            if (host.equals(heldHost)) {
                try {
                    released.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            URL url = new URL("http://" + host + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            exchange.getResponseHeaders().set("Content-Type", String.valueOf(connection.getContentType()));
            exchange.sendResponseHeaders(connection.getResponseCode(), body.size() == 0 ? -1 : body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        front.start();
    }

    public String url() {
        return "http://127.0.0.1:" + front.getAddress().getPort();
    }

    public void release() {
        released.countDown();
    }

    public void stop() {
        release();
        front.stop(0);
    }
}
