/*
 * Reads two system states: whether the keyguard restricts input, and whether the device is
 * interactive.
 */
package com.ixvoro.iweather.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenUtils {

    public static boolean isScreenLock(Context context) {
        KeyguardManager manager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // If the keyguard service is missing, the screen is treated as unlocked.
        if (manager == null) {
            return false;
        }
        // Returns true while the keyguard is showing and restricting input.
        return manager.inKeyguardRestrictedInputMode();
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager pw = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // If the power service is missing, the screen is treated as off.
        if (pw == null) {
            return false;
        }
        // isInteractive reports whether the device is ready for user interaction, which normally
        // means the screen is on.
        return pw.isInteractive();
    }
}
