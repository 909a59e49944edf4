/*
 * Serves a house ad whose parts and jump link are set by the caller before loadAd. loadAd reports
 * the request and then the load, once per ad, with no network call.
 */
package com.dorroto.sdk.amberadsdk.natived.flow;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.FlowAdUtils;

import java.lang.ref.WeakReference;

/**
 * A house ad shown as a native ad: its parts are set from the FlowAdData held in the config, so it
 * loads at once; a click opens its jump link.
 */
public class FlowNativeAd extends AmberNativeAdImpl {
    private String jumpLink;

    public FlowNativeAd(int step, Context context, String amberAppId, String amberAdUnitId, String sdkAppId,
                        String sdkPlacementId, AmberViewBinder viewBinder, AmberNativeEventListener listener,
                        int loadMethod, WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, viewBinder, listener, loadMethod,
                activityContext);
        initAd();
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
        mAdListener.onNativeAdRequest(this);
        // hasCallback makes a repeated loadAd report the request again but not a second load.
        if (!hasCallback) {
            hasCallback = true;
            mAdListener.onNativeAdLoaded(this);
        }
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_FLOW;
    }

    @Override
    protected void onAdClicked() {
        // Opens the link before super notifies the listener of the click.
        FlowAdUtils.openJumpLink(context, jumpLink);
        super.onAdClicked();
    }
}
