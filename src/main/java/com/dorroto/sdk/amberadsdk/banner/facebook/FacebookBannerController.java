/*
 * Checks the configured Facebook placement and starts one FacebookBannerAd per loadBannerAd call,
 * passing the controller's listener adapter so that results flow back through it.
 */
package com.dorroto.sdk.amberadsdk.banner.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class FacebookBannerController extends AmberBannerController {

    public FacebookBannerController(int step, Context context, String amberAppId,
            Map<String, String> placement,
            AmberBannerAdListener adListener, int loadMethod, int bannerSize, ViewGroup adLayout) {
        super(step, context, amberAppId, placement, adListener, loadMethod,adLayout,bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // An empty or null id reports an error through the adapter and returns before any ad
        // object is made.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("facebook placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        String placementId = mSdkPlacementId;
        // Only the local copy is changed, so mSdkPlacementId keeps the configured id for later
        // calls.
        if (AmberAdSdkImpl.DEBUG) {
            placementId = "IMG_16_9_APP_INSTALL#" + placementId; //it is facebook test placementId
        }
        // The new ad builds its view in its constructor, so loadAd can follow at once; the
        // controller keeps no reference to the ad.
        new FacebookBannerAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, placementId,
                mAdListenerAdapter, loadMethod,bannerSize,activityContext).loadAd();
    }
}
