/*
 * Initializes the AppMonet bidder once per process with the banner listener disabled, taking the
 * app id from the argument or, when that is empty, from remote config.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.monet.bidder.AppMonet;
import com.monet.bidder.AppMonetConfiguration;

public class AppMonetUtils {
    private volatile boolean hasInit = false;

    private static AppMonetUtils sINSTANCE = new AppMonetUtils();

    private AppMonetUtils() {
    }

    public static AppMonetUtils getInstance() {
        return sINSTANCE;
    }

    /**
     * Synchronized, and hasInit is set only after AppMonet.init, so parallel callers init once and
     * a call that finds no app id anywhere can be retried later.
     */
    public synchronized void initAppMonet(Context context, String appId) {
        if (hasInit) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            appId = AdConfigManager.getInstance().getAppMonetAppId();
            if (TextUtils.isEmpty(appId)) {
                return;
            }
        }


        AppMonetConfiguration config = new AppMonetConfiguration.Builder()
                .applicationId(appId)
                .disableBannerListener(true)
                .build();
        AppMonet.init(context, config);
        hasInit = true;
    }
}
