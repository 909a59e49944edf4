/*
 * Drives AdmobAdapter's native, banner and interstitial request methods under Robolectric and
 * records every listener callback as a string, in call order. Each request is followed by idling
 * the main looper, so callbacks posted there run before the asserts. The tests check single
 * successful loads and the type of the loaded object, rejection of native requests that lack an ad
 * unit id or the unified format, the interstitial show sequence, and building the native mapper
 * from an ad with missing fields.
 */
package com.admob.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AdmobAdapter called as AdMob's mediation calls a custom event, with the JSON server parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterTest {
    /**
     * JSON with both adAppId and adUnitId; the invalid-request test also uses a variant without
     * adUnitId.
     */
    private static final String SERVER_PARAMETER =
            "{\"adAppId\":\"ca-app-pub-1\",\"adUnitId\":\"ca-app-pub-1/4\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void nativeRequestLoadsUnifiedNativeAd() {
        new AdmobAdapter().requestNativeAd(context, recorder, SERVER_PARAMETER, unifiedRequest(true), null);
        // Runs the callbacks posted to the main looper; without this the event list could still be
        // empty at the assert.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("loaded"), recorder.events);
        assertTrue(recorder.loaded instanceof UnifiedNativeAdMapper);
    }

    @Test
    public void nativeAdWithPriceIsMapped() {
        // Only some fields are filled: body, advertiser and icon are null and images is empty, so
        // the test passes only if the mapper constructor copes with missing values.
        UnifiedNativeAd ad = new UnifiedNativeAd() {
            public String getHeadline() { return "Storm radar"; }
            public String getBody() { return null; }
            public String getCallToAction() { return "Install"; }
            public String getStore() { return "Store"; }
            public String getAdvertiser() { return null; }
            public String getPrice() { return "$1.50"; }
            public Double getStarRating() { return 4.5; }
            public NativeAd.Image getIcon() { return null; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public Bundle getExtras() { return new Bundle(); }
        };

        // AdmobUnifiedNativeAdMapper is an inner class, so an AdmobAdapter instance is needed to
        // create it.
        assertTrue(new AdmobAdapter().new AdmobUnifiedNativeAdMapper(context, ad) instanceof UnifiedNativeAdMapper);
    }

    @Test
    public void nativeRequestWithoutUnitIdOrUnifiedFormatIsInvalid() {
        AdmobAdapter adapter = new AdmobAdapter();
        // Both requests fail with the same code, and neither gives a loaded event. The first fails
        // because the JSON has no adUnitId, the second because unified native ads were not
        // requested.
        adapter.requestNativeAd(context, recorder, "{\"adAppId\":\"ca-app-pub-1\"}", unifiedRequest(true), null);
        adapter.requestNativeAd(context, recorder, SERVER_PARAMETER, unifiedRequest(false), null);
        shadowOf(Looper.getMainLooper()).idle();

        String failed = "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST;
        assertEquals(Arrays.asList(failed, failed), recorder.events);
    }

    @Test
    public void bannerRequestLoadsAdView() {
        new AdmobAdapter().requestBannerAd(context, recorder, SERVER_PARAMETER, AdSize.BANNER, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("loaded"), recorder.events);
        assertTrue(recorder.loaded instanceof AdView);
    }

    @Test
    public void interstitialRequestLoadsThenShowsOpenedAndClosed() {
        AdmobAdapter adapter = new AdmobAdapter();
        adapter.requestInterstitialAd(context, recorder, SERVER_PARAMETER, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("loaded"), recorder.events);

        // Showing after the load gives opened and then closed, in that order, with no click or
        // leave event between them.
        adapter.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), recorder.events);
    }

    private static NativeMediationAdRequest unifiedRequest(final boolean unified) {
        // Overrides only isUnifiedNativeAdRequested, the one request field these tests vary.
        return new NativeMediationAdRequest() {
            @Override
            public boolean isUnifiedNativeAdRequested() {
                return unified;
            }
        };
    }

    /**
     * Implements all three custom event listener types so one object can serve every request kind.
     * Each callback appends a fixed string, and the onAdLoaded variants that take an argument also
     * keep the loaded object.
     */
    private static class Recorder implements CustomEventNativeListener, CustomEventBannerListener,
            CustomEventInterstitialListener {
        final List<String> events = new ArrayList<>();
        Object loaded;

        @Override
        public void onAdLoaded(UnifiedNativeAdMapper mapper) {
            loaded = mapper;
            events.add("loaded");
        }

        @Override
        public void onAdLoaded(View view) {
            loaded = view;
            events.add("loaded");
        }

        @Override
        public void onAdLoaded() {
            // The interstitial load carries no object, so loaded is left untouched.
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdImpression() {
            events.add("impression");
        }
    }
}
