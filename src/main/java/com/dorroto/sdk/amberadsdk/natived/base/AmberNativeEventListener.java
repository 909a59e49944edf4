package com.dorroto.sdk.amberadsdk.natived.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;

/**
 * Events of a native ad, from its request to its click.
 */
public interface AmberNativeEventListener {
    void onNativeAdRequest(AmberNativeAd ad);

    void onNativeAdLoaded(AmberNativeAd ad);

    /**
     * Failures carry only a message and no ad.
     */
    void onNativeAdFailed(String errorMsg);

    void onNativeAdImpression(AmberNativeAd ad);

    void onNativeAdClick(AmberNativeAd ad);

    void onNativeAdChainBeginRun(IAmberNativeManager manager);
}
