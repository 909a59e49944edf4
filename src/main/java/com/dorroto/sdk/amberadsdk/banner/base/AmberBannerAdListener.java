package com.dorroto.sdk.amberadsdk.banner.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;

/**
 * Events of a banner ad, from its request to its close.
 */
public interface AmberBannerAdListener {
    void onAdRequest(AmberBannerAd amberBannerAd);

    void onAdLoaded(AmberBannerAd amberBannerAd);

    void onError(String error);

    void onLoggingImpression(AmberBannerAd amberBannerAd);

    void onAdClose(AmberBannerAd amberBannerAd);

    void onAdClicked(AmberBannerAd amberBannerAd);

    /**
     * Called with the manager when its chain of banner sources starts to run.
     */
    void onBannerAdChainBeginRun(IAmberBannerManager manager);
}
