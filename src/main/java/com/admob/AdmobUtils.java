package com.admob;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads ad network identifiers out of the JSON config string handed to a mediation adapter; every
 * getter returns null rather than throwing when the value is absent.
 */
public class AdmobUtils {

    private static final String TAG = AdmobUtils.class.getSimpleName();

    private static final String APP_ID_KEY = "adAppId";
    private static final String UNIT_ID_KEY = "adUnitId";

    /**
     * @param extraStr The json string that adapter config.
     * @return The app_id that config at admob add mob sites. Set it in the json string.
     */
    public static String getAppId(String extraStr) {
        return getParameter(extraStr, APP_ID_KEY);
    }

    /**
     * @param extraStr The json string that adapter config.
     * @return The unit_id that config at admob add mob sites. Set it in the json string.
     */
    public static String getUnitId(String extraStr) {
        return getParameter(extraStr, UNIT_ID_KEY);
    }

    /**
     * Returns null for an empty input or key, invalid JSON, a missing key or an empty value.
     * JSONObject.getString throws on a missing key, so that case is logged rather than returned.
     */
    private static String getParameter(String extraStr, String key) {
        String result = null;
        if (!TextUtils.isEmpty(extraStr) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject(extraStr);
                String value = jsonObject.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    result = value;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Bundle variant of the lookup; returns null when the bundle is null, the key is absent or the
     * value is empty.
     */
    private static String getParameter(Bundle serverParameters, String key) {
        String result = null;
        if (serverParameters != null && serverParameters.containsKey(key)) {
            String value = serverParameters.getString(key);
            if (!TextUtils.isEmpty(value)) {
                result = value;
            }
        }
        return result;
    }
}
