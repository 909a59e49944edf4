/*
 * Builds analytics events into flat string maps and sends each as a GET request, keeping failed
 * ones in EventDatabase for later resending. On construction it sets device-level base parameters
 * as NetManager's global parameters, opens the database, listens for connectivity broadcasts and
 * makes an immediate resend pass. Each event gets an MD5 id from its name, time, uid and package,
 * and its arguments and the current user properties are flattened into key>value|key>value
 * strings. A successful send deletes the event's row by id, a failed one stores its parameter map,
 * and each connectivity broadcast replays the stored events when a network is present.
 */
package com.renrafen.lib.statistical.ecs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.net.Method;
import com.renrafen.lib.net.NetManager;
import com.renrafen.lib.net.NetUtil;
import com.renrafen.lib.net.Params;
import com.renrafen.lib.statistical.ecs.db.Event;
import com.renrafen.lib.statistical.ecs.db.EventDatabase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EcsEventManager {

    private final String TAG = EcsEventManager.class.getSimpleName();
    private final String ECS_SERVICE = "https://collector.example/e.php";

    private final String BASE_PARAM_KEY_IMEI = "imei";
    private final String BASE_PARAM_KEY_ANDROID_ID = "android_id";
    private final String BASE_PARAM_KEY_FTIME = "ftime";
    public static final String EVENT_PARAM_KEY_ID = "id";
    public static final String EVENT_PARAM_KEY_EVENT_NAME = "event_name";
    public static final String EVENT_PARAM_KEY_UID = "uid";
    public static final String EVENT_PARAM_KEY_TIMESTAMP = "t";
    private final String EVENT_PARAM_KEY_LOCAL_TIME = "local_time";
    private final String EVENT_PARAM_KEY_LOCAL_ZONE = "local_zone";
    private final String EVENT_PARAM_KEY_IS_RESEND = "is_resend";
    private final String EVENT_PARAM_KEY_PROPERTIES = "properties";
    public static final String EVENT_PARAM_KEY_PARAM = "param";
    private final String EVENT_PARAM_KEY_DEVICE_AD_ID = "device_ad_id";
    private final String EVENT_PARAM_KEY_FIREBASE_INSTANCE_ID = "firebase_instance_id";
    private final String EVENT_PARAM_KEY_FACEBOOK_DEEP_LINK = "deep_link";

    private Map<String, String> userProperties;

    private EventDatabase eventDatabase;

    EcsEventManager() {
        userProperties = new HashMap<>();
        // Base parameters are computed once here and attached globally, so this manager's requests
        // keep these IMEI, Android id and install-time values even if the cached ones change
        // later.
        Map<String, String> base = createBaseParams();
        NetManager.getInstance().setGlobalParams(Params.create(base));
        Context context = GlobalConfig.getInstance().getGlobalContext();
        // The database must be assigned before checkFailEvent runs, because its background task
        // reads it.
        eventDatabase = EventDatabase.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Each connectivity broadcast after this point starts another resend pass.
        context.registerReceiver(new NetWorkReceiver(), filter);
        checkFailEvent();
    }

    /**
     * 发送事件
     *
     * @param eventName 事件名
     */
    void sendEvent(String eventName) {
        Map<String, String> params = createEventParams(eventName);
        onSend(params);
    }

    /**
     * 发送事件
     *
     * @param eventName 事件名
     * @param args      事件参数
     */
    void sendEvent(String eventName, Map<String, String> args) {
        Map<String, String> params = createEventParams(eventName, args);
        onSend(params);
    }

    /**
     * The callbacks find the stored row through the id inside the map, so the same map both
     * describes the event and locates its database entry.
     */
    private void onSend(final Map<String, String> eventParams) {
        NetManager.getInstance().fastRequestStringAsync(
                null,
                ECS_SERVICE,
                Method.GET,
                null,
                Params.create(eventParams),
                new NetManager.FastCallback<String>() {
                    @Override
                    public void onSuccess(Context context, String obj) {
                        String eventId = eventParams.get(EVENT_PARAM_KEY_ID);
                        eventDatabase.deleteEvent(eventId);
                    }

                    @Override
                    public void onFailed(Context context, int error, String msg) {
                        // A failed request is stored with its full map; checkFailEvent later reads
                        // stored events back as Event objects and rebuilds their maps.
                        eventDatabase.addFailEvent(eventParams);
                    }

                    @Override
                    public void onComplete(Context context) {

                    }
                }
        );
    }

    /**
     * Replaces the contents of the existing map rather than the reference; it is synchronized with
     * createEventParams(Event), so an event is never built from a half-cleared set.
     */
    synchronized void setUserProperties(Map<String, String> userProperties) {
        this.userProperties.clear();
        this.userProperties.putAll(userProperties);
    }

    /**
     * 创建公共参数
     *
     * @return -
     */
    private Map<String, String> createBaseParams() {
        Map<String, String> baseParams = new HashMap<>();
        String imei = EventParamsUtil.getIMEI();
        String androidId = EventParamsUtil.getAndroidId();
        long ftime = EventParamsUtil.getFirstInstallTime();

        baseParams.put(BASE_PARAM_KEY_IMEI, imei);
        baseParams.put(BASE_PARAM_KEY_ANDROID_ID, androidId);
        baseParams.put(BASE_PARAM_KEY_FTIME, String.valueOf(ftime));
        return baseParams;
    }

    private Map<String, String> createEventParams(String eventName) {
        return createEventParams(eventName, null);
    }

    private Map<String, String> createEventParams(String eventName, Map<String, String> args) {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        // One millisecond timestamp feeds the t parameter, the id and, later, local_time.
        String t = String.valueOf(System.currentTimeMillis());

        String uid;
        try {
            // Any Throwable is caught, including a class missing at runtime; an empty result then
            // falls back to EventParamsUtil.getUID.
            uid = DeviceId.getDeviceId(context);
        } catch (Throwable e) {
            Log.e(TAG, "EcsEventManager:  未依赖 Device 库 " + e.getMessage());
            uid = "";
        }
        if (TextUtils.isEmpty(uid)) {
            uid = EventParamsUtil.getUID();
        }

        // With name open, uid abc and package p at time 1000, the string open1000abcp is hashed
        // and its MD5 becomes the id, so repeats of one event by the same uid in the same
        // millisecond share an id.
        String id = eventName + t + uid + context.getPackageName();
        id = textToMD5L32(id);

        String param = map2ParamsString(args);

        Event e = new Event();
        e.setId(id);
        e.setUid(uid);
        e.setEventTime(t);
        e.setEventName(eventName);
        e.setEventParams(param);

        return createEventParams(e);
    }

    /**
     * Shared by fresh sends and resends. It reads the ad id, Firebase instance id, deep link and
     * user properties at call time, so a resent event carries their current values rather than
     * those of its first attempt.
     */
    private synchronized Map<String, String> createEventParams(Event e) {
        Map<String, String> eventParams = new HashMap<>();
        String localTime = EventParamsUtil.getLocalTime(e.getEventTime());
        String localZone = EventParamsUtil.getLocalZone();
        String advertisingId = EventParamsUtil.getAdvertisingId();
        String firebaseInstanceId = EventParamsUtil.getFirebaseAppInstanceId();
        String facebookDeepLink = EventParamsUtil.getDeepLink();

        eventParams.put(EVENT_PARAM_KEY_ID, e.getId());
        eventParams.put(EVENT_PARAM_KEY_TIMESTAMP, e.getEventTime());
        eventParams.put(EVENT_PARAM_KEY_EVENT_NAME, e.getEventName());
        eventParams.put(EVENT_PARAM_KEY_UID, e.getUid());
        eventParams.put(EVENT_PARAM_KEY_IS_RESEND, e.getIsResend());
        eventParams.put(EVENT_PARAM_KEY_LOCAL_TIME, localTime);
        eventParams.put(EVENT_PARAM_KEY_LOCAL_ZONE, localZone);
        eventParams.put(EVENT_PARAM_KEY_DEVICE_AD_ID, advertisingId);
        eventParams.put(EVENT_PARAM_KEY_FIREBASE_INSTANCE_ID, firebaseInstanceId);
        eventParams.put(EVENT_PARAM_KEY_FACEBOOK_DEEP_LINK, facebookDeepLink);

        String param = e.getEventParams();
        // param and properties are left out when empty rather than sent as empty strings.
        if (!TextUtils.isEmpty(param)) {
            eventParams.put(EVENT_PARAM_KEY_PARAM, param);
        }

        String properties = map2ParamsString(userProperties);
        if (!TextUtils.isEmpty(properties)) {
            eventParams.put(EVENT_PARAM_KEY_PROPERTIES, properties);
        }
        return eventParams;
    }

    /**
     * 把 Map 转成 key>value|key>value 的字符串
     *
     * @param map Map
     * @return 字符串
     */
    private String map2ParamsString(Map<String, String> map) {
        // Entries are joined in the map's iteration order, which a HashMap does not fix, so
        // {a=1,b=2} may give a>1|b>2 or b>2|a>1; the trailing | is cut off at the end.
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> it : map.entrySet()) {
            builder.append(it.getKey());
            builder.append(">");
            builder.append(it.getValue());
            builder.append("|");
        }
        String temp = builder.toString();
        return temp.substring(0, temp.length() - 1);
    }

    /**
     * MD5 小写32位
     *
     * @param secret 源文本
     * @return MD5
     */
    private String textToMD5L32(final String secret) {
        // Empty input gives an empty string, and so does an unavailable MD5 algorithm.
        if (TextUtils.isEmpty(secret)) {
            return "";
        }
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(secret.getBytes());
            byte[] digest = md.digest();
            StringBuffer md5Result = new StringBuffer();
            for (byte b : digest) {
                // 二进制的高位是带符号的，需要把字节和255做一下与运算去掉符号
                int number = b & 0XFF;
                // Bytes below 16 get a leading 0 so that each byte yields exactly two hex digits,
                // giving 32 characters for the 16-byte digest; 0x0A becomes 0a, not a.
                if (number < 16) {
                    md5Result.append(0);
                }
                md5Result.append(Integer.toHexString(number));
            }
            resultString = md5Result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    private void checkFailEvent() {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        // Without a network no pass runs; the next connectivity broadcast tries again.
        if (!NetUtil.hasNetWork(context)) {
            return;
        }

        // A fresh single-thread executor is made for each pass; shutdown lets the one queued task
        // finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Event> list = eventDatabase.getAllEvent();
                if (list.isEmpty()) {
                    return;
                }

                Log.d(TAG, "checkFailEvent: " + list.size());
                for (Event e : list) {
                    // Each stored event is rebuilt and sent through onSend, so success deletes its
                    // row and failure goes back through addFailEvent.
                    Map<String, String> params = createEventParams(e);
                    onSend(params);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * 监听网络变化
     */
    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkFailEvent();
        }
    }
}
