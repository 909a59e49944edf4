// Stand-in for IronSource (IronSource): keeps the init arguments; a banner or interstitial load
// answers on the main looper once its ad unit is initialised, an error when the app key was empty.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL, BANNER
    }

    private static String appKey;
    private static String userId;
    private static boolean trackNetworkState;
    private static String advertiserId;
    private static final Set<AD_UNIT> initializedAdUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final List<IronSourceBannerLayout> waitingBanners = new ArrayList<>();
    private static boolean interstitialWaiting;
    private static boolean interstitialReady;
    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    /**
     * Only the key and units are recorded; no server call is made, so units count as initialised
     * at once and held loads are answered here.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.appKey = appKey;
        for (AD_UNIT adUnit : adUnits) {
            initializedAdUnits.add(adUnit);
        }
        if (interstitialWaiting && initializedAdUnits.contains(AD_UNIT.INTERSTITIAL)) {
            interstitialWaiting = false;
            answerInterstitial();
        }
        if (initializedAdUnits.contains(AD_UNIT.BANNER)) {
            for (IronSourceBannerLayout banner : waitingBanners) {
                answerBanner(banner);
            }
            waitingBanners.clear();
        }
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    // The advertising id of this install: a random id made once per process.
    public static synchronized String getAdvertiserId(Context context) {
        if (advertiserId == null) {
            advertiserId = UUID.randomUUID().toString();
        }
        return advertiserId;
    }

    /**
     * Empty in this stub, while the library acts on these lifecycle calls.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (initializedAdUnits.contains(AD_UNIT.BANNER)) {
            answerBanner(banner);
        } else {
            waitingBanners.add(banner);
        }
    }

    private static void answerBanner(final IronSourceBannerLayout banner) {
        // Success depends only on a non-empty app key; the library fetches a banner over the
        // network.
        final boolean failed = TextUtils.isEmpty(appKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerListener listener = banner.bannerListener;
            if (listener == null) {
                return;
            }
            if (failed) {
                listener.onBannerAdLoadFailed(appKeyError());
            } else {
                listener.onBannerAdLoaded();
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        if (initializedAdUnits.contains(AD_UNIT.INTERSTITIAL)) {
            answerInterstitial();
        } else {
            interstitialWaiting = true;
        }
    }

    private static void answerInterstitial() {
        final boolean failed = TextUtils.isEmpty(appKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (failed) {
                interstitialListener.onInterstitialAdLoadFailed(appKeyError());
            } else {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        // Nothing is displayed: opened, show succeeded and closed fire in one posted run, unlike
        // the library's full-screen ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialListener listener = interstitialListener;
            if (listener != null) {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            }
        });
    }

    private static IronSourceError appKeyError() {
        return new IronSourceError(505, "Init failed: the app key is empty");
    }
}
