package com.dorroto.sdk.amberadsdk.multinative.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;

/**
 * Events of a multi-native ad slot, filled by a native or a banner source.
 */
public interface AmberMultiNativeAdListener {
    void onAdRequest(AmberMultiNativeAd ad);

    void onAdLoaded(AmberMultiNativeAd ad);

    void onAdFailed(String errorMsg);

    /**
     * The failure callback carries only a message and no ad, so a listener cannot tell from it
     * which source failed.
     */
    void onAdImpression(AmberMultiNativeAd ad);

    void onAdClose(AmberMultiNativeAd ad);

    void onAdClick(AmberMultiNativeAd ad);

    void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager manager);
}
