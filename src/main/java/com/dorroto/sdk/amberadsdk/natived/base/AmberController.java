/*
 * Filters the callbacks of one native ad source before they reach the caller's
 * AmberNativeEventListener. AdapterEventListener picks one strategy from loadMethod when it is
 * built and forwards every event to it. All strategies share AbstractAdapterEventListener, which
 * records the request time, sends analytics and passes on requests, impressions and clicks. They
 * differ in which load results go through: serial takes the first result and adds a timeout,
 * parallel gates on canResultNow and isResulted, and parallel-replace hands the first result to a
 * ParallelReplaceLoadListener. setIsMultiType, setResulted and setParallelReplaceLoadListener only
 * affect results that arrive after they are called.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.manager.IAmberNativeManager;
import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAdController;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * One native ad source; loadMethod picks serial (other values), parallel (2) or parallel-replace
 * (3) result handling.
 */
public abstract class AmberController implements IAdController {
    protected final String mAmberAppId;
    protected final String mAmberAdUnitId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;

    /**
     * Set by setResulted; once it is true, the parallel strategy stops delivering loads.
     */
    private boolean isResulted = false;
    /**
     * True from the start for step 0, or after setIsMultiType; the parallel strategy forwards
     * results only while it is true.
     */
    private boolean canResultNow = false;
    /**
     * Multi-type results skip the fill analytics in deliver.
     */
    private boolean isMultiType = false;

    /**
     * Last error passed to a failure callback; the serial strategy forwards this value to the
     * listener.
     */
    private String errorMsg = "";
    protected final int step;
    protected final int loadMethod;

    private final AmberNativeEventListener mAdListener;
    private ParallelReplaceLoadListener mParallelReplaceLoadListener;

    /**
     * Weak reference to the context as it was passed, while context below holds only its
     * application context.
     */
    protected final WeakReference<Context> activityContext;
    protected final AdapterEventListener mAdListenerAdapter;
    protected final Context context;
    protected final AmberViewBinder viewBinder;

    @Override
    public int getAdStep() {
        return step;
    }

    protected AmberController(int step, Context context, String amberAppId, AmberViewBinder viewBinder,
                              Map<String, String> extrasMap, AmberNativeEventListener adListener,
                              int loadMethod) {
        // Application context, so this controller does not hold an activity; a null context throws
        // here.
        this.context = context.getApplicationContext();
        this.mAdListener = adListener;
        this.mAmberAppId = amberAppId;
        // The ids come from the extras map; a missing key leaves the id null.
        this.mAmberAdUnitId = extrasMap.get("ad_extras_key_unit_id");
        this.mSdkAppId = extrasMap.get("ad_extras_key_app_id");
        this.mSdkPlacementId = extrasMap.get("ad_extras_key_placement_id");
        this.viewBinder = viewBinder;
        this.step = step;
        this.loadMethod = loadMethod;
        activityContext = new WeakReference<>(context);

        // Only step 0 starts able to answer in parallel mode; other steps need setIsMultiType.
        if (step == 0) {
            canResultNow = true;
        }
        // Built last because its constructor reads loadMethod, which must already be assigned.
        this.mAdListenerAdapter = new AdapterEventListener();
    }

    /**
     * Multi-type results can be delivered immediately; the caller sends their fill.
     */
    public void setIsMultiType() {
        canResultNow = true;
        isMultiType = true;
    }

    public void setResulted() {
        isResulted = true;
    }

    public void setParallelReplaceLoadListener(ParallelReplaceLoadListener parallelReplaceLoadListener) {
        this.mParallelReplaceLoadListener = parallelReplaceLoadListener;
    }

    /**
     * False for a source that answers from memory, which then gets no serial timeout.
     */
    protected boolean isNeedHandleTimeOut() {
        return true;
    }

    public abstract void loadNativeAd();

    /**
     * Passes a loaded ad to the caller and, unless it is multi-type, sends fill true. The ad must
     * be an AmberNativeAdImpl or the cast throws.
     */
    private void deliver(AmberNativeAd ad) {
        if (mAdListener != null) {
            mAdListener.onNativeAdLoaded(ad);
        }
        if (!isMultiType) {
            ((AmberNativeAdImpl) ad).analyticsAdapter.sendAdFill(true);
        }
    }

