package com.renrafen.lib.statistical.facebook;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.renrafen.lib.config.GlobalConfig;

/**
 * Facebook's side of the statistics: the deep link the app was opened with.
 */
public class FacebookEvent {
    private static FacebookEvent sInstance;

    private FacebookEvent() {
    }

    public static synchronized FacebookEvent getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookEvent();
        }
        return sInstance;
    }

    /**
     * The data URI of the intent that started one of the app's tasks; empty when the app was not
     * opened through a deep link.
     */
    public String getDeepLink() {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Tasks are checked in the order getAppTasks returns them, and the first whose base intent
        // carries data wins.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            Intent intent = task.getTaskInfo().baseIntent;
            if (intent != null && intent.getData() != null) {
                return intent.getDataString();
            }
        }
        // Empty rather than null, so callers can append or compare without a null check.
        return "";
    }
}
