package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;

/**
 * Network check of the ad SDK; it answers as the shared library's NetUtil does.
 */
public class NetUtil {

    /**
     * The context is passed on as given; nothing is checked here.
     */
    public static boolean hasNetWork(Context context) {
        return com.renrafen.lib.net.NetUtil.hasNetWork(context);
    }
}
