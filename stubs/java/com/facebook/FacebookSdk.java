// Stand-in for the Facebook SDK's FacebookSdk: it only keeps the application context it is
// initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * Gives null before sdkInitialize, where the real SDK throws instead.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
