/*
 * Decides once whether the user counts as an EEA user and caches the answer in EEAUserPreferences,
 * so every later call returns the stored value without checking the country again, even if the SIM
 * changes.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether the user is in the European Economic Area; the answer is kept in
 * EEAUserPreferences once found.
 */
public class EEAUserChecker {
    private static final List<String> EEA_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy",
            "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "is", "ie", "it", "lv", "li", "lt", "lu",
            "mt", "nl", "no", "pl", "pt", "ro", "sk", "si", "es", "se");

    public static boolean isEEAUser(Context context) {
        int stored = EEAUserPreferences.getIsEEAUser(context);
        // Any stored value other than unset ends the lookup.
        if (stored != EEAUserPreferences.IS_EEA_USER_VALUE_UNSET) {
            return stored == EEAUserPreferences.IS_EEA_USER_VALUE_TRUE;
        }
        // The SIM country decides; without a SIM the locale's country is used.
        String country = null;
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Lowered with Locale.US so that the locale's upper-case code, such as "DE", matches "de"
        // whatever the device language. An empty country matches nothing and is stored as false.
        boolean isEEAUser = country != null && EEA_COUNTRIES.contains(country.toLowerCase(Locale.US));
        EEAUserPreferences.setIsEEAUser(context, isEEAUser
                ? EEAUserPreferences.IS_EEA_USER_VALUE_TRUE : EEAUserPreferences.IS_EEA_USER_VALUE_FALSE);
        return isEEAUser;
    }
}
