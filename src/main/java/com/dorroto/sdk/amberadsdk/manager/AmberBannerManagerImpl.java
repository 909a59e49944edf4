package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.banner.base.ParallelReplaceBannerAdAdapter;
import com.dorroto.sdk.amberadsdk.data.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the chain of a banner unit: one controller per source, linked in order; loadMethod 3 loads
 * all and gives a pager of them (lower steps replace higher ones), 2 loads all and gives the lowest
 * step that loaded, anything else loads one after another until one loads. Except in the pager
 * case the loaded banner is put into the container.
 */
public class AmberBannerManagerImpl implements IAmberBannerManager {
  /**
   * 15 000 ms. After this, every controller of a mode 2 chain is told it timed out, whether or not
   * a result has come.
   */
  private static final long PARALLEL_TIME_OUT_MILLIS = 15 * 1000L;

  private final Context context;
  private final String amberUnitId;
  private final AmberBannerAdListener listener;
  private final ViewGroup containerView;
  private final int bannerSize;
  private final int loadMethod;
  private final List<AdData> adDataList;
  private final List<AmberBannerController> controllers = new ArrayList<>();

  /**
   * Told by a controller when it has delivered the result of a parallel load.
   */
  public interface ParallelLoadListener {
    void onResulted();
  }

  public AmberBannerManagerImpl(Context context, String amberUnitId, AmberBannerAdListener listener,
      ViewGroup containerView, int bannerSize, int loadMethod, List<AdData> adDataList) {
    this.context = context;
    this.amberUnitId = amberUnitId;
    this.listener = listener;
    this.containerView = containerView;
    this.bannerSize = bannerSize;
    this.loadMethod = loadMethod;
    this.adDataList = adDataList;
  }

  public void requestAd() {
    // Called before any controller exists, so the listener hears the chain begin even when it then
    // fails for lack of sources.
    listener.onBannerAdChainBeginRun(this);
    AmberBannerController last = null;
    for (AdData adData : adDataList) {
      // Steps count only the sources that have a controller, so the head is always step 0.
      AmberBannerController controller = AdFactory.createBannerAd(controllers.size(), adData, context,
          amberUnitId, listener, loadMethod, containerView, bannerSize);
      if (controller == null) {
        continue;
      }
      if (last != null) {
        last.nextAdController(controller);
      }
      last = controller;
      controllers.add(controller);
    }
    // No source has a banner controller: one error is reported and nothing loads.
    if (controllers.isEmpty()) {
      listener.onError("no ad source for unit " + amberUnitId);
      return;
    }
    if (loadMethod == 3) {
      // Sized by the controllers built, not by adDataList, so skipped sources take no page.
      ParallelReplaceBannerAdAdapter adapter = new ParallelReplaceBannerAdAdapter(context, controllers.size(),
          listener);
      for (AmberBannerController controller : controllers) {
        controller.setParallelReplaceLoadListener(adapter.getParallelLoadListener());
        controller.loadBannerAd();
      }
    } else if (loadMethod == 2) {
      ParallelLoadListener parallelLoadListener = new ParallelLoadListener() {
        @Override
        public void onResulted() {
          // Any controller delivering marks every controller of the chain as resulted, itself
          // included.
          for (AmberBannerController controller : controllers) {
            controller.setResulted();
          }
        }
      };
      for (AmberBannerController controller : controllers) {
        controller.setParallelLoadListener(parallelLoadListener);
        controller.loadBannerAd();
      }
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          for (AmberBannerController controller : controllers) {
            controller.setTimeOut();
          }
        }
      }, PARALLEL_TIME_OUT_MILLIS);
    } else {
      // Only the head starts. The links set above pass the load on down the chain.
      controllers.get(0).loadBannerAd();
    }
  }
}
