/*
 * Shared load path for MoPub banner controllers. It checks the placement id and the network, picks
 * the id to use, sets up MoPub with that id, and then asks the subclass for the MopubBannerAd to
 * load. Subclasses decide only which ad object is built, through getMopubBannerAd.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renrafen.lib.net.NetUtil;
import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.MoPubUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseMopubBannerController extends AmberBannerController {

    public BaseMopubBannerController(int step, Context context, String amberAppId,
            Map<String, String> placement, AmberBannerAdListener listener, int loadMethod,
            int bannerSize, ViewGroup adLayout) {
        super(step, context, amberAppId, placement, listener, loadMethod, adLayout, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("mopub placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        // The network check runs after the id check, so a missing id is the error reported even
        // when the device is offline.
        if (!NetUtil.hasNetWork(context)) {
            AmberAdLog.w("the network is unavailable");
            mAdListenerAdapter.onError("the network is unavailable");
            return;
        }
        String placementId = mSdkPlacementId;
        // In DEBUG builds the id depends on bannerSize: 1003 gets one test id and every other size
        // gets the other; other builds keep the configured id.
        if (AmberAdSdkImpl.DEBUG) {
            if (bannerSize == 1003) {
                placementId = "252412d5e9364a05ab77d9396346d73d"; //mopub test placementId
            } else {
                placementId = "b195f8dd8ded45fe847ad89ed1d016da"; //mopub test placementId
            }
        }
        // MoPub is set up with the same id the ad object will use, and this happens before the ad
        // is created.
        MoPubUtils.getInstance().init(context, placementId);
        MopubBannerAd mopubBannerAd = getMopubBannerAd(step, context, mAmberAppId, mAmberAdUnitId,
                mSdkAppId, placementId,
                mAdListenerAdapter, loadMethod, bannerSize, activityContext);
        mopubBannerAd.loadAd();
    }

    /**
     * Factory hook; the result must not be null, because loadAd is called on it directly.
     */
    abstract MopubBannerAd getMopubBannerAd(int step, Context context, String amberAppId,
            String amberAdUnitId, String sdkAppId,
            String sdkPlacementId, AmberBannerAdListener adListener, int loadMethod,
            int bannerSize, WeakReference<Context> activityContext);
}
