/*
 * Gives every interstitial ad listener callback an empty body, so a caller such as
 * InsertAdController overrides only the events it needs (error, load, close and impression) and
 * the rest are ignored.
 */
package com.ixvoro.iweather.ad;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

public class InsertAdCallback implements AmberInterstitialAdListener {

    @Override
    public void onAdLoaded(AmberInterstitialAd ad) {

    }

    @Override
    public void onAdRequest(AmberInterstitialAd ad) {

    }

    @Override
    public void onLoggingImpression(AmberInterstitialAd ad) {

    }

    @Override
    public void onAdClicked(AmberInterstitialAd ad) {

    }

    @Override
    public void onAdClose(AmberInterstitialAd ad) {

    }

    @Override
    public void onError(String s) {

    }
}
