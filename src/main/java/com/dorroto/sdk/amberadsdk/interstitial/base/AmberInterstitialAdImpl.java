package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

import java.lang.ref.WeakReference;

/**
 * Base of the network interstitial ads: holds the ids, the listener and the analytics of one ad.
 */
public abstract class AmberInterstitialAdImpl extends AmberInterstitialAd {
    /**
     * Swapped in for the listener once an ad is destroyed, so late network callbacks go nowhere.
     */
    protected static final AmberInterstitialAdListener EMPTY_LISTENER = new AmberInterstitialAdListener() {
        @Override
        public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
        }

        @Override
        public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
        }

        @Override
        public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
        }
    };

    protected final Context context;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    /**
     * Not final, so it can be swapped for EMPTY_LISTENER when the ad is destroyed.
     */
    protected AmberInterstitialAdListener mAdListener;
    // Set by the first load result, so a network's later callbacks are not passed on.
    protected boolean hasCallback = false;
    /**
     * Built once per ad, so every event of this ad carries the same unit, network and step.
     */
    protected final AdEventAnalyticsAdapter analyticsAdapter;

    protected AmberInterstitialAdImpl(int step, Context context, String amberAppId, String amberAdUnitId,
                                      String sdkAppId, String sdkPlacementId,
                                      AmberInterstitialAdListener listener, int loadMethod,
                                      WeakReference<Context> activityContext) {
        this.context = context;
        this.mSdkAppId = sdkAppId;
        this.mSdkPlacementId = sdkPlacementId;
        this.mAdListener = listener;
        // getPlatform runs inside the constructor, before subclass fields are set, so it must
        // return a constant and not read subclass state.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                getPlatform(), sdkPlacementId, step, loadMethod);
    }
}
