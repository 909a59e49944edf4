package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

/**
 * Requests the ad of a multi-native unit: its sources and load method come from the ad config.
 * bannerSize is the size of the banner sources (1003 medium rectangle, other values a banner).
 */
public class AmberMultiNativeManager implements IAmberMultiNativeManager {
  private final Context context;
  private final String amberAppId;
  private final String amberUnitId;
  private final AmberViewBinder viewBinder;
  private final AmberMultiNativeAdListener listener;
  /**
   * Passed on unchanged to every controller of the chain.
   */
  private final int bannerSize;

  public AmberMultiNativeManager(Context context, String amberAppId, String amberUnitId,
      AmberViewBinder viewBinder, AmberMultiNativeAdListener listener, int bannerSize) {
    this.context = context;
    this.amberAppId = amberAppId;
    this.amberUnitId = amberUnitId;
    this.viewBinder = viewBinder;
    this.listener = listener;
    this.bannerSize = bannerSize;
  }

  /**
   * Every call builds a new chain from the config as it stands at that moment, so requests never
   * share controllers.
   */
  public void requestAd() {
    AdConfigManager config = AdConfigManager.getInstance();
    new AmberMultiNativeManagerImpl(context, amberUnitId, viewBinder, listener, bannerSize,
        config.getLoadMethod(context, amberUnitId), config.getAdDataList(context, amberAppId, amberUnitId)).requestAd();
  }
}
