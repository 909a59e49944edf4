package com.dorroto.sdk.amberadsdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the ad of an interstitial unit, to be shown over the given activity: its sources and
 * load method come from the ad config. The chain has one control per source, linked in order;
 * loadMethod 2 and 3 load all and give the lowest step that loaded, anything else loads one after
 * another until one loads. The listener hears the first loaded ad, or the last error.
 */
public class AmberInterstitialManager {
  /**
   * 15 000 ms. After this, every control of a parallel chain is told it timed out, whether or not
   * a result has come.
   */
  private static final long PARALLEL_TIME_OUT_MILLIS = 15 * 1000L;

  private final Activity activity;
  private final String amberAppId;
  private final String amberUnitId;
  private final AmberInterstitialAdListener listener;

  /**
   * Told by a control when it has delivered the result of a parallel load.
   */
  public interface ParallelLoadListener {
    void onResulted();
  }

  public AmberInterstitialManager(Activity activity, String amberAppId, String amberUnitId,
      AmberInterstitialAdListener listener) {
    this.activity = activity;
    this.amberAppId = amberAppId;
    this.amberUnitId = amberUnitId;
    this.listener = listener;
  }

  /**
   * Load method and sources are read from the config on every call, and each call builds a new
   * chain.
   */
  public void requestAd() {
    AdConfigManager config = AdConfigManager.getInstance();
    int loadMethod = config.getLoadMethod(activity, amberUnitId);
    // Final so that the listener and the time-out below can walk it.
    final List<AmberInterstitialControl> controls = new ArrayList<>();
    AmberInterstitialControl last = null;
    for (AdData adData : config.getAdDataList(activity, amberAppId, amberUnitId)) {
      // Steps count only the sources that have a control, so the head is always step 0.
      AmberInterstitialControl control = AdFactory.createInterstitialAd(controls.size(), adData, activity,
          amberUnitId, listener, loadMethod);
      if (control == null) {
        continue;
      }
      if (last != null) {
        last.nextAdController(control);
      }
      last = control;
      controls.add(control);
    }
    // No source has an interstitial control: one error is reported and nothing loads.
    if (controls.isEmpty()) {
      listener.onError("no ad source for unit " + amberUnitId);
      return;
    }
    // Interstitials have no pager, so mode 3 runs the same way as mode 2.
    if (loadMethod == 2 || loadMethod == 3) {
      ParallelLoadListener parallelLoadListener = new ParallelLoadListener() {
        @Override
        public void onResulted() {
          for (AmberInterstitialControl control : controls) {
            control.setResulted();
          }
        }
      };
      for (AmberInterstitialControl control : controls) {
        control.setParallelLoadListener(parallelLoadListener);
        control.loadInterstitialAd();
      }
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          for (AmberInterstitialControl control : controls) {
            control.setTimeOut();
          }
        }
      }, PARALLEL_TIME_OUT_MILLIS);
    } else {
      // Only the head starts. The links set above pass the load on down the chain.
      controls.get(0).loadInterstitialAd();
    }
  }
}
