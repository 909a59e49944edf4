/*
 * Bridges mediation custom-event requests for native, banner and interstitial ads onto the Google
 * Mobile Ads SDK. Each request method reads the unit and app IDs from the JSON server parameter
 * through AdmobUtils, fails with an invalid-request code when the unit ID is missing, initializes
 * MobileAds, builds an AdRequest through getAdRequest and forwards SDK callbacks to the mediation
 * listener it was given. Native results are wrapped in the inner mapper class. The banner view and
 * the interstitial are kept in fields, so showInterstitial and the pause, resume and destroy
 * methods act on whatever the latest request created.
 */
package com.admob.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.admob.AdmobUtils;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;


public class AdmobAdapter implements CustomEventNative, CustomEventBanner, CustomEventInterstitial {

    /**
     * Replaced on every requestBannerAd call; onPause, onResume and onDestroy act only on this
     * latest view.
     */
    private AdView mAdView;

    /**
     * Null until requestInterstitialAd runs, so showInterstitial does nothing before the first
     * request.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void requestNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener, String serverParameter, NativeMediationAdRequest mediationAdRequest, Bundle bundle) {
        // With no listener there is nowhere to report success or failure, so the request is
        // dropped without loading anything.
        if (customEventNativeListener == null) {
            return;
        }
        String appId = AdmobUtils.getAppId(serverParameter);
        String unitId = AdmobUtils.getUnitId(serverParameter);
        // A missing key yields null, not an exception: for {"adAppId":"a"} getString throws,
        // AdmobUtils catches and logs it and returns null, so the request fails here before the
        // SDK is touched.
        if (TextUtils.isEmpty(unitId)) {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // Only the unified native format is served, so any other native request is rejected before
        // initialization.
        if (!mediationAdRequest.isUnifiedNativeAdRequested()) {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // The app ID is optional; when it is empty the context-only initialize overload is used.
        // Initialization runs again on every request.
        if (TextUtils.isEmpty(appId)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, appId);
        }
        // Personalized or non-personalized depending on the user's data-collection choice; see
        // getAdRequest.
        AdRequest adRequest = getAdRequest(context);
        AdLoader adLoader = new AdLoader.Builder(context, unitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // A null ad is reported as an invalid request instead of handing a mapper
                        // a null source.
                        if (unifiedNativeAd == null) {
                            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                            return;
                        }
                        customEventNativeListener.onAdLoaded(new AdmobUnifiedNativeAdMapper(context, unifiedNativeAd));
                    }
                })
                .withAdListener(new AdListener() {
                    // Every SDK event is forwarded to the mediation listener under the same name,
                    // after the base handler runs.
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        customEventNativeListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        customEventNativeListener.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        customEventNativeListener.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        customEventNativeListener.onAdOpened();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        customEventNativeListener.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        customEventNativeListener.onAdImpression();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(AmberAdSdk.getInstance().getAdChoicesPlacement())
                        .setRequestMultipleImages(false)
                        .build())
                .build();
        // Loading is asynchronous; the result arrives later through the loaded listener or
        // onAdFailedToLoad above.
        adLoader.loadAd(adRequest);
    }

    /**
     * Follows the same ID checks and initialization as the native path, but without a format
     * check; the requested size is applied to the view unchanged.
     */
    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize gAdSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        if (customEventBannerListener == null) {
            return;
        }
        String unitId = AdmobUtils.getUnitId(serverParameter);
        String appId = AdmobUtils.getAppId(serverParameter);
        if (TextUtils.isEmpty(unitId)) {
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, appId);
        }
        AdRequest adRequest = getAdRequest(context);
        // A fresh view per request overwrites the field, which is why the lifecycle methods only
        // ever see the most recent banner.
        mAdView = new AdView(context);
        mAdView.setAdSize(gAdSize);
        mAdView.setAdUnitId(unitId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                customEventBannerListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                customEventBannerListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                customEventBannerListener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                customEventBannerListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // The view itself is handed to mediation, which places it on screen; this adapter
                // does not attach it anywhere.
                customEventBannerListener.onAdLoaded(mAdView);
            }

            @Override
            public void onAdClicked() {
                customEventBannerListener.onAdClicked();
            }
        });
        mAdView.loadAd(adRequest);
    }

    /**
     * Only loads the interstitial; it is displayed later, when mediation calls showInterstitial.
     */
    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        if (customEventInterstitialListener == null) {
            return;
        }
        String unitId = AdmobUtils.getUnitId(serverParameter);
        String appId = AdmobUtils.getAppId(serverParameter);
        if (TextUtils.isEmpty(unitId)) {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            MobileAds.initialize(context);
        } else {
            MobileAds.initialize(context, appId);
        }
        AdRequest adRequest = getAdRequest(context);
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(unitId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                customEventInterstitialListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                customEventInterstitialListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                customEventInterstitialListener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                customEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                customEventInterstitialListener.onAdClicked();
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The AdMobAdapter class in these extras is the Google mediation class, not this adapter; the
     * network-extras bundle is keyed by that class, so npa reaches the intended network.
     * Consenting users get a plain request with no extras.
     */
    private AdRequest getAdRequest(Context context) {
        AdRequest adRequest;
        //判断用户是否拒绝授权数据收集
        if (PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context)) {
            //用户拒绝时，将npa参数设置为1，请求非个性化的广告
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    /**
     * Copies the loaded ad's assets into the mapper that mediation renders. The constructor reads
     * each asset once, so later changes to the source ad are not reflected.
     */
    class AdmobUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

        AdmobUnifiedNativeAdMapper(Context context, UnifiedNativeAd unifiedNativeAd) {
            setHeadline(unifiedNativeAd.getHeadline());
            setBody(unifiedNativeAd.getBody());
            setCallToAction(unifiedNativeAd.getCallToAction());
            setStarRating(unifiedNativeAd.getStarRating());
            setStore(unifiedNativeAd.getStore());
            setIcon(unifiedNativeAd.getIcon());
            setAdvertiser(unifiedNativeAd.getAdvertiser());
            setImages(unifiedNativeAd.getImages());
            // Price is optional; it comes as text, for example "$1.50", and is passed on as is.
            if (unifiedNativeAd.getPrice() != null) {
                setPrice(unifiedNativeAd.getPrice());
            }
            setExtras(unifiedNativeAd.getExtras());
            // With both overrides false, the mapper's own click and impression hooks are not used
            // and the SDK records clicks and impressions itself.
            setOverrideClickHandling(false);
            setOverrideImpressionRecording(false);
        }

    }

    /**
     * Does nothing until a request has created the interstitial; the show call goes to the
     * instance from the latest request.
     */
    @Override
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    /**
     * Only the banner view is cleaned up; the interstitial and native ads hold no resources
     * released here.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

}
