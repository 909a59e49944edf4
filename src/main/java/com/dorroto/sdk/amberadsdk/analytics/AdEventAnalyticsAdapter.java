package com.dorroto.sdk.amberadsdk.analytics;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the events of one ad (request, fill, impression, click, error, reward) through
 * StatisticalManager, each tagged with the ad's unit, network and step.
 */
public class AdEventAnalyticsAdapter {
    private final Context context;
    private final Map<String, String> params = new HashMap<>();

    public AdEventAnalyticsAdapter(Context context, String amberAppId, String amberAdUnitId,
                                   int platform, String sdkPlacementId, int step, int loadMethod) {
        // Only the application context is kept, so an adapter that lives as long as its ad holds
        // no Activity.
        this.context = context.getApplicationContext();
        // String.valueOf turns a null id into the text "null", so every key is always present in
        // every event.
        params.put("app_id", String.valueOf(amberAppId));
        params.put("unit_id", String.valueOf(amberAdUnitId));
        params.put("platform", AmberAdSdkImpl.getPlatformName(platform));
        params.put("placement_id", String.valueOf(sdkPlacementId));
        params.put("step", String.valueOf(step));
        params.put("load_method", String.valueOf(loadMethod));
    }

    public void sendAdRequest() {
        send("ad_request", null, null);
    }

    /**
     * @param delivered false when this network has loaded an ad, true when the ad is handed to the
     *                  caller.
     */
    public void sendAdFill(boolean delivered) {
        send("ad_fill", "delivered", String.valueOf(delivered));
    }

    public void sendAdImpression() {
        send("ad_impression", null, null);
    }

    public void sendAdClick() {
        send("ad_click", null, null);
    }

    public void sendAdError(String error) {
        send("ad_error", "error", error);
    }

    public void sendTimeoutAdError(String error) {
        send("ad_timeout", "error", error);
    }

    public void sendAdRewarded() {
        send("ad_rewarded", null, null);
    }

    private void send(String event, String key, String value) {
        // A fresh copy for each event, so the extra key never reaches the shared params that later
        // events reuse.
        Map<String, String> map = new HashMap<>(params);
        if (key != null) {
            // A null value is sent as the text "null" rather than being left out.
            map.put(key, String.valueOf(value));
        }
        StatisticalManager.getInstance().sendAllEvent(context, event, map);
    }
}
