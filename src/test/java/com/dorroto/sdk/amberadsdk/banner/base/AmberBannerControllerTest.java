/*
 * Robolectric tests that run banner controllers for several ad networks against an activity and a
 * FrameLayout container, recording listener callbacks in a Recorder. Each load starts with
 * loadBannerAd, then the main looper is pumped until a load or an error arrives. A successful load
 * must report the expected platform and put exactly its own ad view into the container.
 * Controllers linked with nextAdController form a serial chain in which a failing or silent step
 * hands over to the next one.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorroto.sdk.amberadsdk.banner.admob.AdmobBannerController;
import com.dorroto.sdk.amberadsdk.banner.facebook.FacebookBannerController;
import com.dorroto.sdk.amberadsdk.banner.ironsource.IronsourceBannerController;
import com.dorroto.sdk.amberadsdk.banner.mopub.MopubBannerController;
import com.dorroto.sdk.amberadsdk.banner.pubnative.PubNativeBannerController;
import com.dorroto.sdk.amberadsdk.banner.smaato.SmattoBannerController;
import com.dorroto.sdk.amberadsdk.manager.IAmberBannerManager;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mopub.mobileads.MoPubView;
import com.smaato.soma.BannerView;

import net.pubnative.lite.sdk.views.PNAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmberBannerControllerTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * A new Recorder per test, since JUnit makes one instance for each test method.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every controller gets this container, and the assertions read its children to see where
        // the ad view went.
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void admobBannerLoadsIntoContainer() {
        assertLoaded(new AdmobBannerController(0, activity, "60173", extras("", "ca-app-pub-1/2"),
                recorder, 1, 1001, container), com.google.android.gms.ads.AdView.class, 50002);
    }

    @Test
    public void facebookBannerLoadsIntoContainer() {
        assertLoaded(new FacebookBannerController(0, activity, "60173", extras("", "123_456"),
                recorder, 1, 1003, container), com.facebook.ads.AdView.class, 50001);
    }

    @Test
    public void ironsourceBannerLoadsIntoContainer() {
        assertLoaded(new IronsourceBannerController(0, activity, "60173", extras("", "app-key"),
                recorder, 1, 1001, container), IronSourceBannerLayout.class, 50013);
    }

    @Test
    public void mopubBannerLoadsIntoContainer() {
        assertLoaded(new MopubBannerController(0, activity, "60173", extras("", "mopub-unit"),
                recorder, 1, 1003, container), MoPubView.class, 50003);
    }

    @Test
    public void pubnativeBannerLoadsIntoContainer() {
        // PubNative takes its container before the last int, unlike the other controllers, and
        // gets both an app id and a placement id in extras.
        assertLoaded(new PubNativeBannerController(0, activity, "60173", extras("pn-app", "pn-zone"),
                recorder, 1, container, 1001), PNAdView.class, 50011);
    }

    @Test
    public void smaatoBannerLoadsIntoContainer() {
        // Smaato gets numeric ids here; the timeout test passes a non-numeric app id to make this
        // controller fail at once.
        assertLoaded(new SmattoBannerController(0, activity, "60173", extras("1100", "1300"),
                recorder, 1, 1001, container), BannerView.class, 50012);
    }

    @Test
    public void emptyPlacementIdReachesOnError() {
        new FacebookBannerController(0, activity, "60173", extras("", ""), recorder, 1, 1001, container)
                .loadBannerAd();
        waitFor(recorder);

        // An empty placement id ends the load with this exact message and no loaded ad, and
        // nothing is added to the container.
        assertEquals("placementId is null", recorder.error);
        assertNull(recorder.loaded);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void serialChainFallsThroughToNextControllerOnError() {
        AmberBannerController first = new FacebookBannerController(0, activity, "60173",
                extras("", ""), recorder, 1, 1001, container);
        // nextAdController links AdMob as the step tried after the Facebook one fails.
        first.nextAdController(new AdmobBannerController(1, activity, "60173",
                extras("", "ca-app-pub-1/2"), recorder, 1, 1001, container));

        first.loadBannerAd();
        waitFor(recorder);

        // The Facebook error never reaches the listener because a next step exists; only AdMob's
        // fill is reported, and its view is the one in the container.
        assertNull(recorder.error);
        assertNotNull(recorder.loaded);
        assertEquals(50002, recorder.loaded.getPlatform());
        assertSame(recorder.loaded.getAdView(null), container.getChildAt(0));
    }

    /**
     * Smaato fails at once on its id, the silent step times out, AdMob fills; the failed Smaato
     * step must not start a timer of its own that would run the chain again.
     */
    @Test
    public void serialStepThatNeverAnswersTimesOutToNextController() throws InterruptedException {
        AmberBannerController first = new SmattoBannerController(0, activity, "60173",
                extras("not-a-number", "1300"), recorder, 1, 1001, container);
        SilentBannerController silent = new SilentBannerController(activity, recorder, container);
        // The chained calls set the order Smaato, silent step, AdMob.
        first.nextAdController(silent).nextAdController(new AdmobBannerController(2, activity,
                "60173", extras("", "ca-app-pub-1/2"), recorder, 1, 1001, container));

        first.loadBannerAd();
        // The silent step is reached within loadBannerAd itself, before any looper pumping,
        // because Smaato fails synchronously on its non-numeric app id.
        assertEquals(1, silent.loads);
        // A timeout waits 15 s of real time and counts it on the SystemClock, which the looper
        // moves on here; the loop goes on a little after the fill for any second timer.
        long end = System.currentTimeMillis() + 25_000;
        long fillEnd = Long.MAX_VALUE;
        // Math.min ends the loop at the 25 s limit or 2 s after the fill, whichever comes first.
        // Each pass moves the looper clock on by one second and sleeps 50 ms of real time.
        while (System.currentTimeMillis() < Math.min(end, fillEnd)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (recorder.loaded != null && fillEnd == Long.MAX_VALUE) {
                fillEnd = System.currentTimeMillis() + 2000;
            }
            Thread.sleep(50);
        }

        assertNull(recorder.error);
        assertNotNull(recorder.loaded);
        assertEquals(50002, recorder.loaded.getPlatform());
        // loads still at 1 and exactly two requests show the chain ran once; any second run would
        // raise both counts.
        assertEquals(1, silent.loads);
        assertEquals(2, recorder.requests);
    }

    private void assertLoaded(AmberBannerController controller, Class<? extends View> viewClass,
                              int platform) {
        controller.loadBannerAd();
        waitFor(recorder);

        assertNull(recorder.error);
        // One load gives exactly one onAdRequest.
        assertEquals(1, recorder.requests);
        assertNotNull(recorder.loaded);
        assertEquals(platform, recorder.loaded.getPlatform());
        // This same view instance must be the container's only child, so the controller adds the
        // ad view itself rather than a wrapper.
        View adView = recorder.loaded.getAdView(null);
        assertTrue(viewClass.isInstance(adView));
        assertEquals(1, container.getChildCount());
        assertSame(adView, container.getChildAt(0));
    }

    private static Map<String, String> extras(String sdkAppId, String sdkPlacementId) {
        Map<String, String> extras = new HashMap<>();
        // The unit id is fixed; only the network's app id and placement id change between tests.
        extras.put("ad_extras_key_unit_id", "26059");
        extras.put("ad_extras_key_app_id", sdkAppId);
        extras.put("ad_extras_key_placement_id", sdkPlacementId);
        return extras;
    }

    // IronSource looks up the advertiser id on a background thread before it answers.
    private static void waitFor(Recorder recorder) {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for up to 5 s of real time, running the main looper each pass, and
        // returns at the first loaded ad or error. On timeout or interruption it returns quietly
        // and leaves the asserts to report the failure.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (recorder.loaded != null || recorder.error != null) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A network whose SDK takes the request and never calls back.
     */
    private static class SilentBannerController extends AmberBannerController {
        int loads;

        SilentBannerController(Context context, AmberBannerAdListener listener, ViewGroup container) {
            // Uses the constructor form that takes the container before the last int, like
            // PubNative.
            super(1, context, "60173", extras("", "silent"), listener, 1, container, 1001);
        }

        @Override
        public void loadBannerAd() {
            loads++;
            // Builds an ad whose loadAd only reports the request, never a load or an error, so the
            // chain can move on only through its timeout; initAd and destroy do nothing.
            new AmberBannerAdImpl(step, context, mAmberAppId, mAmberAdUnitId, mSdkAppId,
                    mSdkPlacementId, mAdListenerAdapter, loadMethod, bannerSize, activityContext) {
                @Override
                protected void loadAd() {
                    mAdListener.onAdRequest(this);
                }

                @Override
                protected void initAd() {
                }

                @Override
                public void destroy() {
                }

                @Override
                public int getPlatform() {
                    return 0;
                }
            }.loadAd();
        }
    }

    /**
     * Keeps the request count, the last loaded ad and the last error; the other callbacks are
     * ignored.
     */
    private static class Recorder implements AmberBannerAdListener {
        int requests;
        AmberBannerAd loaded;
        String error;

        @Override
        public void onAdRequest(AmberBannerAd amberBannerAd) {
            requests++;
        }

        @Override
        public void onAdLoaded(AmberBannerAd amberBannerAd) {
            loaded = amberBannerAd;
        }

        @Override
        public void onError(String error) {
            this.error = error;
        }

        @Override
        public void onLoggingImpression(AmberBannerAd amberBannerAd) {
        }

        @Override
        public void onAdClose(AmberBannerAd amberBannerAd) {
        }

        @Override
        public void onAdClicked(AmberBannerAd amberBannerAd) {
        }

        @Override
        public void onBannerAdChainBeginRun(IAmberBannerManager manager) {
        }
    }
}
