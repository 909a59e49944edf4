/*
 * Supplies device and time values for analytics events, caching each device value in the
 * device_info preferences so that it is looked up only until it is found. Each caching getter
 * first returns the stored value when it is non-empty; otherwise it asks the system, Play Services
 * or Firebase and stores what it gets. The advertising id and Firebase instance id arrive
 * asynchronously, so an uncached call returns an empty string and only later calls see the value.
 * init calls these getters ahead of time so that values are warm before EcsEventManager reads
 * them.
 */
package com.renrafen.lib.statistical.ecs;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EventParamsUtil {

    private static final String TAG = EventParamsUtil.class.getSimpleName();

    private static final String PREFERENCES_NAME = "device_info";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_FIREBASE_APP_INSTANCE_ID = "firebase_app_instance_id";
    private static final String KEY_UID = "uid";
    private static final String KEY_FIRST_INSTALL_TIME = "first_install_time";

    private static SharedPreferences getPreferences() {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 预先获取并缓存设备相关参数
     */
    static void init() {
        getAndroidId();
        getIMEI();
        getAdvertisingId();
        getFirstInstallTime();
        getFirebaseAppInstanceId();
    }

    static String getAndroidId() {
        String androidId = getPreferences().getString(KEY_ANDROID_ID, "");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        Context context = GlobalConfig.getInstance().getGlobalContext();
        if (context == null) {
            // With no global context the empty cached value is returned and nothing is stored.
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Whatever the system returns is stored, and an empty value counts as missing in the check
        // above on the next call.
        getPreferences().edit().putString(KEY_ANDROID_ID, androidId).apply();
        return androidId;
    }

    static String getIMEI() {
        String imei = getPreferences().getString(KEY_IMEI, "");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        Context context = GlobalConfig.getInstance().getGlobalContext();
        if (null == context) {
            return imei;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the runtime permission is checked first; without it the empty
            // value is returned uncached, so a later call after the grant tries again.
            int state = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (state != PackageManager.PERMISSION_GRANTED) { // 没有获取到 READ_PHONE_STATE 权限
                return imei;
            }
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android 10 on, ordinary apps are refused the device id even with the permission.
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // Returning here leaves nothing cached, so every call repeats the lookup.
            return imei;
        }
        getPreferences().edit().putString(KEY_IMEI, imei).apply();
        return imei;
    }

    static String getAdvertisingId() {
        String adId = getPreferences().getString(KEY_ADVERTISING_ID, "");
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        // The Play Services lookup blocks, so it runs on a one-off background thread. This call
        // returns the current empty value at once, and the fetched id is only stored for later
        // calls.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info;
                    info = AdvertisingIdClient.getAdvertisingIdInfo(
                            GlobalConfig.getInstance().getGlobalContext().getApplicationContext()
                    );
                    if (null != info && !TextUtils.isEmpty(info.getId())) {
                        getPreferences().edit().putString(KEY_ADVERTISING_ID, info.getId()).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();

        return adId;
    }

    static String getFirebaseAppInstanceId() {
        String appInstanceId = getPreferences().getString(KEY_FIREBASE_APP_INSTANCE_ID, "");
        if (!TextUtils.isEmpty(appInstanceId)) {
            return appInstanceId;
        }

        try {
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(GlobalConfig.getInstance().getGlobalContext());
            // The instance id is written only when the Firebase task succeeds; otherwise the cache
            // stays empty and the next call asks again.
            mFirebaseAnalytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String instanceId) {
                    getPreferences().edit().putString(KEY_FIREBASE_APP_INSTANCE_ID, instanceId).apply();
                }
            });
        } catch (Throwable e) {
            // Throwable rather than Exception, so that a Firebase library missing at runtime is
            // logged instead of crashing.
            Log.e(TAG, "未依赖 firebase " + e.getMessage());
        }

        return appInstanceId;
    }

    /**
     * 获取唯一标识
     *
     * @return -
     */
    static String getUID() {
        // Fallback order is the cached uid, then IMEI, Android id and advertising id. The first
        // non-empty one is stored under uid and stays the uid even if an earlier source becomes
        // available later. If all are empty, nothing is stored and an empty string is returned.
        String uid = getPreferences().getString(KEY_UID, "");
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }

        uid = getIMEI();
        if (!TextUtils.isEmpty(uid)) {
            getPreferences().edit().putString(KEY_UID, uid).apply();
            return uid;
        }

        uid = getAndroidId();
        if (!TextUtils.isEmpty(uid)) {
            getPreferences().edit().putString(KEY_UID, uid).apply();
            return uid;
        }

        uid = getAdvertisingId();
        if (!TextUtils.isEmpty(uid)) {
            getPreferences().edit().putString(KEY_UID, uid).apply();
            return uid;
        }

        return "";
    }

    /**
     * 获取应用第一次安装时间
     *
     * @return -
     */
    static long getFirstInstallTime() {
        // -1 marks a missing stored value; on NameNotFoundException -1 is returned and nothing is
        // stored.
        long firstInstallTime = getPreferences().getLong(KEY_FIRST_INSTALL_TIME, -1);
        if (firstInstallTime != -1) {
            return firstInstallTime;
        }
        Context context = GlobalConfig.getInstance().getGlobalContext();
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            getPreferences().edit().putLong(KEY_FIRST_INSTALL_TIME, firstInstallTime).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return firstInstallTime;
    }

    /**
     * 获取当前手机本地时间
     * 格式为 yyyyMMdd HH:mm:ss
     *
     * @return local time
     */
    static String getLocalTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
        return sdf.format(new Date());
    }

    static String getLocalTime(String eventTime) {
        long time;
        try {
            // A non-numeric event time falls back to the current time rather than failing.
            time = Long.parseLong(eventTime);
        } catch (NumberFormatException e) {
            time = System.currentTimeMillis();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
        return sdf.format(new Date(time));
    }

    /**
     * 获取时区
     *
     * @return ZONE
     */
    static String getLocalZone() {
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Offset in hours, daylight saving included, as a float string: UTC gives 0.0, and a +5:30
        // zone gives 19800000 ms and so 5.5.
        float diff = offset / (60 * 60 * 1000.0f);
        return String.valueOf(diff);
    }

    static String getDeepLink() {
        String deepLink;
        try {
            deepLink = FacebookEvent.getInstance().getDeepLink();

            // Keeps only what follows the fixed prefix and its question mark, and a link without
            // that prefix yields an empty string. A null link makes matcher throw, which the catch
            // turns into an empty result.
            String pattern = "analysis://authority\\?(.*)";
            Pattern reg = Pattern.compile(pattern);
            Matcher matcher = reg.matcher(deepLink);
            if (matcher.find()) {
                deepLink = matcher.group(1);
            } else {
                deepLink = "";
            }
        } catch (Throwable e) {
            Log.e(TAG, "未正确依赖 statistical_facebook " + e.getMessage());
            return "";
        }

        try {
            // The extracted part is URL-encoded so that it fits inside a single request parameter;
            // a=1&b=2 becomes a%3D1%26b%3D2.
            deepLink = URLEncoder.encode(deepLink, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return deepLink;
    }
}
