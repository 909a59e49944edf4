package com.dorroto.sdk.amberadsdk.interstitial.base;

/**
 * Events of an interstitial ad, from its request to its close.
 */
public interface AmberInterstitialAdListener {
    void onAdRequest(AmberInterstitialAd amberInterstitialAd);

    void onAdLoaded(AmberInterstitialAd amberInterstitialAd);

    void onError(String error);

    void onLoggingImpression(AmberInterstitialAd amberInterstitialAd);

    void onAdClose(AmberInterstitialAd amberInterstitialAd);

    void onAdClicked(AmberInterstitialAd amberInterstitialAd);
}
