/*
 * Asks the package manager whether an app with the given package name is installed on this device.
 */
package com.ixvoro.iweather.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean isAppInstalled(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 requests no extra metadata. An unknown package throws NameNotFoundException,
            // which is logged and falls through to false.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
