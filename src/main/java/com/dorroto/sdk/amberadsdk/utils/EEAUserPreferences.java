/*
 * Stores a three-state EEA-user flag in a private SharedPreferences file.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;

class EEAUserPreferences {
    // SharedPreferences Info
    private static final String SP_NAME = "_ads_lib_eea_user_preference";
    private static final String IS_EEA_USER = "_is_eea_user";
    /**
     * Returned when nothing has been stored, so 0 means the flag was never set; the other two
     * values mark a known answer.
     */
    static final int IS_EEA_USER_VALUE_UNSET = 0;
    static final int IS_EEA_USER_VALUE_TRUE = 1;
    static final int IS_EEA_USER_VALUE_FALSE = 2;


    /**
     * apply updates the in-memory value at once and writes to disk in the background; any int is
     * stored as given, with no check against the three constants.
     */
    public static void setIsEEAUser(Context context, int isEeaUser) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(IS_EEA_USER, isEeaUser)
                .apply();
    }

    public static int getIsEEAUser(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(IS_EEA_USER, IS_EEA_USER_VALUE_UNSET);
    }

    /**
     * private ctor
     */
    private EEAUserPreferences() {
    }
}
