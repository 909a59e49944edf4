package com.renrafen.lib.statistical.privacy;

import android.content.Context;

/**
 * The user's choice about data collection, kept in the "lib_privacy" preferences; until the user
 * refuses, collection is allowed.
 */
public class PrivacyManager {
    private static final String PREFERENCES_NAME = "lib_privacy";
    private static final String KEY_USER_REFUSED = "user_refused_authorize_data_collection";

    private static PrivacyManager sInstance;

    private PrivacyManager() {
    }

    public static synchronized PrivacyManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrivacyManager();
        }
        return sInstance;
    }

    public boolean isUserRefusedAuthorizeDataCollection(Context context) {
        // A missing key reads as false, so on a fresh install the user counts as not having
        // refused.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_USER_REFUSED, false);
    }

    /**
     * A sensitive event may be sent only while the user has not refused data collection.
     */
    public boolean canSendEvent(Context context, boolean eventSensitive) {
        // Non-sensitive events pass without reading preferences; the preference is read only for
        // sensitive ones.
        return !eventSensitive || !isUserRefusedAuthorizeDataCollection(context);
    }
}