    /**
     * Wraps the callbacks of the network ads and passes them to the strategy of loadMethod.
     */
    public class AdapterEventListener implements AmberNativeEventListener {
        private String _TAG;
        private final AmberNativeEventListener proxy;

        public AdapterEventListener() {
            // Example: loadMethod 3 picks parallel-replace, 2 picks parallel, and 0, 1 or any
            // other value picks serial.
            if (loadMethod == 3) {
                proxy = new ParallelReplaceAdapterEventListener();
            } else if (loadMethod == 2) {
                proxy = new ParallelAdapterEventListener();
            } else {
                proxy = new SerialAdapterEventListener();
            }
        }

        @Override
        public void onNativeAdChainBeginRun(IAmberNativeManager manager) {
            proxy.onNativeAdChainBeginRun(manager);
        }

        @Override
        public void onNativeAdRequest(AmberNativeAd ad) {
            proxy.onNativeAdRequest(ad);
            // The tag comes from the ad's class name, so log lines name the network class.
            _TAG = ad.getClass().getSimpleName();
            log("onAdRequest");
        }

        @Override
        public void onNativeAdLoaded(AmberNativeAd ad) {
            proxy.onNativeAdLoaded(ad);
            log("onAdLoaded");
        }

        @Override
        public void onNativeAdFailed(String errorMsg) {
            proxy.onNativeAdFailed(errorMsg);
            log("onAdError " + errorMsg);
        }

        @Override
        public void onNativeAdImpression(AmberNativeAd ad) {
            proxy.onNativeAdImpression(ad);
            log("onAdImpression");
        }

        @Override
        public void onNativeAdClick(AmberNativeAd ad) {
            proxy.onNativeAdClick(ad);
            log("onAdClicked");
        }

        private void log(String type) {
            AmberAdLog.v(_TAG + " " + type);
        }
    }

    private abstract class AbstractAdapterEventListener implements AmberNativeEventListener {

        @Override
        public void onNativeAdChainBeginRun(IAmberNativeManager manager) {
        }

        @Override
        public void onNativeAdRequest(AmberNativeAd ad) {
            // The request time and analytics are set on the ad itself, so every ad that reaches
            // here must be an AmberNativeAdImpl.
            AmberNativeAdImpl adImpl = (AmberNativeAdImpl) ad;
            adImpl.startRequestTime = System.currentTimeMillis();
            adImpl.analyticsAdapter.sendAdRequest();
            if (mAdListener != null) {
                mAdListener.onNativeAdRequest(ad);
            }
        }

        @Override
        public void onNativeAdLoaded(AmberNativeAd ad) {
            ((AmberNativeAdImpl) ad).analyticsAdapter.sendAdFill(false);
        }

        @Override
        public void onNativeAdFailed(String error) {
            // Stores the error on the controller; each strategy decides whether and what to
            // forward.
            errorMsg = error;
        }

        @Override
        public void onNativeAdImpression(AmberNativeAd ad) {
            // In parallel-replace mode impressions reach the caller through
            // ParallelReplaceNativeAdAdapter instead.
            if (loadMethod != 3 && mAdListener != null) {
                mAdListener.onNativeAdImpression(ad);
            }
            ((AmberNativeAdImpl) ad).analyticsAdapter.sendAdImpression();
        }

        @Override
        public void onNativeAdClick(AmberNativeAd ad) {
            if (mAdListener != null) {
                mAdListener.onNativeAdClick(ad);
            }
            ((AmberNativeAdImpl) ad).analyticsAdapter.sendAdClick();
        }
    }

    /**
     * Serial loading: the first result counts, and a source that does not answer within 15 s
     * fails with "error_timeout".
     */
    private class SerialAdapterEventListener extends AbstractAdapterEventListener {
        /**
         * A 15 000 ms budget for this source, started when its first request arrives.
         */
        private final SerialTimeOut serialTimeOut = new SerialTimeOut(15 * 1000L);
        /**
         * Volatile because callbacks may come from network threads. The first of loaded or failed
         * wins; for example, a load that arrives after a failure is ignored.
         */
        private volatile boolean hasOnLoadResultCallback = false;
        private volatile boolean hasOnAdRequestCallback = false;

