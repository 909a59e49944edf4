package com.ixvoro.iweather.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Posts the due brief report notification when the user unlocks the screen.
 */
public class ScreenUnlockReceiver extends BroadcastReceiver {

    /**
     * Registers on the application context so the receiver outlives the caller. Each call
     * registers another receiver, so after two calls doNotificationForUnlock runs twice per event.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.getApplicationContext().registerReceiver(new ScreenUnlockReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a keyguard no USER_PRESENT is sent, so turning the screen on is the unlock.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) || !ScreenUtils.isScreenLock(context)) {
            ReportNotificationHelper.getInstance().doNotificationForUnlock(context);
        }
    }
}
