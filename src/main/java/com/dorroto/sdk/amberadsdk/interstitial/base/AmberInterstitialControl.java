/*
 * Runs one interstitial source as a link in a chain built with nextAdController, and turns its
 * network's callbacks into results for the app's listener. Each network ad reports to
 * mAdListenerAdapter, which logs and forwards to a serial or parallel strategy chosen once from
 * loadMethod. In serial mode a step starts the next step's loadInterstitialAd when it fails or
 * times out. In parallel mode all steps load at once, and the flags isTimeOut, canResultNow,
 * isResulted and hasError decide whether a loaded ad is delivered now, held or skipped. A set
 * ParallelLoadListener is told of each delivery.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAdController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * One step in a chain of interstitial sources; loadMethod picks parallel (2, and 3, since an
 * interstitial has no view to replace) or serial (other values) result handling.
 */
public abstract class AmberInterstitialControl implements IAdController {
    protected final String mAmberAppId;
    protected final String mAmberAdUnitId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;

    /**
     * isTimeOut means the wait for earlier steps is over. canResultNow means every earlier step
     * failed. isResulted means the chain already delivered an ad. hasError means this step's load
     * failed, with errorMsg holding its message.
     */
    private boolean isTimeOut = false;
    private boolean isResulted = false;
    private boolean canResultNow = false;
    private boolean hasError = false;

    private String errorMsg = "";
    protected final int step;
    protected final int loadMethod;

    private AmberInterstitialManager.ParallelLoadListener parallelLoadListener;
    private final AmberInterstitialAdListener mAdListener;
    private AmberInterstitialControl mNextAdController;
    /**
     * The latest ad loaded in parallel mode, kept so that setTimeOut or setCanResultNow can
     * deliver it later.
     */
    private AmberInterstitialAdImpl amberInterstitialAd;

    protected final WeakReference<Context> activityContext;
    protected final AdapterEventListener mAdListenerAdapter;
    protected final Context context;

    @Override
    public int getAdStep() {
        return step;
    }

    protected AmberInterstitialControl(int step, Context context, String amberAppId, Map<String, String> extrasMap,
                                       AmberInterstitialAdListener amberInterstitialAdListener, int loadMethod) {
        // Only the application context is kept strongly; the given context, usually the Activity
        // the interstitial is shown from, is held weakly in activityContext.
        this.context = context.getApplicationContext();
        this.mAdListener = amberInterstitialAdListener;
        this.mAmberAppId = amberAppId;
        this.mAmberAdUnitId = extrasMap.get("ad_extras_key_unit_id");
        this.mSdkAppId = extrasMap.get("ad_extras_key_app_id");
        this.mSdkPlacementId = extrasMap.get("ad_extras_key_placement_id");
        this.step = step;
        this.loadMethod = loadMethod;
        activityContext = new WeakReference<>(context);

        // Step 0 has no earlier step to wait for, so its result is given as soon as it arrives.
        if (step == 0) {
            canResultNow = true;
        }
        this.mAdListenerAdapter = new AdapterEventListener();
    }

    public AmberInterstitialControl getNextAdController() {
        return mNextAdController;
    }

    public boolean isNextAdController() {
        return mNextAdController != null;
    }

    /**
     * Returns the new next controller so calls can be chained:
     * a.nextAdController(b).nextAdController(c) links a, then b, then c.
     */
    public AmberInterstitialControl nextAdController(AmberInterstitialControl nextPlatform) {
        mNextAdController = nextPlatform;
        return mNextAdController;
    }

    /**
     * Parallel loading: the wait for the earlier steps is over, so a loaded ad is delivered now.
     */
    public void setTimeOut() {
        isTimeOut = true;
        // For the last step the timeout applies only when isNeedHandleTimeOut allows it, which it
        // does unless a subclass overrides it.
        if (isNextAdController() || isNeedHandleTimeOut()) {
            // isResulted, set through setResulted, stops a second delivery once an ad was already
            // given.
            if (!isResulted && amberInterstitialAd != null) {
                deliver(amberInterstitialAd);
            }
        }
    }

