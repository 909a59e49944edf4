/*
 * Initializes the PNLite SDK once per process, using the given app id or, when that is empty, the
 * one from remote config.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;

import net.pubnative.lite.sdk.PNLite;

public class PubNativeUtils {
    private volatile boolean hasInit = false;

    private static PubNativeUtils sINSTANCE = new PubNativeUtils();

    private PubNativeUtils() {
    }

    public static PubNativeUtils getInstance() {
        return sINSTANCE;
    }

    /**
     * Synchronized, with hasInit set only after PNLite.initialize, so a call that finds no id
     * anywhere leaves the SDK uninitialized for a later retry.
     */
    public synchronized void initPubNative(Context context, String appId) {
        if (hasInit) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            appId = AdConfigManager.getInstance().getPubNativeAppId();
            if (TextUtils.isEmpty(appId)) {
                return;
            }
        }

        // PNLite needs an Application, which is obtained by casting the application context.
        PNLite.initialize(appId, (Application) context.getApplicationContext());
        hasInit = true;
    }
}
