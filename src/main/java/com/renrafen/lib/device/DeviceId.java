package com.renrafen.lib.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

    /**
     * The device's Android ID; empty when it has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes empty so callers can compare or concatenate without a check.
        return id == null ? "" : id;
    }
}
