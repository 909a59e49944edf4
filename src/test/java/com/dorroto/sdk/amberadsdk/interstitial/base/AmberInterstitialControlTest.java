/*
 * Drives four interstitial controls through load, show and close in a Robolectric activity, and
 * checks that a serial timeout stays quiet when its answer came first. Each control reports to a
 * Recorder, which logs callback names in order and keeps the loaded ad. assertLoadsShowsAndCloses
 * compares that log with the exact expected sequence and checks the platform code the ad reports.
 * Some networks answer from background threads, so the waits alternate between idling the main
 * looper and short real sleeps.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.helper.SerialTimeOut;
import com.dorroto.sdk.amberadsdk.interstitial.ironsource.IronsourceInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.mopub.MopubInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.pubnative.PubNativeInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.smaato.SmaatoControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmberInterstitialControlTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ironsourceInterstitialLoadsShowsAndCloses() {
        // The number after the control is the platform code the loaded ad must report. IronSource
        // and MoPub get an empty app id, while PubNative and Smaato get both ids.
        assertLoadsShowsAndCloses(new IronsourceInterstitialControl(0, activity, "60173",
                extras("", "app-key"), recorder, 1), 50013);
    }

    @Test
    public void mopubInterstitialLoadsShowsAndCloses() {
        assertLoadsShowsAndCloses(new MopubInterstitialControl(0, activity, "60173",
                extras("", "mopub-unit"), recorder, 1), 50003);
    }

    @Test
    public void pubnativeInterstitialLoadsShowsAndCloses() {
        assertLoadsShowsAndCloses(new PubNativeInterstitialControl(0, activity, "60173",
                extras("pn-app", "pn-zone"), recorder, 1), 50011);
    }

    @Test
    public void smaatoInterstitialLoadsShowsAndCloses() {
        assertLoadsShowsAndCloses(new SmaatoControl(0, activity, "60173",
                extras("1100", "1300"), recorder, 1), 50012);
    }

    @Test
    public void loadAnsweredBeforeTheWaitStartsIsNoTimeOut() throws InterruptedException {
        SerialTimeOut serialTimeOut = new SerialTimeOut(1000);
        // The notify comes before the check starts, which is the case under test.
        serialTimeOut.serialNotify();
        serialTimeOut.serialCheckTimeOut(() -> recorder.events.add("timeout"));
        Thread.sleep(300);
        // The clock moves 2 seconds, past the 1000 ms limit, with real sleeps around it and a
        // looper idle at the end. Any timeout the check set up has then had time to fire on a
        // background thread or on the main looper.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(serialTimeOut.isTimeOut());
        assertEquals(0, recorder.events.size());
    }

    private void assertLoadsShowsAndCloses(AmberInterstitialControl control, int platform) {
        // The load result is not asserted at once: waitFor returns on loaded, on error or after
        // five seconds, and the exact list check below shows which happened.
        control.loadInterstitialAd();
        waitFor("loaded");
        assertEquals(Arrays.asList("request", "loaded"), recorder.events);
        assertEquals(platform, recorder.ad.getPlatform());
        assertTrue(recorder.ad.isAdLoad());

        // Showing must give an impression and then a close, with nothing such as a click or an
        // error between them.
        recorder.ad.showAd();
        waitFor("close");
        assertEquals(Arrays.asList("request", "loaded", "impression", "close"), recorder.events);
    }

    private static Map<String, String> extras(String sdkAppId, String sdkPlacementId) {
        Map<String, String> extras = new HashMap<>();
        // Only the unit id is the same for every network; the app and placement ids belong to each
        // network.
        extras.put("ad_extras_key_unit_id", "26087");
        extras.put("ad_extras_key_app_id", sdkAppId);
        extras.put("ad_extras_key_placement_id", sdkPlacementId);
        return extras;
    }

    // IronSource looks up the advertiser id on a background thread before it answers.
    private void waitFor(String event) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // An error ends the wait early because loaded or close will not follow it, and the
            // caller's list assertion then fails with the error in view.
            if (recorder.events.contains(event) || recorder.events.contains("error")) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt or after the deadline it returns without failing, and the caller's
                // assertions report the outcome.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static class Recorder implements AmberInterstitialAdListener {
        final List<String> events = new ArrayList<>();
        /**
         * Set by onAdLoaded and read after waitFor, so it stays null if loading failed.
         */
        AmberInterstitialAd ad;

        @Override
        public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
            events.add("request");
        }

        @Override
        public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
            ad = amberInterstitialAd;
            events.add("loaded");
        }

        @Override
        public void onError(String error) {
            events.add("error");
        }

        @Override
        public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
            events.add("impression");
        }

        @Override
        public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
            events.add("close");
        }

        @Override
        public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
            events.add("click");
        }
    }
}
