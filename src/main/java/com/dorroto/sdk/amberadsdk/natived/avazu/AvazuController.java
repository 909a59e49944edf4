/*
 * Validates a native ad request for one network and hands it to AvazuNativeAd. loadNativeAd checks
 * the placement id, view binder, ad unit id and network in turn. At the first gap it reports the
 * failure through mAdListenerAdapter and stops. Otherwise it builds the ad from the controller's
 * fields and starts its load, and results come back through the same listener adapter passed to
 * the ad.
 */
package com.dorroto.sdk.amberadsdk.natived.avazu;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.NetUtil;

import java.util.Map;

public class AvazuController extends AmberController {

    public AvazuController(int step, Context context, String amberAppId, AmberViewBinder viewBinder,
                           Map<String, String> params, AmberNativeEventListener adListener, int loadMethod) {
        super(step, context, amberAppId, viewBinder, params, adListener, loadMethod);
    }

    @Override
    public void loadNativeAd() {
        // A null view binder fails here too, and it is reported with the same placement-id
        // message.
        if (TextUtils.isEmpty(mSdkPlacementId) || viewBinder == null) {
            AmberAdLog.w("avazu native placementId is null");
            mAdListenerAdapter.onNativeAdFailed("placementId is null");
            return;
        }
        if (TextUtils.isEmpty(mAmberAdUnitId)) {
            AmberAdLog.w("avazu adUnitId is null");
            mAdListenerAdapter.onNativeAdFailed("adUnitId is null");
            return;
        }
        if (!NetUtil.hasNetWork(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onNativeAdFailed("the network is unavailable");
            return;
        }

        String avazuSdkAppId = mSdkAppId;
        String avazuSdkPlacementId = mSdkPlacementId;

        // With the SDK's DEBUG flag set, both ids become one fixed debug value; the fields keep
        // their configured values.
        if (AmberAdSdkImpl.DEBUG) {
            avazuSdkAppId = "amber_avazu_api_test";
            avazuSdkPlacementId = "amber_avazu_api_test";
        }

        AvazuNativeAd avazuNativeAd = new AvazuNativeAd(step, context,
                mAmberAppId,
                mAmberAdUnitId,
                avazuSdkAppId,
                avazuSdkPlacementId, viewBinder, mAdListenerAdapter, loadMethod,
                activityContext);

        avazuNativeAd.loadAd();
    }
}
