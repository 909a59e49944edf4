package com.renrafen.lib.config;

import android.content.Context;

/**
 * Holds the application context for the libraries; init is called once when the program starts.
 */
public class GlobalConfig {
    private static GlobalConfig sInstance;

    private Context mGlobalContext;

    private GlobalConfig() {
    }

    public static synchronized GlobalConfig getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalConfig();
        }
        return sInstance;
    }

    /**
     * Falls back to the given context when it has no application context. Until init runs,
     * getGlobalContext returns null.
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        mGlobalContext = appContext != null ? appContext : context;
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }
}
