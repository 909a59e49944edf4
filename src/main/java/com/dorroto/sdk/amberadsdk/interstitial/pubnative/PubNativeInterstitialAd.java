/*
 * Wraps a PubNative interstitial so the SDK's generic interstitial flow can drive it. The
 * constructor takes an Activity from the weak context and builds the PubNative ad at once,
 * forwarding its callbacks to the shared listener. The inherited hasCallback flag lets only the
 * first of error, loaded or failed through, while impression, close and click pass every time.
 * Without an Activity no ad object exists, and loadAd, showAd and destroy do nothing.
 */
package com.dorroto.sdk.amberadsdk.interstitial.pubnative;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;

import net.pubnative.lite.sdk.interstitial.PNInterstitialAd;

public class PubNativeInterstitialAd extends AmberInterstitialAdImpl {
  private static final String TAG = "PubNativeInterstitialAd";
  private PNInterstitialAd mInterstitial;
  private Activity activity;

  public PubNativeInterstitialAd(int amberAdStep, Context context, String amberAppId, String amberAdUnitId, String sdkAppId
      , String sdkPlacementId, AmberInterstitialAdListener adListener, int loadMethod
      , WeakReference<Context> activityContext) {
    super(amberAdStep, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, activityContext);
    // Only an Activity is kept; any other context, or a cleared reference, leaves activity null,
    // so initAd reports an error instead of building the ad.
    if (activityContext.get()instanceof Activity) {
      activity = (Activity) activityContext.get();
    }
    initAd();
  }

  @Override protected void initAd() {
    AmberAdLog.v(TAG + "initAd");
    AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);
    // The PubNative ad needs an Activity, so without one the load ends here, and hasCallback keeps
    // this error from being sent twice.
    if (activity == null) {
      if (!hasCallback) {
        hasCallback = true;
        mAdListener.onError("activity is null");
        analyticsAdapter.sendAdError("activity is null");
      }
      return;
    }
    // The listener reads hasCallback when each callback fires, so a load result that comes after
    // an error was already reported is dropped.
    mInterstitial = new PNInterstitialAd(activity, mSdkPlacementId, new PNInterstitialAd.Listener() {
      @Override public void onInterstitialLoaded() {
        if (!hasCallback) {
          hasCallback = true;
          mAdListener.onAdLoaded(PubNativeInterstitialAd.this);
        }
      }

      @Override public void onInterstitialLoadFailed(Throwable throwable) {
        if (!hasCallback) {
          hasCallback = true;
          mAdListener.onError(throwable.getMessage());
          analyticsAdapter.sendAdError(throwable.getMessage());
        }
      }

      @Override public void onInterstitialImpression() {
        mAdListener.onLoggingImpression(PubNativeInterstitialAd.this);
      }

      @Override public void onInterstitialDismissed() {
        mAdListener.onAdClose(PubNativeInterstitialAd.this);
      }

      @Override public void onInterstitialClick() {
        mAdListener.onAdClicked(PubNativeInterstitialAd.this);

      }
    });

  }

  @Override protected void loadAd() {
    if (mInterstitial != null) {
      AmberAdLog.v(TAG + "loadAd");
      // The request is reported to the listener as soon as loading starts, not when the ad
      // arrives.
      mInterstitial.load();
      mAdListener.onAdRequest(this);
    }
  }

  @Override public boolean isAdLoad() {
    if (mInterstitial == null) {
      return false;
    }
    // This becomes true only after PubNative reports a load, and it is false when initAd found no
    // Activity.
    return mInterstitial.isReady();
  }

  @Override public void showAd() {
    if (mInterstitial != null) {
      AmberAdLog.v(TAG + "showAd");
      mInterstitial.show();
    }
  }

  @Override public void destroy() {
    if (mInterstitial != null) {
      mInterstitial.destroy();
    }
  }

  @Override public int getPlatform() {
    return AdFactory.PLATFORM_PUBNATIVE;
  }
}
