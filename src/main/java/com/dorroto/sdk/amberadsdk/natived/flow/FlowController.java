/*
 * Builds a native ad from FlowAdData handed in at construction rather than from configured network
 * ids alone. loadNativeAd checks the ad unit id, placement id, data and network in order, failing
 * through mAdListenerAdapter at the first gap. It then creates a FlowNativeAd and copies the icon,
 * main image and jump link onto it. When a FlowMsg can be parsed from the data it also sets the
 * title, description and call to action, then starts the ad's load.
 */
package com.dorroto.sdk.amberadsdk.natived.flow;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.data.FlowMsg;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.FlowAdUtils;

import java.util.Map;

public class FlowController extends AmberController {

    /**
     * May be null; loadNativeAd rejects that case before the data is used.
     */
    private FlowAdData mFlowAdData;

    public FlowController(int step, Context context, String amberAppId, AmberViewBinder viewBinder,
                          Map<String, String> params, AmberNativeEventListener adListener,
                          int loadMethod, FlowAdData flowAdData) {
        super(step, context, amberAppId, viewBinder, params, adListener, loadMethod);
        this.mFlowAdData = flowAdData;
    }

    @Override
    public void loadNativeAd() {
        if (TextUtils.isEmpty(mAmberAdUnitId)) {
            AmberAdLog.w("flow adUnitId is null");
            mAdListenerAdapter.onNativeAdFailed("adUnitId is null");
            return;
        }
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("flow native placementId is null");
            mAdListenerAdapter.onNativeAdFailed("placementId is null");
            return;
        }

        if (mFlowAdData == null) {
            AmberAdLog.w("FlowAdData is null");
            mAdListenerAdapter.onNativeAdFailed("Flow ad data is null");
            return;
        }

        if (!FlowAdUtils.checkNetworkCanUse(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onNativeAdFailed("the network is unavailable");
            return;
        }

        FlowNativeAd flowNativeAd = new FlowNativeAd(step, context,
                mAmberAppId,
                mAmberAdUnitId,
                mSdkAppId,
                mSdkPlacementId,
                viewBinder,
                mAdListenerAdapter, loadMethod, activityContext);

        flowNativeAd.setIconImageUrl(mFlowAdData.getIconImg());
        flowNativeAd.setMainImageUrl(mFlowAdData.getMainImg());
        flowNativeAd.setJumpLink(mFlowAdData.getJumpLink());

        FlowMsg flowMsg = FlowAdUtils.parseFlowMsgFromFlowAdData(mFlowAdData);
        // A null parse result leaves the text fields unset, while the images and link set above
        // stay in place.
        if (flowMsg != null) {
            flowNativeAd.setTitle(flowMsg.getTitle());
            flowNativeAd.setDescription(flowMsg.getDesc());
            flowNativeAd.setCallToAction(flowMsg.getCallToAction());
        }

        flowNativeAd.loadAd();
    }

    /**
     * Answers false to the base controller's timeout hook, so for this source the controller is
     * told no timeout handling is wanted.
     */
    @Override
    protected boolean isNeedHandleTimeOut() {
        return false;
    }
}
