package com.dorroto.sdk.amberadsdk.manager;

import android.app.Activity;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

/**
 * Requests the ad of an interstitial unit, to be shown over the given activity: its sources and
 * load method come from the ad config.
 */
public class AmberInterstitialManager {
  private final Activity activity;
  private final String amberAppId;
  private final String amberUnitId;
  private final AmberInterstitialAdListener listener;

  public AmberInterstitialManager(Activity activity, String amberAppId, String amberUnitId,
      AmberInterstitialAdListener listener) {
    this.activity = activity;
    this.amberAppId = amberAppId;
    this.amberUnitId = amberUnitId;
    this.listener = listener;
  }

  public void requestAd() {
    AdConfigManager config = AdConfigManager.getInstance();
    new AmberInterstitialManagerImpl(activity, amberUnitId, listener, config.getLoadMethod(activity, amberUnitId),
        config.getAdDataList(activity, amberAppId, amberUnitId)).requestAd();
  }
}
