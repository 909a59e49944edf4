package com.renrafen.lib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP requests. The global params and the request's params are sent as the URL-encoded query.
 * When the system property "lib.net.server" holds a base URL (e.g. http://127.0.0.1:8089), every
 * request goes to that server instead, with the same path and query and the original host as its
 * Host header.
 */
public class NetManager {
    private static final String TAG = "NetManager";
    private static final String SERVER_PROPERTY = "lib.net.server";
    /**
     * Applies to connecting and to each read on its own, so a slow body can take well over 15 s in
     * all.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static NetManager sInstance;

    /**
     * The cached pool has no bound: each async request gets a new thread when none is idle.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Volatile so worker threads see params set from another thread. Each request copies the map
     * before use.
     */
    private volatile Params mGlobalParams = Params.create();

    public interface FastCallback<T> {
        void onSuccess(Context context, T obj);

        void onFailed(Context context, int error, String msg);

        void onComplete(Context context);
    }

    private NetManager() {
    }

    public static synchronized NetManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetManager();
        }
        return sInstance;
    }

    /**
     * Params sent with every later request.
     */
    public void setGlobalParams(Params params) {
        // Null resets to no global params.
        mGlobalParams = params == null ? Params.create() : params;
    }

    /**
     * Blocks until the response is read; returns the body, or null on failure or a non-2xx status.
     */
    public String fastRequestString(Context context, String url, Method method, Map<String, String> headers,
                                    Params params) {
        try {
            return request(url, method, headers, params);
        } catch (IOException e) {
            Log.w(TAG, "fastRequestString: " + url + " " + e);
            return null;
        }
    }

    /**
     * Runs the request on a worker thread, which then calls onSuccess or onFailed, then onComplete.
     */
    public void fastRequestStringAsync(final Context context, final String url, final Method method,
                                       final Map<String, String> headers, final Params params,
                                       final FastCallback<String> callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result means failure, because request either returns a string or throws.
                String result = null;
                String error = null;
                try {
                    result = request(url, method, headers, params);
                } catch (IOException e) {
                    error = String.valueOf(e);
                    Log.w(TAG, "fastRequestStringAsync: " + url + " " + e);
                }
                // Without a callback the request still runs and its result is dropped.
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess(context, result);
                } else {
                    // The error code is always -1. msg is the exception text, such as
                    // "java.io.IOException: HTTP 404".
                    callback.onFailed(context, -1, error);
                }
                // All callbacks run on the worker thread, never on the main thread, so UI work
                // must be posted.
                callback.onComplete(context);
            }
        });
    }

    /**
     * Blocks until the response is read; returns its bytes (an image, ...), or null on failure or a
     * non-2xx status.
     */
    public byte[] fastRequestBytes(Context context, String url, Method method, Map<String, String> headers,
                                   Params params) {
        try {
            return requestBytes(url, method, headers, params);
        } catch (IOException e) {
            Log.w(TAG, "fastRequestBytes: " + url + " " + e);
            return null;
        }
    }

    private String request(String url, Method method, Map<String, String> headers, Params params)
            throws IOException {
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(requestBytes(url, method, headers, params), "UTF-8");
    }

    private byte[] requestBytes(String url, Method method, Map<String, String> headers, Params params)
            throws IOException {
        // A request param with the same key overrides the global one but keeps the global key's
        // position. e.g. global {a=1, b=2} plus params {a=9} gives ?a=9&b=2.
        Map<String, String> query = new LinkedHashMap<>(mGlobalParams.map);
        if (params != null) {
            query.putAll(params.map);
        }
        URL target = new URL(appendQuery(url, query));

        HttpURLConnection connection;
        // Read on every request, so setting or clearing the property takes effect at the next
        // call.
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            // The server is reached as an HTTP proxy: the request names the original URL, so it
            // keeps path and query, and its Host header is the original host.
            URL base = new URL(server);
            int port = base.getPort() != -1 ? base.getPort() : base.getDefaultPort();
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(base.getHost(), port));
            // getFile keeps path and query. A target port of -1 stays -1, which means the http
            // default port.
            URL plain = new URL("http", target.getHost(), target.getPort(), target.getFile());
            connection = (HttpURLConnection) plain.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) target.openConnection();
        }
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Any status outside 200-299 becomes an IOException, so callers see it like a network
            // error: null or onFailed.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The whole body is read into memory before it is returned.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs even when the status check throws.
            connection.disconnect();
        }
    }

    /**
     * Params with a null value are left out.
     */
    private static String appendQuery(String url, Map<String, String> query) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // Null keys are skipped as well as null values.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            builder.append(separator)
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }
}
