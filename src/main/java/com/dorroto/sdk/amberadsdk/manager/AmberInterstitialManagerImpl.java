package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the chain of an interstitial unit: one control per source, linked in order; loadMethod 2
 * and 3 load all and give the lowest step that loaded, anything else loads one after another
 * until one loads. The listener hears the first loaded ad, or the last error.
 */
public class AmberInterstitialManagerImpl {
  private static final long PARALLEL_TIME_OUT_MILLIS = 15 * 1000L;

  private final Context context;
  private final String amberUnitId;
  private final AmberInterstitialAdListener listener;
  private final int loadMethod;
  private final List<AdData> adDataList;
  private final List<AmberInterstitialControl> controls = new ArrayList<>();

  /**
   * Told by a control when it has delivered the result of a parallel load.
   */
  public interface ParallelLoadListener {
    void onResulted();
  }

  /**
   * The context should be the Activity the ad is shown over; some networks need it.
   */
  public AmberInterstitialManagerImpl(Context context, String amberUnitId, AmberInterstitialAdListener listener,
      int loadMethod, List<AdData> adDataList) {
    this.context = context;
    this.amberUnitId = amberUnitId;
    this.listener = listener;
    this.loadMethod = loadMethod;
    this.adDataList = adDataList;
  }

  public void requestAd() {
    AmberInterstitialControl last = null;
    for (AdData adData : adDataList) {
      // Steps count only the sources that have a control, so the head is always step 0.
      AmberInterstitialControl control = AdFactory.createInterstitialAd(controls.size(), adData, context,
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
    if (controls.isEmpty()) {
      listener.onError("no ad source for unit " + amberUnitId);
      return;
    }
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
      controls.get(0).loadInterstitialAd();
    }
  }
}
