/*
 * Runs a once-a-minute check on a dedicated background thread that refreshes auto-located cities
 * and stale city weather. startCheckWeather queues the first check, each handled check queues the
 * next, and stopCheckWeather breaks the chain by removing the pending message. Start and stop act
 * only in the main process. ProcessUtil finds the current process by matching its pid against
 * ActivityManager's running-process list, and can also read the process's oom_adj value.
 */
package com.renrafen.lib.weatherdata.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdateHandler extends Handler {
    private static final String TAG = "AutoUpdateService";
    /**
     * The thread is started in the static block before the handler is built, so getLooper() has a
     * looper to return.
     */
    private static final HandlerThread sHandlerThread = new HandlerThread("lib-weather-data-update");
    private static final UpdateHandler sUpdateHandler;

    static {
        sHandlerThread.start();
        sUpdateHandler = new UpdateHandler();
    }

    public static UpdateHandler getInstance() {
        return sUpdateHandler;
    }

    private final int MSG_CHECK = 1000;
    /**
     * One minute, in milliseconds, measured from the start of one check to the start of the next.
     */
    private static final long CHECK_TIME = 60 * 1000;

    private UpdateHandler() {
        super(sHandlerThread.getLooper());
    }

    synchronized void startCheckWeather() {
        if (!ProcessUtil.isMainProcess(SDKContext.getContext())) {
            return;
        }
        // Removing any queued check first keeps a repeated start from running two loops side by
        // side.
        removeMessages(MSG_CHECK);
        sendEmptyMessage(MSG_CHECK);
    }

    synchronized void stopCheckWeather() {
        if (!ProcessUtil.isMainProcess(SDKContext.getContext())) {
            return;
        }
        removeMessages(MSG_CHECK);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The base class does nothing with the message, and any other what value is ignored.
        if (msg == null || msg.what != MSG_CHECK) {
            return;
        }

        long nowTime = System.currentTimeMillis();
        handleTimeTicker(SDKContext.getContext());
        // The time the check took is subtracted so checks stay about a minute apart. For example,
        // a 5 s check queues the next after 55 s, and a check longer than 60 s queues it at once
        // because of the max with 0.
        sendEmptyMessageDelayed(MSG_CHECK, Math.max(0, CHECK_TIME - (System.currentTimeMillis() - nowTime)));
    }

    private void handleTimeTicker(Context context) {
        // While the SDK is not working the loop keeps ticking but skips the checks.
        if (!SDKContext.getInstance().isWorking()) {
            return;
        }
        // Both intervals come from the SDK config and are compared against elapsed milliseconds.
        checkLocationUpdate(context, SDKContext.getInstance().getSDKConfig().getAutoLocationConfig(context));
        checkWeatherUpdate(context, SDKContext.getInstance().getSDKConfig().getAutoUpdateWeatherConfig(context));
    }

    private void checkLocationUpdate(Context context, long updateTime) {
        Log.d(TAG, "checkLocationUpdate");
        List<CityWeather> cityWeathers = SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync();
        for (CityWeather weather : cityWeathers) {
            if (weather.cityData == null) {
                continue;
            }
            if (!weather.isAutoLocationCity()) {
                continue;
            }

            // Each auto-location city whose data is older than the interval triggers its own call,
            // and that call updates the location city, not this particular entry.
            if (System.currentTimeMillis() - weather.cityData.lastUpdateTimeMills > updateTime) {
                Log.d(TAG, "update location ");
                SDKContext.getInstance().getCityWeatherManager().updateLocationCityWeatherSync(false);
            }
        }
    }

    private void checkWeatherUpdate(Context context, long updateTime) {
        Log.d(TAG, "checkWeatherUpdate");
        List<CityWeather> weathers = SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync();
        Log.d(TAG, "weathers:" + (weathers == null ? "null" : weathers.size()));
        for (int i = 0; weathers != null && i < weathers.size(); i++) {
            CityWeather weather = weathers.get(i);
            // Cities that do not need weather, or have no position yet, are skipped entirely.
            if (!weather.needWeather || weather.cityData == null
                    || weather.cityData.lat == 0 && weather.cityData.lng == 0) {
                continue;
            }

            // Weather is fetched when there is none yet or when it is older than the configured
            // interval, tagged with the "auto" source.
            if (weather.weatherData == null || System.currentTimeMillis() - weather.weatherData.updateTime > updateTime) {
                Log.d(TAG, "update weather " + i);
                SDKContext.getInstance().getCityWeatherManager().updateCityWeatherSync((weathers.get(i)), false, true, "auto");
            }
        }
    }

    static class ProcessUtil {
        /**
         * An empty or null process name counts as the main process. Otherwise any name holding a
         * colon counts as a secondary process.
         */
        static boolean isMainProcess(Context context) {
            String processName = getCurProcessName(context);
            if (TextUtils.isEmpty(processName)) {
                return true;
            }
            return !processName.contains(":");
        }

        /**
         * Example: for "app:remote" the match gives group 0 "app:remote" and group 1 "remote", so
         * a name of "remote" returns true. A name with no colon returns false, and an unknown
         * process name returns true.
         */
        static boolean isOtherProcess(Context context, String name) {
            String processName = getCurProcessName(context);
            if (TextUtils.isEmpty(processName)) {
                return true;
            }
            if (processName.contains(":")) {
                Pattern pattern = Pattern.compile("[^:]+:([^:]+)");
                Matcher matcher = pattern.matcher(processName);
                // A colon name with no match, such as one starting with ":", is accepted only when
                // the requested name is empty.
                if (!matcher.find()) {
                    return TextUtils.isEmpty(name);
                } else {
                    for (int i = 0; i <= matcher.groupCount();i ++) {
                        if (TextUtils.equals(matcher.group(i), name)) {
                            return true;
                        }
                    }
                }

            }
            return false;
        }

        /**
         * Returns "" when the service or the process list is unavailable, and null when no entry
         * has this pid or a lookup throws. Callers test both with TextUtils.isEmpty.
         */
        static String getCurProcessName(Context context) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager == null) {
                    return "";
                }
                List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
                if (processInfos == null || processInfos.size() == 0) {
                    return "";
                }
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs cat on /proc/<pid>/oom_adj and joins stderr and then stdout into one string.
         * Returns Integer.MAX_VALUE when that string is empty or is not a plain integer, for
         * example when error text was captured.
         */
        static int getOomAdj() {
            String output = null;
            BufferedReader err = null;
            BufferedReader in = null;
            try {
                Process p = Runtime.getRuntime().exec("cat /proc/"+ android.os.Process.myPid() +"/oom_adj");
                StringBuilder sb = new StringBuilder();
                err =new BufferedReader(
                        new InputStreamReader(p.getErrorStream())
                );
                in =new BufferedReader(
                        new InputStreamReader(p.getInputStream())
                );
                String line;
                // Reading stops at end of stream or at a line equal to the literal "null".
                while((line= err.readLine())!=null && !line.equals("null")){
                    sb.append(line ).append("\n");
                }
                while((line= in.readLine())!=null && !line.equals("null")){
                    sb.append(line).append("\n");
                }
                output = sb.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (err != null) {
                    try {
                        err.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (TextUtils.isEmpty(output)) {
                return Integer.MAX_VALUE;
            }
            try {
                return Integer.parseInt(output);
            } catch (Exception e) {
                e.printStackTrace();
                return Integer.MAX_VALUE;
            }
        }
    }
}
