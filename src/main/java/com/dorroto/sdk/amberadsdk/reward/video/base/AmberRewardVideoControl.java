/*
 * Runs one step of a chain of reward-video ad loaders. A subclass implements loadAd, and the
 * network adapter it drives reports back through mAdListenerAdapter, which forwards each event to
 * the app's listener and to analytics. The chain is built with nextAdController, which returns its
 * argument so calls can be strung together: a.nextAdController(b).nextAdController(c) gives a→b→c.
 * Once a request is seen, the first load result wins. An error or a SerialTimeOut time-out (built
 * with 15000L) moves on to the next controller's loadAd, and only the last step reports onError to
 * the app.
 */
package com.dorroto.sdk.amberadsdk.reward.video.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAd;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AmberRewardVideoControl {

    /**
     * Application context, kept so it outlives any Activity; the context that was passed in,
     * possibly an Activity, is held only weakly in activityContext.
     */
    protected final Context context;

    protected final String mAmberAppId;
    protected final String mSdkAppId;
    protected final String mAmberAdUnitId;
    protected final String mSdkPlacementId;
    protected final int step;
    protected final AdapterEventListener mAdListenerAdapter;
    private AmberRewardVideoControl mNextAdController;
    private AmberRewardVideoAdListener mAdListener;
    protected final WeakReference<Context> activityContext;
    /**
     * Last message given to onError; the app receives it when the chain ends on an error rather
     * than a time-out.
     */
    private String errorMsg = "";
    private AmberRewardVideoAdImpl amberRewardVideoAd;

    protected AmberRewardVideoControl(int step, Context context, String appId
            , Map<String, String> passbackParams, AmberRewardVideoAdListener mAdListener) {
        this.context = context.getApplicationContext();
        this.mAdListener = mAdListener;
        this.mAmberAppId = appId;
        // The adapter ids come from passbackParams, which must be non-null; a missing key leaves
        // the matching field null.
        this.mSdkAppId = passbackParams.get("ad_extras_key_app_id");
        this.mAmberAdUnitId = passbackParams.get("ad_extras_key_unit_id");
        this.mSdkPlacementId = passbackParams.get("ad_extras_key_placement_id");
        this.step = step;
        mAdListenerAdapter = new AdapterEventListener();
        activityContext = new WeakReference<>(context);
    }

    public AmberRewardVideoControl getNextAdController() {
        return mNextAdController;
    }

    public boolean isNextAdController() {
        return mNextAdController != null;
    }

    /**
     * Returns the argument rather than this, so each chained call links onto the newest step.
     */
    public AmberRewardVideoControl nextAdController(AmberRewardVideoControl nextAdController) {
        this.mNextAdController = nextAdController;
        return nextAdController;
    }

    public abstract void loadAd();

    // 库内部处理 Adapter 给出的回调，统一实现重复的逻辑
    public class AdapterEventListener extends AmberRewardVideoAdListener {

        /**
         * Simple class name of the ad from the latest onAdRequest, used as the log prefix.
         */
        private String _TAG;
        private SerialTimeOut serialTimeOut = new SerialTimeOut(15000L);

        /**
         * Set by whichever of onAdLoaded or onError arrives first, so any later result from the
         * adapter is ignored.
         */
        private volatile boolean hasOnLoadResultCallback = false;
        private volatile boolean hasOnAdRequestCallback = false;

        protected AdapterEventListener() {
        }

        @Override
        public void onAdLoaded(final AmberRewardVideoAd ad) {
            log("onAdLoaded");
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            // The flag is set before this check, so a result that comes after the time-out is
            // still marked as handled and then dropped, because the time-out callback set up in
            // onAdRequest has already advanced the chain.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();

            if (mAdListener != null) {
                mAdListener.onAdLoaded(ad);
                ((AmberRewardVideoAdImpl) ad).analyticsAdapter.sendAdFill(true);
            }
        }

        @Override
        public void onAdClose(AmberRewardVideoAd ad) {
            log("onAdClose");
            if (mAdListener != null) {
                mAdListener.onAdClose(ad);
            }
        }

        @Override
        public void onAdClicked(AmberRewardVideoAd ad) {
            log("onAdClicked");
            if (mAdListener != null) {
                mAdListener.onAdClicked(ad);
            }
            ((AmberRewardVideoAdImpl) ad).analyticsAdapter.sendAdClick();
        }

        @Override
        public void onError(String errorMessage) {
            log("onAdError " + errorMessage);
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            // Saved before the time-out check so that loadNextChainAd can report this message if
            // this is the last step.
            errorMsg = errorMessage;
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();

            // A null adapter tells loadNextChainAd this is an error, not a time-out, so no timeout
            // event is sent and errorMsg is reported instead.
            loadNextChainAd(null);
        }

        @Override
        public void onVideoStarted(AmberRewardVideoAd ad) {
            log("onVideoStarted");
            if (mAdListener != null) {
                mAdListener.onVideoStarted(ad);
            }
            ((AmberRewardVideoAdImpl) ad).analyticsAdapter.sendAdImpression();
        }

        @Override
        public void onVideoCompleted(AmberRewardVideoAd ad) {
            log("onVideoCompleted");
            if (mAdListener != null) {
                mAdListener.onVideoCompleted(ad);
            }
        }

        @Override
        public void onRewarded(AmberRewardVideoAd ad) {
            log("onRewarded");
            if (mAdListener != null) {
                mAdListener.onRewarded(ad);
            }
            ((AmberRewardVideoAdImpl) ad).analyticsAdapter.sendAdRewarded();
        }

        @Override
        public void onAdRequest(AmberRewardVideoAd ad) {
            _TAG = ad.getClass().getSimpleName();

            log("onAdRequest");
            // Only the first request starts the request clock, sends the request analytics event
            // and starts the time-out watch.
            if (hasOnAdRequestCallback) {
                return;
            }
            hasOnAdRequestCallback = true;

            final AmberRewardVideoAdImpl impl = (AmberRewardVideoAdImpl) ad;
            impl.startRequestTime = System.currentTimeMillis();
            impl.analyticsAdapter.sendAdRequest();

            if (mAdListener != null) {
                mAdListener.onAdRequest(impl);
            }

            // If no result arrives before SerialTimeOut fires, the chain advances as if this step
            // had failed, passing the analytics adapter so the time-out is recorded.
            serialTimeOut.serialCheckTimeOut(new SerialTimeOut.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    loadNextChainAd(impl == null ? null : impl.analyticsAdapter);
                }
            });
        }

        /**
         * With a next controller, its loadAd starts the next step and the app hears nothing yet.
         * Otherwise a time-out (non-null adapter) sends "error_timeout" to analytics and to the
         * app. An error (null adapter) reports the saved message; for example, onError("no fill")
         * on the last step gives the app "no fill".
         */
        private void loadNextChainAd(AdEventAnalyticsAdapter adapter) {
            //load next item in chain either mediation or backup ad
            if (isNextAdController()) {
                mNextAdController.loadAd();
            } else {
                String errorMsg = "error_timeout";
                if (adapter != null) {
                    adapter.sendTimeoutAdError(errorMsg);
                } else {
                    errorMsg = AmberRewardVideoControl.this.errorMsg;
                }

                if (mAdListener != null) {
                    mAdListener.onError(errorMsg);
                }
            }
        }

        private void log(String logStr) {
            AmberAdLog.v(_TAG + " " + logStr);
        }
    }
}
