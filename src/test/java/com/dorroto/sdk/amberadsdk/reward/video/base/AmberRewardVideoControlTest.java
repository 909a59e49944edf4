/*
 * Loads an AdMob rewarded video through its controller in a Robolectric activity and checks the
 * whole callback sequence, from request through reward to close. A Recorder logs each callback
 * name in order and keeps the loaded ad, which the test then shows.
 */
package com.dorroto.sdk.amberadsdk.reward.video.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.reward.video.admob.AdmobRewardVideoController;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAd;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmberRewardVideoControlTest {

    @Test
    public void admobRewardVideoLoadsShowsAndRewards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> extras = new HashMap<>();
        extras.put("ad_extras_key_unit_id", "26100");
        extras.put("ad_extras_key_app_id", "ca-app-pub-1");
        extras.put("ad_extras_key_placement_id", "ca-app-pub-1/3");
        Recorder recorder = new Recorder();

        new AdmobRewardVideoController(0, activity, "60173", extras, recorder).loadAd();
        // Idling the main looper runs the load's answer, after which only request and loaded may
        // have been logged, and the ad must report platform 50002.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("request", "loaded"), recorder.events);
        assertEquals(50002, recorder.ad.getPlatform());

        recorder.ad.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing must give started, completed and rewarded in that order before close, with no
        // click or error.
        assertEquals(Arrays.asList("request", "loaded", "started", "completed", "rewarded", "close"),
                recorder.events);
    }

    /**
     * AmberRewardVideoAdListener is extended rather than implemented, so any callback it has
     * beyond these keeps the base behaviour and is not logged.
     */
    private static class Recorder extends AmberRewardVideoAdListener {
        final List<String> events = new ArrayList<>();
        /**
         * Set on load, and showAd is then called on it, so the test relies on the load assertion
         * passing first.
         */
        AmberRewardVideoAd ad;

        @Override
        public void onAdRequest(AmberRewardVideoAd ad) {
            events.add("request");
        }

        @Override
        public void onAdLoaded(AmberRewardVideoAd ad) {
            this.ad = ad;
            events.add("loaded");
        }

        @Override
        public void onError(String errorMessage) {
            events.add("error");
        }

        @Override
        public void onAdClose(AmberRewardVideoAd ad) {
            events.add("close");
        }

        @Override
        public void onAdClicked(AmberRewardVideoAd ad) {
            events.add("click");
        }

        @Override
        public void onVideoStarted(AmberRewardVideoAd ad) {
            events.add("started");
        }

        @Override
        public void onVideoCompleted(AmberRewardVideoAd ad) {
            events.add("completed");
        }

        @Override
        public void onRewarded(AmberRewardVideoAd ad) {
            events.add("rewarded");
        }
    }
}
