// Stand-in for AppMonet (AppMonet): keeps the configuration it is initialised with.
package com.monet.bidder;

import android.content.Context;

public class AppMonet {
    private static AppMonetConfiguration configuration;

    private AppMonet() {
    }

    public static void init(Context context, AppMonetConfiguration configuration) {
        AppMonet.configuration = configuration;
    }
}
