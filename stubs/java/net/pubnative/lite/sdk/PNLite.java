// Stand-in for PubNative HyBid (PNLite): keeps the app token and application it is initialised with.
package net.pubnative.lite.sdk;

import android.app.Application;

public class PNLite {
    private static String appToken;
    private static Application application;

    private PNLite() {
    }

    public static void initialize(String appToken, Application application) {
        PNLite.appToken = appToken;
        PNLite.application = application;
    }
}
