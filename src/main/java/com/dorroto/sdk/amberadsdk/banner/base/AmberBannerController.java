/*
 * Controls one platform's banner request within a chain of controllers and decides when its result
 * reaches the outer listener. Subclasses implement loadBannerAd and give their ads
 * mAdListenerAdapter, which forwards every callback to one of three strategies picked by
 * loadMethod. In serial mode, the next controller loads after a failure or a 15 second timeout. In
 * parallel mode, a loaded ad is held until this step may report, which happens at step 0, on
 * timeout, or when an earlier step fails. In replace mode, results go to a
 * ParallelReplaceLoadListener. Controllers are linked with nextAdController, and the flags below
 * are shared by these paths.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.manager.AmberBannerManagerImpl;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;
import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAdController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AmberBannerController implements IAdController {
    protected final String mAmberAppId;
    protected final String mAmberAdUnitId;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;

    /**
     * In parallel mode, a held ad goes out once isTimeOut or canResultNow is true, and only while
     * isResulted is false.
     */
    private boolean isTimeOut = false;
    private boolean isResulted = false;
    private boolean canResultNow = false;
    /**
     * hasError and errorMsg keep the last failure, so a later setCanResultNow or the end of the
     * serial chain can report it.
     */
    private boolean hasError = false;
    private boolean isMultiType = false;

    private String errorMsg = "";
    protected final int step;
    protected final int loadMethod;

    private AmberBannerManagerImpl.ParallelLoadListener parallelLoadListener;
    private AmberBannerAdListener mAdListener;
    private AmberBannerController mNextAdController;
    /**
     * Set only by the parallel listener when an ad loads. setTimeOut and setCanResultNow deliver
     * this held ad.
     */
    private AmberBannerAdImpl amberBannerAd;

    protected final WeakReference<Context> activityContext;
    protected final AdapterEventListener mAdListenerAdapter;
    protected final Context context;
    protected ViewGroup containerView;
    protected int bannerSize;
    private ParallelReplaceLoadListener mParallelReplaceLoadListener;

    @Override
    public int getAdStep() {
        return step;
    }

    protected AmberBannerController(int step, Context context, String amberAppId, Map<String, String> extrasMap,
                                    AmberBannerAdListener amberBannerEventListener, int loadMethod,
                                    ViewGroup containerView, int bannerSize) {

        // Only the application context is kept strongly, while the caller's context is held weakly
        // in activityContext.
        this.context = context.getApplicationContext();
        this.mAdListener = amberBannerEventListener;
        this.mAmberAppId = amberAppId;
        this.mAmberAdUnitId = extrasMap.get("ad_extras_key_unit_id");
        this.mSdkAppId = extrasMap.get("ad_extras_key_app_id");
        this.mSdkPlacementId = extrasMap.get("ad_extras_key_placement_id");
        this.step = step;
        this.loadMethod = loadMethod;
        activityContext = new WeakReference<>(context);

        // Step 0 may report its result at once, while other steps wait for a timeout or for the
        // step before them to fail.
        if (step == 0) {
            canResultNow = true;
        }
        this.containerView = containerView;
        this.bannerSize = bannerSize;
        // Created last because its constructor reads loadMethod; if it were built earlier, it
        // would see 0 and always choose the serial listener.
        this.mAdListenerAdapter = new AdapterEventListener();
    }

    public AmberBannerController getNextAdController() {
        return mNextAdController;
    }

    public boolean isNextAdController() {
        return mNextAdController != null;
    }

    /**
     * Returns the argument so calls can be chained to build the list of controllers.
     */
    public AmberBannerController nextAdController(AmberBannerController nextPlatform) {
        mNextAdController = nextPlatform;
        return mNextAdController;
    }

    /**
     * 超时设置结果
     */
    public void setTimeOut() {
        // The flag stays set even when nothing is delivered, so a parallel ad that loads after
        // this point is reported immediately.
        isTimeOut = true;
        // isNeedHandleTimeOut returns true unless a subclass overrides it, so by default a held ad
        // is delivered on timeout even for the last controller.
        if (isNextAdController() || isNeedHandleTimeOut()) {
            //有平台依赖的情况下，超时才是最终结果
            if (!isResulted) {
                //若没有结果，有广告载入，超时返回
                if (amberBannerAd != null) {
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(amberBannerAd);
                    }
                    // In multi-type mode, the fill is not recorded and the container is left
                    // untouched; only the listener hears about the ad.
                    if (!isMultiType) {
                        amberBannerAd.analyticsAdapter.sendAdFill(true);
                        if (containerView != null) {
                            containerView.removeAllViewsInLayout();
                            containerView.addView(amberBannerAd.getAdView(null));
                        }
                    }
                    if (parallelLoadListener != null) {
                        parallelLoadListener.onResulted();
                    }
                }
            }
        }
    }

    /**
     * 由于是并行，存在先失败到判断，所以一旦失败就要通知储存信息的下一平台
     */
    private void setCanResultNow() {
        // Called by the previous controller once it has failed. A held ad is delivered now. If
        // this controller has also failed, the turn moves on to the next controller or, at the end
        // of the chain, the last error goes to the listener. Example: step 0 fails while step 1
        // already holds an ad, so step 1 reports it; if step 1 had failed too and step 2 is last,
        // step 2 reports its ad or its error.
        canResultNow = true;
        if (!isResulted) {
            //若没有结果，有广告载入，通知返回
            if (amberBannerAd != null) {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(amberBannerAd);
                }
                if (!isMultiType) {
                    amberBannerAd.analyticsAdapter.sendAdFill(true);
                    if (containerView != null) {
                        containerView.removeAllViewsInLayout();
                        containerView.addView(amberBannerAd.getAdView(null));
                    }
                }
                if (parallelLoadListener != null) {
                    parallelLoadListener.onResulted();
                }
            }

        }
        if (hasError) {
            //若有读取错误消息，立即通知
            if (isNextAdController()) {
                getNextAdController().setCanResultNow();
            } else {
                //将最后的错误返回
                if (mAdListener != null) {
                    mAdListener.onError(errorMsg);
                }
            }

        }
    }

    /**
     * A multi-type controller may always report, and it never fills the container itself.
     */
    public void setIsMultiType() {
        canResultNow = true;
        isMultiType = true;
    }

    public void setResulted() {
        isResulted = true;
    }

    public void setParallelLoadListener(AmberBannerManagerImpl.ParallelLoadListener parallelLoadListener) {
        this.parallelLoadListener = parallelLoadListener;
    }

    public void setParallelReplaceLoadListener(ParallelReplaceLoadListener parallelReplaceLoadListener) {
        this.mParallelReplaceLoadListener = parallelReplaceLoadListener;
    }

    /**
     * A subclass can return false, so that a timeout delivers nothing when there is no next
     * controller.
     */
    protected boolean isNeedHandleTimeOut() {
        return true;
    }

    public abstract void loadBannerAd();

    /**
     * 回调方法包装类
     */
    public class AdapterEventListener implements AmberBannerAdListener {
        private String _TAG;
        private AmberBannerAdListener amberBannerEventListenerProxy;

        public AdapterEventListener() {
            // 3 selects replace mode, 2 selects parallel, and any other value selects serial.
            if (loadMethod == 3) {
                amberBannerEventListenerProxy = new ParallelReplaceAdapterEventListener();
            } else if (loadMethod == 2) {
                amberBannerEventListenerProxy = new ParallelAdapterEventListener();
            } else {
                amberBannerEventListenerProxy = new SerialAdapterEventListener();
            }
        }

        @Override
        public void onBannerAdChainBeginRun(IAmberBannerManager manager) {
            amberBannerEventListenerProxy.onBannerAdChainBeginRun(manager);
        }

        @Override
        public void onAdRequest(AmberBannerAd amberBannerAd) {
            amberBannerEventListenerProxy.onAdRequest(amberBannerAd);
            // _TAG is taken from the first request, so log lines written before onAdRequest show
            // null as their prefix.
            _TAG = amberBannerAd.getClass().getSimpleName();
            log("onAdRequest");
        }

        @Override
        public void onAdLoaded(AmberBannerAd amberBannerAd) {
            amberBannerEventListenerProxy.onAdLoaded(amberBannerAd);
            log("onAdLoaded");
        }

        @Override
        public void onError(String error) {
            amberBannerEventListenerProxy.onError(error);
            log("onAdError " + error);
        }

        @Override
        public void onLoggingImpression(AmberBannerAd amberBannerAd) {
            amberBannerEventListenerProxy.onLoggingImpression(amberBannerAd);
            log("onAdImpression");
        }

        @Override
        public void onAdClose(AmberBannerAd amberBannerAd) {
            amberBannerEventListenerProxy.onAdClose(amberBannerAd);
            log("onAdClose");
        }

        @Override
        public void onAdClicked(AmberBannerAd amberBannerAd) {
            amberBannerEventListenerProxy.onAdClicked(amberBannerAd);
            log("onAdClicked");
        }

        private void log(String type) {
            AmberAdLog.v(_TAG + " " + type);
        }
    }

    /**
     * 抽取公共逻辑
     */
    private abstract class AbstractAdapterEventListener implements AmberBannerAdListener {

        @Override
        public void onBannerAdChainBeginRun(IAmberBannerManager manager) {

        }

        @Override
        public void onAdRequest(AmberBannerAd amberBannerAd) {
            // Overwrites the request time set by the ad itself, then records the request and
            // forwards it.
            amberBannerAd.startRequestTime = System.currentTimeMillis();
            ((AmberBannerAdImpl) amberBannerAd).analyticsAdapter.sendAdRequest();
            if (mAdListener != null) {
                mAdListener.onAdRequest(amberBannerAd);
            }
        }

        /**
         * Every load records sendAdFill(false), and the strategies call sendAdFill(true) only when
         * they hand the ad out.
         */
        @Override
        public void onAdLoaded(AmberBannerAd amberBannerAd) {
            ((AmberBannerAdImpl) amberBannerAd).analyticsAdapter.sendAdFill(false);
        }

        @Override
        public void onError(String error) {
            // Only records the failure, and each strategy decides whether to report it.
            hasError = true;
            errorMsg = error;
        }

        @Override
        public void onLoggingImpression(AmberBannerAd amberBannerAd) {
            // In replace mode, impressions reach only analytics and not the outer listener.
            if (loadMethod != 3) {
                if (mAdListener != null) {
                    mAdListener.onLoggingImpression(amberBannerAd);
                }
            }
            ((AmberBannerAdImpl) amberBannerAd).analyticsAdapter.sendAdImpression();
        }

        @Override
        public void onAdClose(AmberBannerAd amberBannerAd) {
            if (mAdListener != null) {
                mAdListener.onAdClose(amberBannerAd);
            }
        }

        @Override
        public void onAdClicked(AmberBannerAd amberBannerAd) {
            if (mAdListener != null) {
                mAdListener.onAdClicked(amberBannerAd);
            }
            ((AmberBannerAdImpl) amberBannerAd).analyticsAdapter.sendAdClick();
        }
    }

    /**
     * 串行联机时逻辑
     */
    private class SerialAdapterEventListener extends AbstractAdapterEventListener {
        //是否超时
        private SerialTimeOut serialTimeOut = new SerialTimeOut(15 * 1000L);
        /**
         * These flags mean only the first result and the first request are handled, so repeated
         * callbacks neither restart the timer nor advance the chain twice.
         */
        private volatile boolean hasOnLoadResultCallback = false;
        private volatile boolean hasOnAdRequestCallback = false;

        private SerialAdapterEventListener() {
            super();
        }

        @Override
        public void onAdLoaded(final AmberBannerAd amberBannerAd) {
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            super.onAdLoaded(amberBannerAd);
            // If the 15 second timer has already fired, the chain has moved on, so this late ad is
            // not reported.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            // Tells the timer that a result arrived before the ad is reported.
            serialTimeOut.serialNotify();
            if (mAdListener != null) {
                mAdListener.onAdLoaded(amberBannerAd);
            }
            if (!isMultiType) {
                ((AmberBannerAdImpl) amberBannerAd).analyticsAdapter.sendAdFill(true);
                if (containerView != null) {
                    containerView.removeAllViewsInLayout();
                    containerView.addView(amberBannerAd.getAdView(null));
                }
            }

        }

        @Override
        public void onError(String error) {
            if (hasOnLoadResultCallback) {
                return;
            }
            hasOnLoadResultCallback = true;
            super.onError(error);
            // A late failure after the timeout is dropped as well, because the timeout has already
            // called loadNextChainAd.
            if (serialTimeOut.isTimeOut()) {
                return;
            }
            serialTimeOut.serialNotify();
            // Passing null makes loadNextChainAd report the stored errorMsg instead of a timeout
            // when this is the last controller.
            loadNextChainAd(null);
        }

        @Override
        public void onAdRequest(final AmberBannerAd amberBannerAd) {
            if (hasOnAdRequestCallback) {
                return;
            }
            hasOnAdRequestCallback = true;
            super.onAdRequest(amberBannerAd);
            // The timer starts on the first request. If no result arrives within 15 seconds,
            // loadNextChainAd gets this ad's analytics adapter, so a final failure is reported as
            // error_timeout.
            final AmberBannerAdImpl adImpl = (AmberBannerAdImpl) amberBannerAd;
            //串行策略下，增加超时机制，当前平台很多时间没有回调call back，将跳到下一个点位
            serialTimeOut.serialCheckTimeOut(new SerialTimeOut.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    loadNextChainAd(adImpl == null ? null : adImpl.getAnalyticsAdapter());
                }
            });
        }

        private void loadNextChainAd(AdEventAnalyticsAdapter analyticsAdapter) {
            //如果有下个平台，加载下个平台
            if (isNextAdController()) {
                // The next controller's loadBannerAd starts only now, so in serial mode the
                // platforms are tried one at a time.
                mNextAdController.loadBannerAd();
            } else {
                //如果没有下个平台，加载错误回调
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

    protected class ParallelAdapterEventListener extends AbstractAdapterEventListener {

        protected ParallelAdapterEventListener() {
            super();
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            // The error is always stored. Only when this step may already report is the turn
            // passed to the next step's setCanResultNow, or the error reported if there is no next
            // step; otherwise it waits for setCanResultNow.
            if (canResultNow) {
                //并行时，如果已经没有超时的可能，即判断部分已经运行完毕，唯有错误参数未设置
                if (isNextAdController()) {
                    getNextAdController().setCanResultNow();
                } else {
                    if (mAdListener != null) {
                        mAdListener.onError(error);
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(final AmberBannerAd amberBannerAd) {
            super.onAdLoaded(amberBannerAd);
            AmberBannerAdImpl adImpl = (AmberBannerAdImpl) amberBannerAd;
            // The ad is held even when it cannot be reported yet, so setTimeOut or setCanResultNow
            // can deliver it later.
            AmberBannerController.this.amberBannerAd = adImpl;
            if (!isResulted) {
                //没有结果时
                if (isTimeOut || canResultNow) {
                    //有结果的条件是已经超时，或者没有下一个平台可以的条件下
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(amberBannerAd);
                    }
                    if (!isMultiType) {
                        adImpl.analyticsAdapter.sendAdFill(true);
                        if (containerView != null) {
                            containerView.removeAllViewsInLayout();
                            containerView.addView(amberBannerAd.getAdView(null));
                        }
                    }
                    if (parallelLoadListener != null) {
                        parallelLoadListener.onResulted();
                    }

                }
            }

        }
    }

    /**
     * 不做超时处理
     */
    private class ParallelReplaceAdapterEventListener extends AbstractAdapterEventListener {
        private static final String TAG = "ParallelReplace:Banner:Inner::";

        /**
         * Only the first result is passed on, and this mode has no timer, so a controller that
         * never answers sends nothing.
         */
        private volatile boolean hasOnLoadResultCallback = false;
        private volatile boolean hasOnAdRequestCallback = false;

        private ParallelReplaceAdapterEventListener() {
            super();
        }

        @Override
        public void onAdLoaded(final AmberBannerAd amberBannerAd) {
            if (hasOnLoadResultCallback) {
                return;
            }
            AmberAdLog.e(TAG + " onAdLoaded " + getAdStep());
            hasOnLoadResultCallback = true;
            super.onAdLoaded(amberBannerAd);

            if (mParallelReplaceLoadListener != null) {
                // Passes this controller along with the ad, so the replace listener can tell which
                // step answered.
                mParallelReplaceLoadListener.onAdLoaded(AmberBannerController.this, amberBannerAd);
            }

        }


        @Override
        public void onAdRequest(AmberBannerAd amberBannerAd) {
            if (hasOnAdRequestCallback) {
                return;
            }
            hasOnAdRequestCallback = true;
            super.onAdRequest(amberBannerAd);
        }

        @Override
        public void onError(String error) {
            if (hasOnLoadResultCallback) {
                return;
            }
            AmberAdLog.e(TAG + " onAdFailed " + getAdStep() + " " + error);
            hasOnLoadResultCallback = true;
            super.onError(error);
            if (mParallelReplaceLoadListener != null) {
                // Failures go to the replace listener with this controller as well; the outer
                // listener is not told from here.
                mParallelReplaceLoadListener.onError(AmberBannerController.this, error);
            }
        }
    }
}
