/*
 * Checks the PubNative ids taken from the control's parameters, initializes the PubNative SDK with
 * the app id, then creates one interstitial that reports through the control's listener adapter
 * and starts its load.
 */
package com.dorroto.sdk.amberadsdk.interstitial.pubnative;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

import net.pubnative.lite.sdk.PNLite;

public class PubNativeInterstitialControl extends AmberInterstitialControl {
  public PubNativeInterstitialControl(int amberAdStep, Context context, String amberAppId
      , Map<String, String> params, AmberInterstitialAdListener adListener, int loadMethod) {
    super(amberAdStep, context, amberAppId, params, adListener, loadMethod);
  }

  @Override public void loadInterstitialAd() {
    // The app id is checked before the placement id, so when both are empty only "appId is null"
    // is reported; either failure returns before the SDK is initialized.
    if (TextUtils.isEmpty(mSdkAppId)) {
      AmberAdLog.w("pubnative appId is null");
      mAdListenerAdapter.onError("appId is null");
      return;
    } else if (TextUtils.isEmpty(mSdkPlacementId)) {
      AmberAdLog.w("pubnative placementId is null");
      mAdListenerAdapter.onError("placementId is null");
      return;
    }
    // The cast needs the application context to be an Application instance; initialization runs on
    // every load call, before the ad is created.
    PNLite.initialize(mSdkAppId, (Application) context.getApplicationContext());
    // The SDK app id and placement id are passed in the sdkAppId and sdkPlacementId slots of the
    // constructor.
    PubNativeInterstitialAd pubNativeInterstitialAd = new PubNativeInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId
        , mSdkAppId, mSdkPlacementId, mAdListenerAdapter, loadMethod, activityContext);
    pubNativeInterstitialAd.loadAd();
  }
}
