package com.dorroto.sdk.amberadsdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.data.FlowMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the house ("flow") ads.
 */
public class FlowAdUtils {

    /**
     * A house ad fetches its images, so it needs a connected network.
     */
    public static boolean checkNetworkCanUse(Context context) {
        // Only connectivity is checked, not whether the image hosts can be reached.
        return NetUtil.hasNetWork(context);
    }

    /**
     * The texts of the house ad, or null when it has none or they are not valid JSON.
     */
    public static FlowMsg parseFlowMsgFromFlowAdData(FlowAdData flowAdData) {
        // A null ad and an ad with an empty message both give null.
        if (flowAdData == null || TextUtils.isEmpty(flowAdData.getMsg())) {
            return null;
        }
        try {
            JSONObject msg = new JSONObject(flowAdData.getMsg());
            // optString returns "" for a missing key, so valid JSON without these keys still gives
            // a FlowMsg, with empty texts.
            return new FlowMsg(msg.optString("title"), msg.optString("desc"), msg.optString("cta"));
        } catch (JSONException e) {
            AmberAdLog.w("flow msg is not valid: " + e);
            return null;
        }
    }

    /**
     * Opens the link of a clicked ad.
     */
    public static void openJumpLink(Context context, String jumpLink) {
        if (TextUtils.isEmpty(jumpLink)) {
            return;
        }
        // Uri.parse does not validate the link. A link that no app can open ends up in the catch
        // below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpLink));
        // Required because the context may not be an Activity. Starting an activity from any other
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AmberAdLog.w("no app opens " + jumpLink);
        }
    }
}
