/*
 * Implements every callback of the SDK's multi-native ad listener with an empty body, so each
 * load, impression, failure, click, close and request event is ignored unless a subclass overrides
 * that method.
 */
package com.ixvoro.iweather.ad;

import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;

public class AmberMultiNativeAdListenerImpl implements AmberMultiNativeAdListener {

    @Override
    public void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd) {

    }

    @Override
    public void onAdImpression(AmberMultiNativeAd amberMultiNativeAd) {

    }

    @Override
    public void onAdFailed(String s) {

    }

    @Override
    public void onAdClick(AmberMultiNativeAd amberMultiNativeAd) {

    }

    @Override
    public void onAdClose(AmberMultiNativeAd amberMultiNativeAd) {

    }

    @Override
    public void onAdRequest(AmberMultiNativeAd amberMultiNativeAd) {

    }

    /**
     * Receives the manager when its ad chain starts running, and also does nothing here.
     */
    @Override
    public void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager iAmberMultiNativeManager) {

    }
}
