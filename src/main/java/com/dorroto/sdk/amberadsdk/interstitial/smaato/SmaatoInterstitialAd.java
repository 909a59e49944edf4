/*
 * Wraps a Smaato interstitial for the SDK's generic interstitial flow. The constructor builds the
 * Smaato object at once, parses the two ids into numbers and attaches a listener that forwards
 * events to the shared listener. The inherited hasCallback flag lets through only the first of
 * parse error, ready or load failure. loadAd then starts the request unless that flag is already
 * set, and showAd shows only an ad that is ready.
 */
package com.dorroto.sdk.amberadsdk.interstitial.smaato;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;

public class SmaatoInterstitialAd extends AmberInterstitialAdImpl {
  private Interstitial interstitial;
  private Activity activity;

  public SmaatoInterstitialAd(int amberAdStep, Context context, String amberAppId, String amberAdUnitId, String sdkAppId
      , String sdkPlacementId, AmberInterstitialAdListener adListener, int loadMethod
      , WeakReference<Context> activityContext) {
    super(amberAdStep, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, activityContext);
    if (activityContext.get()instanceof Activity) {
      activity = (Activity) activityContext.get();
    }
    initAd();
  }

  @Override protected void initAd() {
    interstitial = new Interstitial(context);
    // Both ids must parse as longs; for example, an empty publisher id makes Long.parseLong throw
    // NumberFormatException, the error is reported once, and the ad then loads nothing.
    try {
      interstitial.getAdSettings().setPublisherId(Long.parseLong(mSdkAppId));
      interstitial.getAdSettings().setAdspaceId(Long.parseLong(mSdkPlacementId));
    } catch (Exception e) {
      if (!hasCallback) {
        hasCallback = true;
        mAdListener.onError("smaato Long parse error");
      }
    }
    // The listener is attached even after a parse error, but hasCallback then suppresses its ready
    // and failure callbacks.
    interstitial.setInterstitialAdListener(new InterstitialAdListener() {
      @Override public void onReadyToShow() {
        if (!hasCallback) {
          hasCallback = true;
          mAdListener.onAdLoaded(SmaatoInterstitialAd.this);
        }
      }

      @Override public void onFailedToLoadAd() {
        if (!hasCallback) {
          hasCallback = true;
          mAdListener.onError("Smatto load Error");
          analyticsAdapter.sendAdError("Smatto load Error");
        }
      }

      // Impression, close and click are not guarded by hasCallback, so each Smaato event is
      // forwarded every time it happens.
      @Override public void onWillShow() {
        mAdListener.onLoggingImpression(SmaatoInterstitialAd.this);
      }

      @Override public void onWillClose() {
        mAdListener.onAdClose(SmaatoInterstitialAd.this);

      }

      @Override public void onWillOpenLandingPage() {
        mAdListener.onAdClicked(SmaatoInterstitialAd.this);

      }
    });

  }

  @Override protected void loadAd() {
    // An id parse error has already ended this load, so nothing is requested.
    if (hasCallback) {
      return;
    }
    if (interstitial != null) {
      interstitial.asyncLoadNewBanner();
    }
    // The request is reported right after the asynchronous load starts, before any result.
    mAdListener.onAdRequest(this);
  }

  @Override public void showAd() {
    // isAdLoad also covers a null interstitial, so an ad that is missing or not ready is quietly
    // not shown.
    if (isAdLoad()) {
      interstitial.show();
    }
  }

  @Override public void destroy() {
    if (interstitial != null) {
      interstitial.destroy();
    }

  }

  @Override public boolean isAdLoad() {
    return interstitial != null && interstitial.isInterstitialReady();
  }

  @Override public int getPlatform() {
    return AdFactory.PLATFORM_SMAATO;
  }

}
