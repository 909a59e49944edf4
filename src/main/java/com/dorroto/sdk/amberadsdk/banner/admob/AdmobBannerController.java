/*
 * Runs the AdMob step of the ad chain. loadBannerAd initializes the Mobile Ads SDK, checks the
 * placement id, then builds an AdmobBannerAd wired to the base class's adapter listener and starts
 * its load.
 */
package com.dorroto.sdk.amberadsdk.banner.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdmobBannerController extends AmberBannerController {

    public AdmobBannerController(int step, Context context, String amberAppId, Map<String, String> extrasMap,
                                 AmberBannerAdListener amberBannerEventListener, int loadMethod, int bannerSize, ViewGroup containerView) {
        super(step, context, amberAppId, extrasMap, amberBannerEventListener, loadMethod, containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // Both ids come from the extras map, and when AmberAdSdkImpl.DEBUG is set, both are
        // replaced by the fixed ids below.
        String sdkAppId = mSdkAppId;
        String sdkBlockId = mSdkPlacementId;
        //初始化
        if (AmberAdSdkImpl.DEBUG) {
            sdkAppId = "ca-app-pub-3940256099942544";
            sdkBlockId = "ca-app-pub-3940256099942544/6300978111";
        }
        // An empty app id initializes the SDK without one.
        if (TextUtils.isEmpty(sdkAppId)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, sdkAppId);
        }
        // A missing placement id is reported through mAdListenerAdapter, so it goes through the
        // same mode-specific error handling as a failed load; in serial mode, for example, the
        // next controller loads.
        if (TextUtils.isEmpty(sdkBlockId)) {
            AmberAdLog.w("admob placementId is null");
            mAdListenerAdapter.onError("placementId is null");
        } else {
            // The ad receives mAdListenerAdapter rather than the outer listener, so its callbacks
            // pass through the strategy logic of AmberBannerController.
            AdmobBannerAd admobBannerAd = new AdmobBannerAd(step, context, mAmberAppId, mAmberAdUnitId,
                    sdkAppId, sdkBlockId, mAdListenerAdapter, loadMethod, bannerSize, activityContext);
            admobBannerAd.loadAd();
        }
    }
}
