package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;

import java.lang.ref.WeakReference;

/**
 * Base of the network banner ads: holds the ids, the listener and the analytics of one ad, and
 * the view the network hands back once loaded.
 */
public abstract class AmberBannerAdImpl extends AmberBannerAd {
    protected final Context mContext;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    protected final int bannerSize;
    protected final AmberBannerAdListener mAdListener;
    // Set by the first load result, so a network's later callbacks are not passed on.
    protected boolean hasCallback = false;
    protected final AdEventAnalyticsAdapter analyticsAdapter;
    private View adView;

    protected AmberBannerAdImpl(int step, Context context, String amberAppId, String amberAdUnitId,
                                String sdkAppId, String sdkPlacementId, AmberBannerAdListener listener,
                                int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        this.mContext = context;
        this.mSdkAppId = sdkAppId;
        this.mSdkPlacementId = sdkPlacementId;
        this.mAdListener = listener;
        this.bannerSize = bannerSize;
        // getPlatform runs inside the constructor, before subclass fields are set, so it must
        // return a constant and not read subclass state.
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                getPlatform(), sdkPlacementId, step, loadMethod);
    }

    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return analyticsAdapter;
    }

    protected void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public View getAdView(ViewGroup container) {
        return adView;
    }
}
