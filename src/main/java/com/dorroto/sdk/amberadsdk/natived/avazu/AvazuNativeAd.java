/*
 * Loads one native ad over HTTP and turns the JSON answer into the ad's parts through the
 * AmberNativeAdImpl setters. loadAd reports the request and then sends an async GET. Each outcome
 * (success, bad JSON or network failure) goes through answer, which posts to the main thread and
 * checks the shared hasCallback flag, so the listener hears at most one load result. The stored
 * click URL is used when a click view is tapped.
 */
package com.dorroto.sdk.amberadsdk.natived.avazu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.FlowAdUtils;
import com.renrafen.lib.net.Method;
import com.renrafen.lib.net.NetManager;
import com.renrafen.lib.net.Params;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A native ad asked from the Avazu ad service for the placement; the answer is one ad as JSON
 * (title, desc, cta, icon, image, click), and a click opens its click URL.
 */
public class AvazuNativeAd extends AmberNativeAdImpl {
    private static final String AD_URL = "http://avazu.example/native";

    /**
     * Bound to the main looper, so answer calls the listener on the main thread whatever thread
     * the network callback runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from the answer's "click" key; optString gives an empty string when the key is missing.
     */
    private String clickUrl;

    public AvazuNativeAd(int step, Context context, String amberAppId, String amberAdUnitId, String sdkAppId,
                         String sdkPlacementId, AmberViewBinder viewBinder, AmberNativeEventListener listener,
                         int loadMethod, WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, viewBinder, listener, loadMethod,
                activityContext);
        initAd();
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
        // The request event goes out before the network call, so a listener always sees the
        // request before any result.
        mAdListener.onNativeAdRequest(this);
        Params params = Params.create().set("app_id", mSdkAppId).set("placement_id", mSdkPlacementId);
        NetManager.getInstance().fastRequestStringAsync(context, AD_URL, Method.GET, null, params,
                new NetManager.FastCallback<String>() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        String error;
                        try {
                            JSONObject ad = new JSONObject(result);
                            // Only the title decides fill. An answer such as {"desc":"x"} still
                            // has its parts set, with "" for missing keys, but is reported as "no
                            // fill".
                            error = ad.has("title") ? null : "no fill";
                            setTitle(ad.optString("title"));
                            setDescription(ad.optString("desc"));
                            setCallToAction(ad.optString("cta"));
                            setIconImageUrl(ad.optString("icon"));
                            setMainImageUrl(ad.optString("image"));
                            clickUrl = ad.optString("click");
                        } catch (JSONException e) {
                            // Malformed JSON leaves the parts as they were and reports the parser
                            // message.
                            error = "invalid answer: " + e.getMessage();
                        }
                        answer(error);
                    }

                    @Override
                    public void onFailed(Context context, int code, String msg) {
                        answer("request failed: " + msg);
                    }

                    @Override
                    public void onComplete(Context context) {
                    }
                });
    }

    /**
     * Reports the load, or the error when one is given, on the main thread.
     */
    private void answer(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both network callbacks can reach here; only the first posted answer is reported,
                // and later ones return.
                if (hasCallback) {
                    return;
                }
                hasCallback = true;
                if (error == null) {
                    mAdListener.onNativeAdLoaded(AvazuNativeAd.this);
                } else {
                    // Logs the error, records it in analytics, then tells the listener, in that
                    // order.
                    AmberAdLog.w("avazu native " + error);
                    analyticsAdapter.sendAdError(error);
                    mAdListener.onNativeAdFailed(error);
                }
            }
        });
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_AVAZU;
    }

    @Override
    protected void onAdClicked() {
        // Opens the link before super notifies the listener of the click.
        FlowAdUtils.openJumpLink(context, clickUrl);
        super.onAdClicked();
    }
}
