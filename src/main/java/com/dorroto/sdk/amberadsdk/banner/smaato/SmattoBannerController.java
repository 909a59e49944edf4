/*
 * Requires a Smaato placement id, replaces both ids with "0" in debug mode, and starts one
 * SmattoBannerAd for each loadBannerAd call. An empty app id is not checked here; the id parse in
 * SmattoBannerAd then reports the error.
 */
package com.dorroto.sdk.amberadsdk.banner.smaato;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class SmattoBannerController extends AmberBannerController {

    /**
     * Takes bannerSize before adContainer, the reverse of the superclass constructor's order.
     */
    public SmattoBannerController(int step, Context context, String amberAppId, Map<String, String> extraInfo, AmberBannerAdListener adListener, int loadMethod, int bannerSize,
                                  ViewGroup adContainer) {
        super(step, context, amberAppId, extraInfo, adListener, loadMethod, adContainer, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("smatto placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        String appId = mSdkAppId;
        String placementId = mSdkPlacementId;
        // With AmberAdSdkImpl.DEBUG set, the configured ids are ignored and both become "0", which
        // parses to 0L.
        if (AmberAdSdkImpl.DEBUG) {
            appId = "0";
            placementId = "0";
        }
        SmattoBannerAd bannerAd = new SmattoBannerAd(step, context, mAmberAppId, mAmberAdUnitId, appId, placementId, mAdListenerAdapter, loadMethod, bannerSize, activityContext);
        // If the ids failed to parse in the constructor, this load requests nothing and reports no
        // request.
        bannerAd.loadAd();
    }
}
