/*
 * Validates a MoPub interstitial request, initialises the AppMonet and MoPub SDKs, and then
 * creates and loads a MopubInterstitialAd. An empty placement id or no network ends the request
 * with one error through the listener adapter before either SDK is touched. When
 * AmberAdSdkImpl.DEBUG is set, a fixed placement replaces the configured one for both MoPub
 * initialisation and the ad itself.
 */
package com.dorroto.sdk.amberadsdk.interstitial.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.AppMonetUtils;
import com.dorroto.sdk.amberadsdk.utils.MoPubUtils;
import com.dorroto.sdk.amberadsdk.utils.NetUtil;

import java.util.Map;

public class MopubInterstitialControl extends AmberInterstitialControl {
    public MopubInterstitialControl(int step, Context context, String amberAppId, Map<String, String> map,
                                    AmberInterstitialAdListener amberInterstitialAdListener, int requestType) {
        super(step, context, amberAppId, map, amberInterstitialAdListener, requestType);
    }

    @Override
    public void loadInterstitialAd() {
        if (TextUtils.isEmpty(mSdkPlacementId)) {
            AmberAdLog.w("mopub placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        if (!NetUtil.hasNetWork(context)) {
            AmberAdLog.w( "the network is unavailable");
            mAdListenerAdapter.onError("the network is unavailable");
            return;
        }

        // Copied to a local so the substitution below never alters the inherited mSdkPlacementId.
        String placementId = mSdkPlacementId;
        if (AmberAdSdkImpl.DEBUG){
            // test ad unit used in debug builds
            placementId = "24534e1901884e398f1253216226017e";
        }


        // init AppMonet
        AppMonetUtils.getInstance().initAppMonet(context,null);

        // init mopub sdk
        MoPubUtils.getInstance().init(context, placementId);

        // Both SDKs are initialised before this constructor runs, because the ad builds its
        // MoPubInterstitial immediately in initAd.
        new MopubInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId, placementId, mAdListenerAdapter, loadMethod, activityContext).loadAd();
    }
}
