/*
 * Tests event sending against a local HTTP server on a free loopback port, published through
 * "lib.net.server". The handler decodes each query into a map, adds "path" and "host", and keeps
 * only "/e.php" requests in received. It answers "ok" with whatever status the volatile field
 * holds, so a test can make the collector fail. Tests send events, then call waitFor, which idles
 * the main looper and polls up to 400 times at 25 ms (about 10 s), until received or EventDatabase
 * reaches the expected state. Other tests cover privacy blocking, the device id and parameter
 * building under concurrent property changes.
 */
package com.renrafen.lib.statistical.ecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.ecs.db.Event;
import com.renrafen.lib.statistical.ecs.db.EventDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Currency;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EcsEventTest {

    /** What the collector received: the decoded query, plus "path" and "host". */
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by the server thread for each answer.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> request = decode(exchange.getRequestURI().getRawQuery());
                request.put("path", exchange.getRequestURI().getPath());
                request.put("host", exchange.getRequestHeaders().getFirst("Host"));
                // The app's own start fetches weather through the same server.
                if ("/e.php".equals(request.get("path"))) {
                    received.add(request);
                }
                byte[] body = "ok".getBytes("UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // Like the net tests, this publishes the port the server was actually given.
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.getAddress().getPort());

        // The program's start (WeatherApplication) has registered EcsEvent.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("lib.net.server");
        server.stop(0);
    }

    @Test
    public void sendAllEventReachesCollector() {
        Map<String, String> args = new HashMap<>();
        args.put("city", "Paris");
        StatisticalManager.getInstance().sendAllEvent(app, "report_morning_show", args);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 1;
            }
        });
        Map<String, String> request = received.get(0);
        assertEquals("/e.php", request.get("path"));
        // The Host header names the collector even though the connection goes to the local server.
        assertEquals("collector.example", request.get("host"));
        assertEquals("report_morning_show", request.get("event_name"));
        // Params arrive as key>value. A first send has a 32-character id and an ftime, and has no
        // is_resend.
        assertEquals("city>Paris", request.get("param"));
        assertEquals(32, request.get("id").length());
        assertTrue(request.containsKey("ftime"));
        assertFalse(request.containsKey("is_resend"));
    }

    @Test
    public void failedEventIsStoredThenResentOnConnectivityChange() {
        // A 500 answer counts as failure, so the event should be stored in the database.
        status = 500;
        StatisticalManager.getInstance().sendAllEvent(app, "weather_to_launcher_dialog_show");
        final EventDatabase db = EventDatabase.getInstance(app);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db.getAllEvent().size() == 1;
            }
        });
        // The failed attempt still reached the handler, which records a request before answering,
        // so its id is known.
        String id = received.get(0).get("id");
        assertEquals(id, db.getAllEvent().get(0).getId());

        status = 200;
        // A connectivity-change broadcast triggers the resend. The wait ends once a second request
        // has arrived and the database is empty.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 2 && db.getAllEvent().isEmpty();
            }
        });
        Map<String, String> resent = received.get(1);
        assertEquals(id, resent.get("id"));
        // The resend keeps the original id and adds is_resend=1.
        assertEquals("1", resent.get("is_resend"));
        assertEquals("weather_to_launcher_dialog_show", resent.get("event_name"));
    }

    @Test
    public void refusedUserBlocksSensitiveEventOnly() {
        // commit() writes synchronously, so the refusal is in place before any event is sent.
        app.getSharedPreferences("lib_privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("user_refused_authorize_data_collection", true).commit();

        // The blocked event is refused at once. The purchase still goes out as an ltv_event, and
        // it must be the first request the collector sees.
        assertFalse(EcsEvent.getInstance().sendEvent(app, "report_night_show", Collections.<String, String>emptyMap()));
        EcsEvent.getInstance().logPurchase(app, false, new BigDecimal("1.5"), Currency.getInstance("USD"));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 1;
            }
        });
        assertEquals("ltv_event", received.get(0).get("event_name"));
        assertEquals("ltv_value>1.5", received.get(0).get("param"));
    }

    @Test
    public void deviceIdRefusedOnAndroid10WithPhoneStateGranted_imeiStaysEmpty() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // From Android 10 on, an ordinary app holding READ_PHONE_STATE is still refused the id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The refused id gives an empty string rather than an exception.
        assertEquals("", EventParamsUtil.getIMEI());
    }

    /**
     * Parameters built (as the resend pass builds them) while another thread keeps replacing the
     * user properties carry the whole set.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void userPropertiesReplacedWhileParamsAreBuiltAreSentWhole() throws Exception {
        // Reflection reaches the private manager and its createEventParams(Event), the builder the
        // resend pass uses.
        Field field = EcsEvent.class.getDeclaredField("ecsEventManager");
        field.setAccessible(true);
        final EcsEventManager manager = (EcsEventManager) field.get(EcsEvent.getInstance());
        Method build = EcsEventManager.class.getDeclaredMethod("createEventParams", Event.class);
        build.setAccessible(true);
        final Map<String, String> properties = new HashMap<>();
        for (int i = 0; i < 20; i++) {
            properties.put("p" + i, "v");
        }
        manager.setUserProperties(properties);
        // Keeps replacing the properties with the same 20 entries until interrupted, yielding each
        // round so that replacements interleave with the builds.
        Thread setter = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                manager.setUserProperties(properties);
                Thread.yield();
            }
        });
        setter.start();
        try {
            for (int i = 0; i < 2000; i++) {
                Map<String, String> params = (Map<String, String>) build.invoke(manager, new Event());
                // Properties are expected joined by "|", so every one of the 2000 builds must
                // split into exactly 20 parts; the pipe is escaped because split takes a regex.
                assertEquals(20, String.valueOf(params.get("properties")).split("\\|").length);
            }
        } finally {
            // Interrupting and joining in finally stops the setter thread even when an assertion
            // fails.
            setter.interrupt();
            setter.join();
        }
    }

    /**
     * Each round idles the main looper so that posted work runs before the check. An exception
     * from the condition becomes an AssertionError.
     */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Splits pairs on "&" and each pair at its first "=". Every pair must contain "=", and a
     * repeated key keeps its last value.
     */
    private static Map<String, String> decode(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
