/*
 * Validates a flow interstitial request and, only when every check passes, hands the inherited
 * ids, listener adapter, load method and activity context plus the supplied flow ad data to a new
 * FlowInterstitialAd and starts its load. Each failed check reports one error through the listener
 * adapter and returns without creating an ad.
 */
package com.dorroto.sdk.amberadsdk.interstitial.flow;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.FlowAdUtils;

import java.util.Map;

public class FlowInterstitialControl extends AmberInterstitialControl {
    /**
     * Flow ad payload from the constructor; it may be null, and loadInterstitialAd rejects that
     * case.
     */
    private FlowAdData mFlowAdData;

    public FlowInterstitialControl(int step, Context context, String amberAppId,
                                   Map<String, String> map, AmberInterstitialAdListener listener, int loadMethod, FlowAdData flowAdData) {
        super(step, context, amberAppId, map, listener, loadMethod);
        mFlowAdData = flowAdData;
    }

    @Override
    public void loadInterstitialAd() {
        // Checks run in the order placement id, flow data, then network, so a request with an
        // empty id and null data reports only the placement error.
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("flow interstitial placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        if (mFlowAdData == null) {
            AmberAdLog.w("FlowAdData is null");
            mAdListenerAdapter.onError("FlowAdData is null");
            return;
        }
        if (!FlowAdUtils.checkNetworkCanUse(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onError("the network is unavailable");
            return;
        }

        new FlowInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId,
                mSdkAppId, mSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext, mFlowAdData).loadAd();
    }

    /**
     * Returns false, opting this control out of the timeout handling the base class gates on this
     * hook.
     */
    @Override
    protected boolean isNeedHandleTimeOut() {
        return false;
    }
}
