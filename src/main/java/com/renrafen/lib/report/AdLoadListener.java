/*
 * Callbacks for the native ad on the report page: request, load or failure, impression, click and
 * close, the start of the ad chain, attaching to its container, and when the ad is really focused
 * for a report type.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;

/**
 * 日报页面广告事件监听器
 */
public interface AdLoadListener {

    void onAdRequest(AmberMultiNativeAd ad);

    void onAdLoaded(AmberMultiNativeAd ad);

    void onAdFailed(String errorMessage);

    void onAdImpression(AmberMultiNativeAd ad);

    void onAdClick(AmberMultiNativeAd ad);

    void onAdClose(AmberMultiNativeAd ad);

    void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager manager);

    void onNativeAdAttachToAdContainer(AmberMultiNativeAd ad, ViewGroup adContainer);

    void onAdRealFocused(Activity activity, int reportType);
}
