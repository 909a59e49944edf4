/*
 * Checks the PubNative app and placement ids from the controller's configuration, initializes
 * PNLite, and starts one PubNativeBannerAd for each loadBannerAd call. A missing id ends the call
 * with an error on mAdListenerAdapter before any SDK work is done.
 */
package com.dorroto.sdk.amberadsdk.banner.pubnative;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

import net.pubnative.lite.sdk.PNLite;

public class PubNativeBannerController extends AmberBannerController {

    public PubNativeBannerController(int step, Context context, String amberAppId, Map<String, String> extraInfo, AmberBannerAdListener adListener, int loadMethod, ViewGroup adContainer, int bannerSize) {
        super(step, context, amberAppId, extraInfo, adListener, loadMethod, adContainer, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // A null or empty app id stops here, so PubNativeBannerAd is never created.
        if (TextUtils.isEmpty(mSdkAppId)) {
            AmberAdLog.w("pubnative appId is null");
            mAdListenerAdapter.onError("appId is null");
            return;
        }
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("pubnative placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        // PNLite is initialized on every load; the cast holds because an Android application
        // context is the Application instance.
        PNLite.initialize(mSdkAppId, (Application) context.getApplicationContext());
        PubNativeBannerAd bannerAd = new PubNativeBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId, mAdListenerAdapter, loadMethod, bannerSize,
                activityContext);
        // The ad reports back through mAdListenerAdapter, so this method keeps no reference to it.
        bannerAd.loadAd();
    }
}
