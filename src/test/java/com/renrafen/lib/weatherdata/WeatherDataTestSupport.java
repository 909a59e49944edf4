package com.renrafen.lib.weatherdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixvoro.iweather.Device;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK as the app's start does, against the in-process stub server.
 */
public final class WeatherDataTestSupport {
    private WeatherDataTestSupport() {
    }

    /**
     * Points the SDK, as the app's start set it up, at the stub server, stops its auto update and
     * lets the start's first updates end, so that only the test changes the cities.
     */
    public static Application startSdk() throws Exception {
        Device.useStubServer();
        // With auto update stopped, only the test changes the cities.
        SDKContext.getInstance().stopWork();
        FutureTask<Void> afterStart = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this empty task ends only after every serial
        // task queued before it, those of the app's start included. get throws TimeoutException
        // after 20 s.
        AsyncTask.SERIAL_EXECUTOR.execute(afterStart);
        afterStart.get(20, TimeUnit.SECONDS);
        // What the start changed reaches the observers now, before the test's own.
        shadowOf(Looper.getMainLooper()).idle();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline 20 s from now; the condition is checked before each idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle so what the met condition posted reaches the observers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A server in front of the stub server that answers nothing (an empty body) for one host and
     * passes every other request on.
     */
    public static HttpServer startSilentFor(final String silentHost) throws IOException {
        final int stubPort = Device.useStubServer().port();
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            // The Host header may carry a port; it is stripped so the host compares with
            // silentHost.
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            byte[] body = new byte[0];
            if (!host.equals(silentHost)) {
                URL url = new URL("http://" + host + exchange.getRequestURI().getRawPath()
                        + "?" + exchange.getRequestURI().getRawQuery());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", stubPort)));
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toByteArray();
                }
            }
            // With HttpServer, -1 sends no body at all, while 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        front.start();
        return front;
    }
}
