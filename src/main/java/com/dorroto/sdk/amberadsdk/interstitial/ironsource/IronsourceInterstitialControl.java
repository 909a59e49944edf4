/*
 * Checks that a placement id is present and, if so, creates an IronsourceInterstitialAd with the
 * inherited ids, listener adapter, load method and activity context and starts its load. Unlike
 * the flow and MoPub controls it does no network check, and SDK initialisation is left to the ad's
 * own initAd.
 */
package com.dorroto.sdk.amberadsdk.interstitial.ironsource;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class IronsourceInterstitialControl extends AmberInterstitialControl {

    public IronsourceInterstitialControl(int step, Context context, String amberAppId, Map<String, String> map,
                                  AmberInterstitialAdListener amberInterstitialAdListener, int requestType) {
        super(step, context, amberAppId, map, amberInterstitialAdListener, requestType);
    }

    @Override
    public void loadInterstitialAd() {
        // An empty or null placement id ends the request here with a single error and no ad
        // object.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("ironsource placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        new IronsourceInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, mSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext).loadAd();
    }
}
