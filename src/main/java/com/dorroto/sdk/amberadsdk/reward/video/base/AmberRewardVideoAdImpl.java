package com.dorroto.sdk.amberadsdk.reward.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAd;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

import java.lang.ref.WeakReference;

/**
 * Base of the network rewarded video ads: holds the ids, the listener and the analytics of one ad.
 */
public abstract class AmberRewardVideoAdImpl extends AmberRewardVideoAd {
    /**
     * The caller's context; only the analytics adapter below is built from it here.
     */
    protected final Context context;
    protected final String mSdkPlacementId;
    protected final AmberRewardVideoAdListener mAdListener;
    // Set by the first load result, so a network's later callbacks are not passed on.
    protected boolean hasCallback = false;
    protected final AdEventAnalyticsAdapter analyticsAdapter;
    /**
     * When the request was sent, in milliseconds.
     */
    protected long startRequestTime;

    /**
     * The base constructor calls getPlatform() before the subclass constructor has run, so an
     * override must return a constant and not read its own fields.
     */
    protected AmberRewardVideoAdImpl(int step, Context context, String amberAppId, String amberAdUnitId,
                                     String sdkAppId, String sdkPlacementId,
                                     AmberRewardVideoAdListener listener,
                                     WeakReference<Context> activityContext) {
        this.context = context;
        this.mSdkPlacementId = sdkPlacementId;
        this.mAdListener = listener;
        // Rewarded video loads serially only, so the load method is always 0.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                getPlatform(), sdkPlacementId, step, 0);
    }
}
