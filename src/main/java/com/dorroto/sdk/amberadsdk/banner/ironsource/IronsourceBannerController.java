/*
 * Checks the IronSource placement id and, when it is present, creates and loads one
 * IronsourceBannerAd per loadBannerAd call, with results going to the controller's adapter.
 */
package com.dorroto.sdk.amberadsdk.banner.ironsource;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class IronsourceBannerController extends AmberBannerController{

    public IronsourceBannerController(int step,Context context, String amberAppId, Map<String, String> placement,
            AmberBannerAdListener listener, int loadMethod, int bannerSize, ViewGroup adLayout) {
        super(step,context, amberAppId, placement, listener,loadMethod,adLayout,bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // An empty or null id fails through the adapter before any ad object is made or IronSource
        // is set up.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("ironsource placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }

        // Unlike the Facebook and MoPub controllers, this one passes the configured id unchanged
        // in every build.
        new IronsourceBannerAd(step,context, mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId,
                mAdListenerAdapter, loadMethod,bannerSize,activityContext).loadAd();
    }
}
