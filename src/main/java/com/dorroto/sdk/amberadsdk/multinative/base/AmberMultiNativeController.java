/*
 * Wraps one link in a chain of ad loaders. It builds either a native or a banner loader from the
 * ad data's style and funnels every event from that loader into one shared AmberMultiNativeAd and
 * then to the caller's listener. All events pass through AdapterEventListener, which forwards them
 * to one of three strategies chosen by loadMethod. In serial mode a failure starts the next
 * controller's load. In parallel mode a result waits for this link's turn or the timeout, and a
 * failure passes the turn down the chain. In parallel-replace mode only the first result counts
 * and is forwarded to an outside listener.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import android.content.Context;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManagerImpl;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;
import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;
import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAdController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

public class AmberMultiNativeController implements IAdController {

  private static final String TAG = "AmberMultiController：";
  protected final Context context;
  private AmberController amberController;
  private AmberBannerController amberBannerController;
  private AmberMultiNativeAd amberMultiNativeAd;
  private AmberMultiNativeAdListener mOutAdListener;
  protected final int loadMethod;
  private AmberMultiNativeController mNextAdController;
  protected final AdapterEventListener mAdListenerAdapter;

  private AdData adData;
  protected final int step;

  public AmberMultiNativeController(int step,
      Context context,
      String adUnitId,
      AmberViewBinder binder,
      AdData adData,
      AmberMultiNativeAdListener mOutAdListener,
      int loadMethod,
      ViewGroup mContainerView, int bannerType) {
    this.step = step;
    // Step 0 is the head of the chain, so it may report as soon as it loads; later steps wait
    // until setCanResultNow hands them the turn.
    if (step == 0) {
      canResultNow = true;
    }
    this.adData = adData;
    // Only the application context is kept, so the controller does not hold on to an activity
    // passed in by the caller.
    this.context = context.getApplicationContext();
    this.mOutAdListener = mOutAdListener;
    this.loadMethod = loadMethod;
    // Created before the loaders, whose callbacks all route into this adapter.
    mAdListenerAdapter = new AdapterEventListener();
    // One ad object is shared by every event; each callback overwrites its native or banner slot
    // before forwarding.
    amberMultiNativeAd = new AmberMultiNativeAd();
    this.mContainerView = mContainerView;
    // Ad style 2 builds a banner loader and every other style a native loader, so at most one of
    // the two controllers is set.
    if (adData.getAdStyle() != 2) {
      amberController = AdFactory
          .createNativeAd(step, adData, context, adUnitId, binder,
              new AmberNativeEventListener() {
                @Override
                public void onNativeAdLoaded(AmberNativeAd ad) {
                  amberMultiNativeAd.setAmberNativeAd(ad);
                  mAdListenerAdapter.onAdLoaded(amberMultiNativeAd);
                }

                @Override
                public void onNativeAdFailed(String errorMsg) {
                  mAdListenerAdapter.onAdFailed(errorMsg);
                }

                @Override
                public void onNativeAdClick(AmberNativeAd ad) {
                  amberMultiNativeAd.setAmberNativeAd(ad);
                  mAdListenerAdapter.onAdClick(amberMultiNativeAd);
                }

                @Override
                public void onNativeAdImpression(AmberNativeAd ad) {
                  amberMultiNativeAd.setAmberNativeAd(ad);
                  mAdListenerAdapter.onAdImpression(amberMultiNativeAd);
                }

                @Override
                public void onNativeAdRequest(AmberNativeAd ad) {
                  // Request events pass the shared ad without storing the request-time ad in it.
                  mAdListenerAdapter.onAdRequest(amberMultiNativeAd);
                }

                @Override
                public void onNativeAdChainBeginRun(IAmberNativeManager manager) {
                }
              }, loadMethod);
    } else {
      amberBannerController = AdFactory
          .createBannerAd(step, adData, context, adUnitId,
              new AmberBannerAdListener() {
                @Override
                public void onError(String errorMsg) {
                  mAdListenerAdapter.onAdFailed(errorMsg);
                }

                @Override
                public void onAdLoaded(AmberBannerAd ad) {
                  amberMultiNativeAd.setAmberBannerAd(ad);
                  mAdListenerAdapter.onAdLoaded(amberMultiNativeAd);
                }

                @Override
                public void onAdClicked(AmberBannerAd ad) {
                  amberMultiNativeAd.setAmberBannerAd(ad);
                  mAdListenerAdapter.onAdClick(amberMultiNativeAd);
                }

                @Override
                public void onLoggingImpression(AmberBannerAd ad) {
                  amberMultiNativeAd.setAmberBannerAd(ad);
                  mAdListenerAdapter.onAdImpression(amberMultiNativeAd);
                }

                @Override
                public void onAdRequest(AmberBannerAd ad) {
                  mAdListenerAdapter.onAdRequest(amberMultiNativeAd);
                }

                @Override
                public void onAdClose(AmberBannerAd ad) {
                  amberMultiNativeAd.setAmberBannerAd(ad);
                  mAdListenerAdapter.onAdClose(amberMultiNativeAd);
                }

                @Override
                public void onBannerAdChainBeginRun(IAmberBannerManager manager) {
                }
              }, loadMethod, mContainerView, bannerType);
    }
    // Loads finished by the inner controller's own parallel-replace path go through the same
    // adapter as normal loads, so the strategy rules still apply.
    if (null != amberBannerController) {
      amberBannerController
          .setParallelReplaceLoadListener(new ParallelReplaceLoadListener<AmberBannerController, AmberBannerAd>() {
            @Override
            public void onAdLoaded(AmberBannerController controller, AmberBannerAd amberBannerAd) {
              amberMultiNativeAd.setAmberBannerAd(amberBannerAd);
              mAdListenerAdapter.onAdLoaded(amberMultiNativeAd);
            }

            @Override
            public void onError(AmberBannerController controller, String msg) {
              mAdListenerAdapter.onAdFailed(msg);
            }

          });
      amberBannerController.setIsMultiType();
    }
    if (null != amberController) {
      amberController.setParallelReplaceLoadListener(new ParallelReplaceLoadListener<AmberController, AmberNativeAd>() {
        @Override
        public void onAdLoaded(AmberController controller, AmberNativeAd ad) {
          amberMultiNativeAd.setAmberNativeAd(ad);
          mAdListenerAdapter.onAdLoaded(amberMultiNativeAd);
        }

        @Override
        public void onError(AmberController controller, String message) {
          mAdListenerAdapter.onAdFailed(message);
        }
      });
      amberController.setIsMultiType();
    }
  }

  /**
   * True when the factory returned neither loader, in which case loadAd does nothing.
   */
  public boolean isInvalidController() {
    if (null == amberBannerController && null == amberController) {
      return true;
    }
    return false;
  }

  @Override
  public int getAdStep() {
    return step;
  }

  public void loadAd() {
    // Banner is checked first, though the constructor sets only one of the two.
    if (null != amberBannerController) {
      amberBannerController.loadBannerAd();
    } else if (null != amberController) {
      amberController.loadNativeAd();
    }
  }

  public AmberMultiNativeController getNextAdController() {
    return mNextAdController;
  }

  public boolean isNextAdController() {
    return null != mNextAdController;
  }

  /**
   * Returns the argument rather than this, so calls chain into a list:
   * a.nextAdController(b).nextAdController(c) links a to b to c.
   */
  public AmberMultiNativeController nextAdController(
      AmberMultiNativeController nextAdController) {
    this.mNextAdController = nextAdController;
    return nextAdController;
  }

  /**
   * Gating state shared by the strategy listeners, setTimeOut and setCanResultNow. isResulted
   * blocks a second fill, canResultNow marks that this step holds the reporting turn, and
   * isTimeOut lets a loaded ad report without the turn.
   */
  private boolean isTimeOut = false;
  private boolean isResulted = false;
  private boolean canResultNow = false;
  private boolean hasError = false;
  private String errorMsg = "";
  private AmberMultiNativeManagerImpl.ParallelLoadListener parallelLoadListener;
  private ViewGroup mContainerView;

  // Platform 50010 does not need its timeout handled here
  protected boolean isNeedHandleTimeOut() {
    return adData.getPlatform() != AdFactory.PLATFORM_FLOW;
  }

  /**
   * After a timeout, a loaded ad may be delivered even though earlier steps have not failed yet.
   */
  public void setTimeOut() {
    isTimeOut = true;

    // The last controller on a platform that skips timeout handling only records the flag here; a
    // later parallel load still fills because isTimeOut is now true.
    if (!isNextAdController() && !isNeedHandleTimeOut()) {
      return;
    }

    if (isResulted) {
      return;
    }

    // Fills only if an ad already arrived; otherwise ParallelAdapterEventListener.onAdLoaded fills
    // when it arrives, since isTimeOut is set.
    if (!amberMultiNativeAd.isEmpty()) {
      filled(amberMultiNativeAd);
      if (parallelLoadListener != null) {
        parallelLoadListener.onResulted();
      }
    }
  }

  /**
   * Hands the reporting turn to this step. A pending loaded ad is delivered at once, and a stored
   * failure passes the turn on recursively. For example, if steps 1 and 2 failed before step 0
   * fails, step 0 calls step 1, step 1 calls step 2, and step 2 has no next step, so it reports
   * its own error to the outer listener.
   */
  private void setCanResultNow() {
    canResultNow = true;
    if (!isResulted && !amberMultiNativeAd.isEmpty()) {
      filled(amberMultiNativeAd);
      if (parallelLoadListener != null) {
        parallelLoadListener.onResulted();
      }
    }
    if (hasError) {
      if (this.isNextAdController()) {
        this.getNextAdController().setCanResultNow();
      } else if (mOutAdListener != null) {
        mOutAdListener.onAdFailed(errorMsg);
      }
    }
  }

  /**
   * Marks this step finished so later loads are not filled, and passes the mark down to the inner
   * loader.
   */
  public void setResulted() {
    isResulted = true;
    if (amberBannerController != null) {
      amberBannerController.setResulted();
    } else if (amberController != null) {
      amberController.setResulted();
    }
  }

  public void setParallelLoadListener(AmberMultiNativeManagerImpl.ParallelLoadListener parallelLoadListener) {
    this.parallelLoadListener = parallelLoadListener;
  }

  /**
   * Delivers the ad to the outer listener, then records a fill for analytics. Nothing happens
   * without an outer listener. The casts expect the inner ads to be the Impl classes.
   */
  private void filled(AmberMultiNativeAd ad) {
    if (null != mOutAdListener) {
      mOutAdListener.onAdLoaded(ad);
      if (ad.isBanner()) {
        ((AmberBannerAdImpl) ad.getAmberBannerAd()).getAnalyticsAdapter().sendAdFill(true);
        if (null != mContainerView) {
          // Clears the container without requesting a layout; the following addView requests one,
          // so the banner replaces any previous children.
          mContainerView.removeAllViewsInLayout();
          mContainerView.addView(ad.getAmberBannerAd().getAdView(null));
        }
      } else if (ad.isNative()) {
        ((AmberNativeAdImpl) ad.getAmberNativeAd()).getAnalyticsAdapter().sendAdFill(true);
      }
    }
  }

  private ParallelReplaceLoadListener mParallelReplaceLoadListener;

  public void setParallelReplaceLoadListener(ParallelReplaceLoadListener parallelReplaceLoadListener) {
    this.mParallelReplaceLoadListener = parallelReplaceLoadListener;
  }

  /**
   * Parallel-replace strategy: only the first request and the first load result (success or
   * failure) are handled, and later ones from the inner loader are dropped. A load is not filled
   * here; it is handed to the outside listener together with this controller.
   */
  private class ParallelReplaceAdapterEventListener extends AbstractAdapterEventListener {
    private static final String TAG = "ParallelReplace:Multi:Inner::";
    /**
     * Volatile, so a flag set on one callback thread is seen by the others.
     */
    private volatile boolean hasOnAdRequestCallback = false;
    private volatile boolean hasOnLoadResultCallback = false;

    @Override
    public void onAdRequest(AmberMultiNativeAd ad) {
      if (hasOnAdRequestCallback) {
        return;
      }
      hasOnAdRequestCallback = true;
      super.onAdRequest(ad);
    }

    @Override
    public void onAdLoaded(AmberMultiNativeAd ad) {
      if (hasOnLoadResultCallback) {
        return;
      }
      AmberAdLog.e(TAG+ " onAdLoaded " + AmberMultiNativeController.this.getAdStep());
      hasOnLoadResultCallback = true;
      // The base onAdLoaded is empty, so this call has no effect; it only keeps the override
      // pattern.
      super.onAdLoaded(ad);
      if (mParallelReplaceLoadListener != null) {
        mParallelReplaceLoadListener.onAdLoaded(AmberMultiNativeController.this, ad);
      }
    }

    @Override
    public void onAdFailed(String errorMsg) {
      if (hasOnLoadResultCallback) {
        return;
      }
      AmberAdLog.e(TAG+ " onAdFailed " + AmberMultiNativeController.this.getAdStep()+ " " + errorMsg);
      hasOnLoadResultCallback = true;
      super.onAdFailed(errorMsg);
      if (mParallelReplaceLoadListener != null) {
        mParallelReplaceLoadListener.onError(AmberMultiNativeController.this, errorMsg);
      }
    }
  }

  /**
   * Parallel strategy: all steps load at once, but an ad is filled only before any result and only
   * when this step holds the turn or has timed out. Without the turn, a failure is only recorded
   * by super and waits until setCanResultNow picks it up.
   */
  protected class ParallelAdapterEventListener extends AbstractAdapterEventListener {

    @Override
    public void onAdLoaded(AmberMultiNativeAd ad) {
      if (!isResulted && (isTimeOut || canResultNow)) {
        filled(ad);
        if (parallelLoadListener != null) {
          parallelLoadListener.onResulted();
        }
      }
    }

    @Override
    public void onAdFailed(String errorMsg) {
      super.onAdFailed(errorMsg);
      if (canResultNow) {
        if (isNextAdController()) {
          getNextAdController().setCanResultNow();
        } else if (mOutAdListener != null) {
          mOutAdListener.onAdFailed(errorMsg);
        }
      }
    }
  }

  /**
   * Serial strategy: a step loads only after the previous one failed, so each successful load
   * fills at once and each failure starts the next step or ends the chain.
   */
  protected class SerialAdapterEventListener extends AbstractAdapterEventListener {

    @Override
    public void onAdLoaded(AmberMultiNativeAd ad) {
      filled(ad);
    }

    @Override
    public void onAdFailed(String errorMsg) {
      super.onAdFailed(errorMsg);
      if (isNextAdController()) {
        mNextAdController.loadAd();
      } else if (mOutAdListener != null) {
        mOutAdListener.onAdFailed(errorMsg);
      }
    }
  }

  /**
   * Common behaviour: request, impression, close and click go straight to the outer listener.
   * Loads are ignored, and failures are stored in hasError and errorMsg for setCanResultNow to
   * read.
   */
  protected abstract class AbstractAdapterEventListener implements AmberMultiNativeAdListener {

    @Override
    public void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager
                                                 manager) {
    }

    @Override
    public void onAdRequest(AmberMultiNativeAd ad) {
      if (mOutAdListener != null) {
        mOutAdListener.onAdRequest(ad);
      }
    }

    @Override
    public void onAdLoaded(AmberMultiNativeAd ad) {

    }

    @Override
    public void onAdFailed(String errorMsg) {
      AmberMultiNativeController.this.hasError = true;
      AmberMultiNativeController.this.errorMsg = errorMsg;
    }

    @Override
    public void onAdImpression(AmberMultiNativeAd ad) {
      if (mOutAdListener != null) {
        mOutAdListener.onAdImpression(ad);
      }
    }

    @Override
    public void onAdClose(AmberMultiNativeAd ad) {
      if (mOutAdListener != null) {
        mOutAdListener.onAdClose(ad);
      }
    }

    @Override
    public void onAdClick(AmberMultiNativeAd ad) {
      if (mOutAdListener != null) {
        mOutAdListener.onAdClick(ad);
      }
    }
  }

  /**
   * Single listener given to the inner loaders. It fixes the strategy once, when the controller is
   * built, and delegates every event to it.
   */
  protected class AdapterEventListener implements AmberMultiNativeAdListener {

    private AmberMultiNativeAdListener amberMultiEventListenerProxy;

    // loadMethod 3: parallel replace, 2: parallel, anything else: serial
    protected AdapterEventListener() {
      if (loadMethod == 3) {
        amberMultiEventListenerProxy = new ParallelReplaceAdapterEventListener();
      } else if (loadMethod == 2) {
        amberMultiEventListenerProxy = new ParallelAdapterEventListener();
      } else {
        amberMultiEventListenerProxy = new SerialAdapterEventListener();
      }
    }

    /**
     * Chain-begin events are not forwarded to the strategy.
     */
    @Override
    public void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager
        manager) {

    }

    @Override
    public void onAdRequest(AmberMultiNativeAd ad) {
      amberMultiEventListenerProxy.onAdRequest(ad);
    }

    @Override
    public void onAdLoaded(AmberMultiNativeAd ad) {
      amberMultiEventListenerProxy.onAdLoaded(ad);
    }

    @Override
    public void onAdFailed(String errorMsg) {
      amberMultiEventListenerProxy.onAdFailed(errorMsg);
    }

    @Override
    public void onAdImpression(AmberMultiNativeAd ad) {
      amberMultiEventListenerProxy.onAdImpression(ad);
    }

    @Override
    public void onAdClose(AmberMultiNativeAd ad) {
      amberMultiEventListenerProxy.onAdClose(ad);
    }

    @Override
    public void onAdClick(AmberMultiNativeAd ad) {
      amberMultiEventListenerProxy.onAdClick(ad);
    }
  }
}
