/*
 * Shows an interstitial ad while a loading page is up. startWork enters the page and requests the
 * ad, and a timer of max milliseconds gives up on it. A loaded ad is shown once at least min
 * milliseconds have passed when autoPlay is set. closePage acts at most once, clears pending
 * posts, and either shows the ad or leaves the page and calls the continue callback. Handler posts
 * run on the main looper and share the cancel and close flags with the SDK callbacks.
 */
package com.ixvoro.iweather.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.manager.AmberInterstitialManager;

public final class InsertAdController {
    private final String unitId;
    /**
     * Minimum and maximum waits in milliseconds, both measured from the moment the ad is
     * requested.
     */
    private final long min;
    private final long max;
    private final boolean autoPlay;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnContinueCallback continueCallback;
    /**
     * Set by the max timeout, stopWork or closePage; after that a late onAdLoaded is ignored and
     * handleBackPressed returns false.
     */
    private boolean mIsCancelled = false;
    /**
     * Set by the first closePage; a later error or stop then neither exits nor continues again.
     */
    private boolean mIsClosed = false;
    private AmberInterstitialAd mInsertAd;
    private final LoadingPageSwitch loadingPageSwitch;
    /**
     * Shared by the min-delay show and the max timeout; closePage removes all pending posts and
     * the closed flag blocks a second run, so only the first of them takes effect.
     */
    private final Runnable checkCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closePage(autoPlay);
        }
    };

    public InsertAdController(String unitId, long min, long max, boolean autoPlay, LoadingPageSwitch loadingPageSwitch) {
        this.unitId = unitId;
        this.min = min;
        this.max = max;
        this.autoPlay = autoPlay;
        this.loadingPageSwitch = loadingPageSwitch;
    }

    public void setContinueCallback(OnContinueCallback continueCallback) {
        this.continueCallback = continueCallback;
    }

    public void startWork(Activity activity) {
        if (loadingPageSwitch != null) {
            loadingPageSwitch.enter();
        }
        loadInsertAd(activity);
    }

    private void loadInsertAd(Activity activity) {
        // With no usable activity, neither a request nor a timeout is started, so the entered page
        // stays until stopWork or playAd closes it.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final long time = System.currentTimeMillis();
        // The timeout sets mIsCancelled before closing, so closePage sees wasCancelled and leaves
        // the page instead of showing the ad, even when autoPlay is true.
        mHandler.postDelayed(() -> {
            mIsCancelled = true;
            checkCloseRunnable.run();
        }, max);

        AmberInterstitialManager mInterstitialAdManager = new AmberInterstitialManager(activity, AdConstants.AD_APP_ID,
                unitId, new InsertAdCallback() {
            @Override
            public void onError(String s) {
                closePage(false);
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd ad) {
                if (mIsCancelled) {// close了
                    return;
                }
                mInsertAd = ad;
                // Without autoPlay the loaded ad is kept until playAd shows it or the timeout
                // discards it.
                if (autoPlay) {
                    // With min 2000, a load after 500 ms posts the close 1500 ms later, while a
                    // load after 2500 ms shows the ad at once.
                    long loadTime = System.currentTimeMillis() - time;
                    if (loadTime >= min) {
                        closePage(true);
                    } else {
                        mHandler.postDelayed(checkCloseRunnable, min - loadTime);
                    }
                }
            }

            @Override
            public void onAdClose(AmberInterstitialAd ad) {
                // The show branch of closePage doesn't call the continue callback, so the flow
                // resumes here after the shown ad is dismissed.
                if (continueCallback != null) {
                    continueCallback.onContinue();
                }
            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd ad) {
                // The loading page is left only once the ad actually displays, because the show
                // branch of closePage doesn't exit it.
                if (loadingPageSwitch != null) {
                    loadingPageSwitch.exit();
                }
            }
        });
        mInterstitialAdManager.requestAd();
    }

    // Shows the loaded ad if allowed and not cancelled before; otherwise leaves the loading page and continues.
    private void closePage(boolean success) {
        if (mIsClosed) {
            return;
        }
        mIsClosed = true;
        boolean wasCancelled = mIsCancelled;
        mIsCancelled = true;
        mHandler.removeCallbacksAndMessages(null);
        if (success && !wasCancelled && mInsertAd != null) {
            mInsertAd.showAd();
            mInsertAd = null;
        } else {
            if (loadingPageSwitch != null) {
                loadingPageSwitch.exit();
            }
            if (continueCallback != null) {
                continueCallback.onContinue();
            }
        }
    }

    /**
     * True while the flow is still running, and false after any close, stop or timeout.
     */
    public boolean handleBackPressed() {
        return !mIsCancelled;
    }

    public void stopWork() {
        // The flag is set before closing, so the ad is never shown by this call.
        mIsCancelled = true;
        closePage(false);
    }

    public void playAd() {
        // Shows the ad only if it has loaded and nothing has cancelled the flow; otherwise it
        // falls through to leaving the page and continuing.
        closePage(true);
    }

    public interface OnContinueCallback {
        void onContinue();
    }
}