        @Override
        public void onNativeAdLoaded(AmberNativeAd ad) {
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            super.onNativeAdLoaded(ad);
            // If serialTimeOut has already timed out, the result is dropped. Otherwise
            // serialNotify is called before the listener is told.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            deliver(ad);
        }

        @Override
        public void onNativeAdFailed(String error) {
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            super.onNativeAdFailed(error);
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            if (mAdListener != null) {
                // errorMsg was just set from error by super, so this forwards the same text.
                mAdListener.onNativeAdFailed(errorMsg);
            }
        }

        @Override
        public void onNativeAdRequest(AmberNativeAd ad) {
            // Only the first request starts a timeout, so a repeated request does not start a
            // second one.
            if (hasOnAdRequestCallback) {
                return;
            }
            hasOnAdRequestCallback = true;
            super.onNativeAdRequest(ad);
            // A source that answers from memory skips the timeout, and its result goes through
            // unchecked.
            if (!isNeedHandleTimeOut()) {
                return;
            }
            final AmberNativeAdImpl adImpl = (AmberNativeAdImpl) ad;
            serialTimeOut.serialCheckTimeOut(new SerialTimeOut.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    String errorMg = "error_timeout";
                    // Analytics records this as a timeout error, separate from the error a network
                    // reports itself.
                    adImpl.analyticsAdapter.sendTimeoutAdError(errorMg);
                    if (mAdListener != null) {
                        mAdListener.onNativeAdFailed(errorMg);
                    }
                }
            });
        }
    }

    /**
     * Parallel loading: a result is given only once this source may answer (step 0 or multi-type)
     * and no result has been given yet.
     */
    private class ParallelAdapterEventListener extends AbstractAdapterEventListener {

        @Override
        public void onNativeAdFailed(String error) {
            super.onNativeAdFailed(error);
            // Failures go out whenever this source may answer, without checking isResulted, unlike
            // loads below.
            if (canResultNow && mAdListener != null) {
                mAdListener.onNativeAdFailed(error);
            }
        }

        @Override
        public void onNativeAdLoaded(AmberNativeAd ad) {
            super.onNativeAdLoaded(ad);
            // Example: at step 2 and not multi-type, canResultNow is false, so a load only sends
            // the fill analytics from super and the caller hears nothing.
            if (!isResulted && canResultNow) {
                deliver(ad);
            }
        }
    }

    /**
     * Parallel-replace loading: the first result of this source goes to the replace listener.
     */
    private class ParallelReplaceAdapterEventListener extends AbstractAdapterEventListener {
        private static final String TAG = "ParallelReplace:Native:Inner::";
        private volatile boolean hasOnLoadResultCallback = false;
        private volatile boolean hasOnAdRequestCallback = false;

        @Override
        public void onNativeAdLoaded(AmberNativeAd ad) {
            // The same first-result-wins rule as the serial strategy, but with no timeout.
            if (hasOnLoadResultCallback) {
                return;
            }
            AmberAdLog.e(TAG + " onAdLoaded " + getAdStep());
            hasOnLoadResultCallback = true;
            super.onNativeAdLoaded(ad);
            // Without a replace listener the result goes nowhere, and later results are still
            // ignored because the flag is already set.
            if (mParallelReplaceLoadListener != null) {
                mParallelReplaceLoadListener.onAdLoaded(AmberController.this, ad);
            }
        }

        @Override
        public void onNativeAdRequest(AmberNativeAd ad) {
            if (hasOnAdRequestCallback) {
                return;
            }
            hasOnAdRequestCallback = true;
            super.onNativeAdRequest(ad);
        }

        @Override
        public void onNativeAdFailed(String error) {
            if (hasOnLoadResultCallback) {
                return;
            }
            AmberAdLog.e(TAG + " onAdFailed " + getAdStep() + " " + error);
            hasOnLoadResultCallback = true;
            super.onNativeAdFailed(error);
            if (mParallelReplaceLoadListener != null) {
                // Errors go to the replace listener together with this controller, not to the
                // caller's listener.
                mParallelReplaceLoadListener.onError(AmberController.this, error);
            }
        }
    }
}