    /**
     * Parallel loading: every earlier step has failed, so this step's ad, or its error, is given
     * now; an error is passed down the chain, or reported by the last step.
     */
    private void setCanResultNow() {
        canResultNow = true;
        if (!isResulted && amberInterstitialAd != null) {
            deliver(amberInterstitialAd);
        }
        // Example with steps 0, 1 and 2 all failing: step 0's error calls step 1's
        // setCanResultNow. If step 1 already failed, it calls step 2's. Step 2, failed and last,
        // reports errorMsg. If step 1 has not answered yet, the cascade waits and resumes from its
        // onError.
        if (hasError) {
            if (isNextAdController()) {
                getNextAdController().setCanResultNow();
            } else if (mAdListener != null) {
                mAdListener.onError(errorMsg);
            }
        }
    }

    public void setResulted() {
        isResulted = true;
    }

    public void setParallelLoadListener(AmberInterstitialManager.ParallelLoadListener parallelLoadListener) {
        this.parallelLoadListener = parallelLoadListener;
    }

    protected boolean isNeedHandleTimeOut() {
        return true;
    }

    public abstract void loadInterstitialAd();

    /**
     * Reports the ad to the app listener, logs a delivered fill, then tells the parallel load
     * listener if one is set.
     */
    private void deliver(AmberInterstitialAdImpl ad) {
        if (mAdListener != null) {
            mAdListener.onAdLoaded(ad);
        }
        ad.analyticsAdapter.sendAdFill(true);
        if (parallelLoadListener != null) {
            parallelLoadListener.onResulted();
        }
    }

    /**
     * Wraps the callbacks of the network ads and passes them to the strategy of loadMethod.
     */
    public class AdapterEventListener implements AmberInterstitialAdListener {
        private String _TAG;
        private final AmberInterstitialAdListener proxy;

        public AdapterEventListener() {
            // Chosen once here; loadMethod is final, so the strategy never changes for this
            // controller.
            if (loadMethod == 2 || loadMethod == 3) {
                proxy = new ParallelAdapterEventListener();
            } else {
                proxy = new SerialAdapterEventListener();
            }
        }

        @Override
        public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
            proxy.onAdRequest(amberInterstitialAd);
            // The log tag is taken from the requesting ad's class name after the strategy has
            // handled the request.
            _TAG = amberInterstitialAd.getClass().getSimpleName();
            log("onAdRequest");
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
            proxy.onAdLoaded(amberInterstitialAd);
            log("onAdLoaded");
        }

        @Override
        public void onError(String error) {
            proxy.onError(error);
            log("onAdError " + error);
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
            proxy.onLoggingImpression(amberInterstitialAd);
            log("onAdImpression");
        }

