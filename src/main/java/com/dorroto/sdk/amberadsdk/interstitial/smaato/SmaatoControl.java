/*
 * Checks the Smaato placement id and creates one Smaato interstitial, passing the app id as
 * publisher id and the placement id as adspace id, then starts its load.
 */
package com.dorroto.sdk.amberadsdk.interstitial.smaato;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class SmaatoControl extends AmberInterstitialControl {

  public SmaatoControl(int amberAdStep, Context context, String amberAppId, Map<String, String> params
      , AmberInterstitialAdListener adListener, int loadMethod) {
    super(amberAdStep, context, amberAppId, params, adListener, loadMethod);
  }

  @Override public void loadInterstitialAd() {
    // Only the placement id is checked here; an empty or non-numeric publisher id reaches
    // SmaatoInterstitialAd and fails there when parsed as a long.
    if (TextUtils.isEmpty(mSdkPlacementId)) {
      AmberAdLog.w("smaato placementId is null");
      mAdListenerAdapter.onError("placementId is null");
      return;
    }
    String publisherId = mSdkAppId;
    String adspaceId = mSdkPlacementId;
    // In debug builds both ids are replaced by the string "0" before the ad is created, whatever
    // the parameters held.
    if (AmberAdSdkImpl.DEBUG) {
      publisherId = "0";
      adspaceId = "0";
    }
    SmaatoInterstitialAd smaatoInterstitialAd = new SmaatoInterstitialAd(step, context, mAmberAppId, mAmberAdUnitId
        , publisherId, adspaceId, mAdListenerAdapter, loadMethod, activityContext);
    smaatoInterstitialAd.loadAd();
  }
}
