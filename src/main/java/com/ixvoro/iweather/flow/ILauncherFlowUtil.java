/*
 * Points users of this app to a launcher package through a one-time dialog and an ad-style view,
 * each gated by a counter in a private SharedPreferences file. The dialog appears only on the
 * second call to showILauncherFlowDialog, and only when the launcher isn't installed.
 * getILauncherAdView builds its view on the first and third calls only. Both paths report show and
 * click events to the statistics manager, and clicks hand the package plus a source tag to the
 * download manager.
 */
package com.ixvoro.iweather.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.tools.ToolUtils;
import com.ixvoro.iweather.R;

import java.util.HashMap;

public class ILauncherFlowUtil {

    /**
     * The target package name, the preference file name, and the keys of the two counters kept in
     * that file.
     */
    private static String ILAUNCHER_PACKAGE_NAME = "com.ixvoro.ilauncher";
    private static String SP_NAME = "ilauncher_flow";
    private static String KEY_OPEN_COUNT = "open_count";
    private static String KEY_SHOW_AD_COUNT = "show_ad_count";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // Counts the opens; true only on the second one.
    private static boolean isShowILauncherFlowDialog(Context context) {
        long openCount = getSharedPreferences(context).getLong(KEY_OPEN_COUNT, 0);
        // The count is written before the result is returned, so every call advances it; for
        // example, a stored 1 becomes 2 and the method returns true.
        getSharedPreferences(context).edit().putLong(KEY_OPEN_COUNT, openCount + 1).apply();
        return openCount + 1 == 2;
    }

    private static void addShowILacunerAdCount(Context context) {
        if (context == null) {
            return;
        }
        long count = getSharedPreferences(context).getLong(KEY_SHOW_AD_COUNT, 0);
        getSharedPreferences(context).edit().putLong(KEY_SHOW_AD_COUNT, count + 1).apply();
    }

    private static long getShowILauncherAdCount(Context context) {
        return getSharedPreferences(context).getLong(KEY_SHOW_AD_COUNT, 0);
    }

    private static boolean isAppInstalled(Context context) {
        // NameNotFoundException signals that the package is absent; it is caught and logged, and
        // false is returned.
        PackageManager pkManager = context.getPackageManager();
        boolean installed = false;
        try {
            if (pkManager.getApplicationInfo(ILAUNCHER_PACKAGE_NAME, 0) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * Returns true when this app's firstInstallTime is earlier than the launcher's; equal times
     * give false, and a failed lookup, such as the launcher not being installed, gives true.
     */
    public static boolean isFirstInstall(Context context) {
        PackageManager pkManager = context.getPackageManager();
        long firstInstallTime = 0;
        long currentFirstInstallTime = 0;
        try {
            firstInstallTime = pkManager.getPackageInfo(ILAUNCHER_PACKAGE_NAME,0).firstInstallTime;
            currentFirstInstallTime = pkManager.getPackageInfo(context.getPackageName(),0).firstInstallTime;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        return currentFirstInstallTime < firstInstallTime;
    }

    public static void showILauncherFlowDialog(Context context) {
        if (context == null) {
            return;
        }
        if (!isShowILauncherFlowDialog(context)) {
            return;
        }

        // This check runs after the counter has advanced, so an installed launcher still uses up
        // the single second-open chance.
        if (isAppInstalled(context)) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ilauncher_flow_dialog, null);
        // Not cancelable, so only the two buttons dismiss it.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setView(view)
                .setCancelable(false)
                .create();
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            goGP(context, "dialog");
            StatisticalManager.getInstance().sendAllEvent(context, "weather_to_launcher_dialog_btnok_click");
            alertDialog.dismiss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        alertDialog.show();

        // The width is the screen width minus dp16 on each side, so a 1080 px screen with dp16 of
        // 48 gives 984 px; the height wraps the content.
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            int dp16 = ToolUtils.dp2px(context, 16);
            attributes.width = Resources.getSystem().getDisplayMetrics().widthPixels - dp16 * 2;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        StatisticalManager.getInstance().sendAllEvent(context, "weather_to_launcher_dialog_show");
    }

    public static View getILauncherAdView(Context context) {
        if (context == null) {
            return null;
        }

        // showCount is read before this call's increment, so only counts 0 and 2 build a view, and
        // show_times reports 1 or 3.
        long showCount = getShowILauncherAdCount(context);
        addShowILacunerAdCount(context);
        if (showCount != 0 && showCount != 2) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("show_times", "" + (showCount + 1));
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ad_ilauncher_flow, null);
        // The photo and the call-to-action both send the same click event with the same show_times
        // map.
        view.findViewById(R.id.adPhoto).setOnClickListener(v -> {
            goGP(context, "native_ad");
            StatisticalManager.getInstance().sendAllEvent(context, "weather_to_launcher_ad_click", map);
        });
        view.findViewById(R.id.adCta).setOnClickListener(v -> {
            goGP(context, "native_ad");
            StatisticalManager.getInstance().sendAllEvent(context, "weather_to_launcher_ad_click", map);
        });
        StatisticalManager.getInstance().sendAllEvent(context, "weather_to_launcher_ad_show", map);
        return view;
    }

    /**
     * The from tag, either "dialog" or "native_ad", tells the download manager which entry point
     * led to the request.
     */
    private static void goGP(Context context, String from) {
        DownloadAppManager.getInstance()
                .downloadApp(context,
                        ILAUNCHER_PACKAGE_NAME, from);
    }
}
