package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeController;
import com.dorroto.sdk.amberadsdk.multinative.base.ParallelReplaceMultiAdAdapter;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the chain of a multi-native unit: one controller per source, linked in order; loadMethod 3
 * loads all and shows them in a pager (lower steps replace higher ones), 2 loads all and gives the
 * lowest step that loaded, anything else loads one after another until one loads.
 */
public class AmberMultiNativeManagerImpl implements IAmberMultiNativeManager {
  /**
   * 15 000 ms. After this, every controller of a mode 2 chain is told it timed out, whether or not
   * a result has come.
   */
  private static final long PARALLEL_TIME_OUT_MILLIS = 15 * 1000L;

  private final Context context;
  private final String amberUnitId;
  private final AmberViewBinder viewBinder;
  private final AmberMultiNativeAdListener listener;
  private final int bannerSize;
  private final int loadMethod;
  private final List<AdData> adDataList;
  private final List<AmberMultiNativeController> controllers = new ArrayList<>();

  /**
   * Told by a controller when it has delivered the result of a parallel load.
   */
  public interface ParallelLoadListener {
    void onResulted();
  }

  public AmberMultiNativeManagerImpl(Context context, String amberUnitId, AmberViewBinder viewBinder,
      AmberMultiNativeAdListener listener, int bannerSize, int loadMethod, List<AdData> adDataList) {
    this.context = context;
    this.amberUnitId = amberUnitId;
    this.viewBinder = viewBinder;
    this.listener = listener;
    this.bannerSize = bannerSize;
    this.loadMethod = loadMethod;
    this.adDataList = adDataList;
  }

  public void requestAd() {
    // Called before any controller exists, so the listener hears the chain begin even when it then
    // fails for lack of sources.
    listener.onMultiNativeAdChainBeginRun(this);
    AmberMultiNativeController last = null;
    for (AdData adData : adDataList) {
      // Steps count only the sources that have a controller, so the head is always step 0.
      AmberMultiNativeController controller = new AmberMultiNativeController(controllers.size(),
          context, amberUnitId, viewBinder, adData, listener, loadMethod, null, bannerSize);
      // A controller is always built here. One that marks itself invalid is left out before
      // linking, so it takes no step.
      if (controller.isInvalidController()) {
        continue;
      }
      if (last != null) {
        last.nextAdController(controller);
      }
      last = controller;
      controllers.add(controller);
    }
    // No valid source: one onAdFailed call and nothing loads.
    if (controllers.isEmpty()) {
      listener.onAdFailed("no ad source for unit " + amberUnitId);
      return;
    }
    if (loadMethod == 3) {
      // Sized by the valid controllers, not by adDataList, so skipped sources take no page.
      ParallelReplaceMultiAdAdapter adapter = new ParallelReplaceMultiAdAdapter(context, controllers.size(),
          listener);
      for (AmberMultiNativeController controller : controllers) {
        controller.setParallelReplaceLoadListener(adapter.getParallelLoadListener());
        controller.loadAd();
      }
    } else if (loadMethod == 2) {
      ParallelLoadListener parallelLoadListener = new ParallelLoadListener() {
        @Override
        public void onResulted() {
          // Any controller delivering marks every controller of the chain as resulted, itself
          // included.
          for (AmberMultiNativeController controller : controllers) {
            controller.setResulted();
          }
        }
      };
      for (AmberMultiNativeController controller : controllers) {
        controller.setParallelLoadListener(parallelLoadListener);
        controller.loadAd();
      }
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          for (AmberMultiNativeController controller : controllers) {
            controller.setTimeOut();
          }
        }
      }, PARALLEL_TIME_OUT_MILLIS);
    } else {
      // Only the head starts. The links set above pass the load on down the chain.
      controllers.get(0).loadAd();
    }
  }
}