        @Override
        public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
            proxy.onAdClose(amberInterstitialAd);
            log("onAdClose");
        }

        @Override
        public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
            proxy.onAdClicked(amberInterstitialAd);
            log("onAdClicked");
        }

        private void log(String type) {
            AmberAdLog.v(_TAG + " " + type);
        }
    }

    private abstract class AbstractAdapterEventListener implements AmberInterstitialAdListener {

        @Override
        public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
            ((AmberInterstitialAdImpl) amberInterstitialAd).analyticsAdapter.sendAdRequest();
            if (mAdListener != null) {
                mAdListener.onAdRequest(amberInterstitialAd);
            }
        }

        /**
         * Logs an undelivered fill only; each strategy decides whether and when the ad is
         * delivered.
         */
        @Override
        public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
            ((AmberInterstitialAdImpl) amberInterstitialAd).analyticsAdapter.sendAdFill(false);
        }

        @Override
        public void onError(String error) {
            // The error is recorded, not reported; the strategy decides whether it goes down the
            // chain or to the app.
            hasError = true;
            errorMsg = error;
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
            if (mAdListener != null) {
                mAdListener.onLoggingImpression(amberInterstitialAd);
            }
            ((AmberInterstitialAdImpl) amberInterstitialAd).analyticsAdapter.sendAdImpression();
        }

        @Override
        public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
            if (mAdListener != null) {
                mAdListener.onAdClose(amberInterstitialAd);
            }
        }

        @Override
        public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
            if (mAdListener != null) {
                mAdListener.onAdClicked(amberInterstitialAd);
            }
            ((AmberInterstitialAdImpl) amberInterstitialAd).analyticsAdapter.sendAdClick();
        }
    }

    /**
     * Serial loading: a step that fails or does not answer within 15 s hands over to the next one.
     */
    private class SerialAdapterEventListener extends AbstractAdapterEventListener {
        /**
         * A 15 s budget per step, started by the first onAdRequest.
         */
        private final SerialTimeOut serialTimeOut = new SerialTimeOut(15 * 1000L);
        /**
         * Each flag lets only the first callback of its kind through, so a network repeating a
         * load result or request is ignored.
         */
        private volatile boolean hasOnLoadResultCallback = false;
        private volatile boolean hasOnAdRequestCallback = false;

        @Override
        public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            super.onAdLoaded(amberInterstitialAd);
            // After a timeout the chain has already moved on, so a late load is dropped.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            if (mAdListener != null) {
                mAdListener.onAdLoaded(amberInterstitialAd);
            }
            ((AmberInterstitialAdImpl) amberInterstitialAd).analyticsAdapter.sendAdFill(true);
        }

        @Override
        public void onError(String error) {
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            super.onError(error);
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            // null marks an ordinary error, so at the end of the chain the stored errorMsg is
            // reported.
            loadNextChainAd(null);
        }

        @Override
        public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
            if (hasOnAdRequestCallback) {
                return;
            }
            hasOnAdRequestCallback = true;
            super.onAdRequest(amberInterstitialAd);
            final AmberInterstitialAdImpl adImpl = (AmberInterstitialAdImpl) amberInterstitialAd;
            // If no result arrives in time, the next step starts. The adapter passed along marks
            // the case as a timeout should this be the last step.
            serialTimeOut.serialCheckTimeOut(new SerialTimeOut.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    loadNextChainAd(adImpl.analyticsAdapter);
                }
            });
        }

        /**
         * Starts the next step, or at the end of the chain reports the error: "error_timeout" when
         * an adapter is given (a timeout), else the last error.
         */
        private void loadNextChainAd(AdEventAnalyticsAdapter analyticsAdapter) {
            if (isNextAdController()) {
                mNextAdController.loadInterstitialAd();
            } else {
                String errorMg;
                if (analyticsAdapter != null) {
                    errorMg = "error_timeout";
                    analyticsAdapter.sendTimeoutAdError(errorMg);
                } else {
                    errorMg = errorMsg;
                }
                if (mAdListener != null) {
                    mAdListener.onError(errorMg);
                }
            }
        }
    }

    /**
     * Parallel loading: results are held until this step's turn comes, and an error after its turn
     * has come passes the turn to the next step.
     */
    private class ParallelAdapterEventListener extends AbstractAdapterEventListener {

        @Override
        public void onError(String error) {
            super.onError(error);
            // An error before this step's turn is only stored; setCanResultNow passes it on later.
            if (canResultNow) {
                if (isNextAdController()) {
                    getNextAdController().setCanResultNow();
                } else if (mAdListener != null) {
                    mAdListener.onError(error);
                }
            }
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
            super.onAdLoaded(amberInterstitialAd);
            AmberInterstitialAdImpl adImpl = (AmberInterstitialAdImpl) amberInterstitialAd;
            // Stored even when not delivered, so that setTimeOut or setCanResultNow can deliver it
            // later.
            AmberInterstitialControl.this.amberInterstitialAd = adImpl;
            // Example: step 1 loads while step 0 is still pending, so neither flag is set and the
            // ad is held. If step 0 then fails, setCanResultNow on step 1 delivers it.
            if (!isResulted && (isTimeOut || canResultNow)) {
                deliver(adImpl);
            }
        }
    }
}
