/*
 * Prepares the Mobile Ads library and starts one rewarded video load. loadAd picks the app and
 * placement ids, initializes MobileAds and rejects a missing placement through mAdListenerAdapter.
 * Otherwise it creates an AdmobRewardVideoAd that reports to the same adapter and loads it.
 */
package com.dorroto.sdk.amberadsdk.reward.video.admob;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdmobRewardVideoController extends AmberRewardVideoControl {


    public AdmobRewardVideoController(int step, Context context, String amberAppId,
                                      Map<String, String> params,
                                      AmberRewardVideoAdListener adListener) {
        super(step, context, amberAppId, params, adListener);
    }

    @Override
    public void loadAd() {

        String admobAppId = mSdkAppId;
        String admobPlacementId = mSdkPlacementId;

        // With the SDK's DEBUG flag set, fixed debug ids replace the configured ones before any
        // later step uses them.
        if (AmberAdSdkImpl.DEBUG) {
            admobAppId = "ca-app-pub-3940256099942544";
            admobPlacementId = "ca-app-pub-3940256099942544/5224354917";
        }

        // Initialization runs before the placement check, so it happens even when the load then
        // fails for lack of a placement id.
        if (TextUtils.isEmpty(admobAppId)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, admobAppId);
        }

        if (TextUtils.isEmpty(admobPlacementId)) {
            AmberAdLog.w("admob placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }

        AdmobRewardVideoAd adMobRewardedVideoAd = new AdmobRewardVideoAd(step, context,
                mAmberAppId,
                mAmberAdUnitId,
                admobAppId,
                admobPlacementId,
                mAdListenerAdapter, activityContext);
        adMobRewardedVideoAd.loadAd();
    }
}
