/*
 * Records how WeatherActivity's interstitial attempt and its ad row behave by listening to events
 * rather than reaching into the ad code. setUp starts a stub server, copies the interstitial
 * unit's source list and builds the activity without starting it. It then hooks two observers.
 * Fragment lifecycle callbacks log the InsertAdFragment loading page arriving and leaving. A
 * statistics sink logs interstitial impressions and samples the ad row on each fill of the row's
 * unit. Each test edits the live source list if it needs to, runs setup on the controller and
 * checks the recorded order, and tearDown restores the list and the server property.
 */
package com.ixvoro.iweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.ixvoro.iweather.Device;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ad.AdConstants;
import com.ixvoro.iweather.ad.InsertAdFragment;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The ads of the weather screen: the interstitial attempt WeatherActivity starts (loading page,
 * then the location question once it ends) and the native ad row of WeatherFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityAdTest {
    /** The loading page coming and going, and each ad impression, in order. */
    private final List<String> steps = new ArrayList<>();
    /**
     * One entry per ad_fill of the row's unit: the row's single child at that moment, or null when
     * it held none or more than one.
     */
    private final List<View> rowAtAdLoad = new ArrayList<>();
    /**
     * Whether the location permission had been asked when the last interstitial impression was
     * logged. Tests expect false, so the question comes only after the ad.
     */
    private boolean askedAtImpression;
    /**
     * Built but not set up in setUp, so both observers are registered before any fragment
     * attaches.
     */
    private ActivityController<WeatherActivity> controller;
    private WeatherActivity activity;
    private List<AdData> sources;
    private List<AdData> shippedSources;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the lib.net.server property points the app
        // at it.
        server = StubServer.start(0);
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.port());
        // The interstitial unit's sources as the shipped config holds them; a test that changes
        // them puts them back.
        sources = AdConfigManager.getInstance().getAdDataList(RuntimeEnvironment.getApplication(),
                AdConstants.AD_APP_ID, AdConstants.AD_UNIT_WEATHER_INSERT);
        // Tests edit the config manager's own list in place. This copy is what tearDown refills
        // that list from.
        shippedSources = new ArrayList<>(sources);
        controller = Robolectric.buildActivity(WeatherActivity.class);
        activity = controller.get();
        // The false flag limits the callbacks to fragments of the activity's own manager, not
        // nested child fragments.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                   @NonNull Context context) {
                        if (f instanceof InsertAdFragment) {
                            steps.add("page");
                        }
                    }

                    @Override
                    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        if (f instanceof InsertAdFragment) {
                            steps.add("page gone");
                        }
                    }
                }, false);
        // The sink's purchase hooks do nothing. onSendEvent only records, and it always returns
        // true.
        StatisticalManager.getInstance().register(new AbsEventAble() {
            @Override
            public int getType() {
                return 99;
            }

            @Override
            public void logPurchase(Context context, BigDecimal amount, Currency currency) {
            }

            @Override
            public void logPurchase(Context context, boolean eventSensitive, BigDecimal amount, Currency currency) {
            }

            @Override
            protected boolean onSendEvent(Context context, String logKey, boolean eventSensitive, String value,
                                          Map<String, String> param) {
                if ("ad_impression".equals(logKey) && AdConstants.AD_UNIT_WEATHER_INSERT.equals(param.get("unit_id"))) {
                    // Entries read "impression <platform> <step>"; for example, the first shipped
                    // source logs "impression mopub 0".
                    steps.add("impression " + param.get("platform") + " " + param.get("step"));
                    askedAtImpression = Device.hasAskedLocation(activity);
                }
                // A source of the row has loaded; what the row shows until it is given.
                if ("ad_fill".equals(logKey) && AdConstants.AD_UNIT_WEATHER.equals(param.get("unit_id"))) {
                    ViewGroup row = activity.findViewById(R.id.weatherAdContainer);
                    rowAtAdLoad.add(row.getChildCount() == 1 ? row.getChildAt(0) : null);
                }
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        // The contents are restored rather than the reference, because the config manager keeps
        // the same list object.
        sources.clear();
        sources.addAll(shippedSources);
        System.clearProperty("lib.net.server");
        server.stop();
    }

    @Test
    public void firstSourceShows_impressionEndsLoadingPage_closeAsksLocation() {
        // setup runs create, start, resume and visible; idling then runs the posted work so the
        // whole attempt completes.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Page, then the first source's impression, then the page leaving; the location question
        // follows the impression and is not asked at it.
        assertEquals(List.of("page", "impression mopub 0", "page gone"), steps);
        assertFalse(askedAtImpression);
        assertTrue(Device.hasAskedLocation(activity));
    }

    @Test
    public void sourcesThatAllFail_endLoadingPageAndAskLocationOnce() {
        // Each entry is replaced in place by a copy that differs only in its fifth constructor
        // argument, which the test expects to make every source fail.
        for (int i = 0; i < sources.size(); i++) {
            AdData d = sources.get(i);
            sources.set(i, new AdData(d.getPlatform(), d.getAdStyle(), d.getAmberAppId(), d.getSdkAppId(), "",
                    d.getFlowAdData()));
        }

        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();

        // No impression is logged, only the page coming and going.
        assertEquals(List.of("page", "page gone"), steps);
        assertTrue(Device.hasAskedLocation(activity));
        // The request object is kept across pause and stop, and the same object afterwards shows
        // those steps asked nothing again.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        controller.pause().stop();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void sourceThatNeverAnswers_endsAtMaxTime_backIgnoredUntilThen() throws Exception {
        // The house ad loads once its images arrive; this server takes requests and never answers.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("lib.net.server", "http://127.0.0.1:" + silent.getLocalPort());
            // The last shipped entry is the house ad and is the only source left.
            AdData houseAd = shippedSources.get(shippedSources.size() - 1);
            sources.clear();
            sources.add(houseAd);

            controller.setup();
            // At 9 seconds the page is still up and nothing has been asked, and back leaves the
            // activity running. One more second ends the page and asks, so the attempt ends
            // between 9 and 10 seconds of idle time.
            shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
            assertEquals(List.of("page"), steps);
            assertFalse(Device.hasAskedLocation(activity));
            activity.onBackPressed();
            assertFalse(activity.isFinishing());

            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(List.of("page", "page gone"), steps);
            assertTrue(Device.hasAskedLocation(activity));
        }
    }

    @Test
    public void houseAdShowsItsDataFullScreen_closeAsksLocation() {
        AdData houseAd = shippedSources.get(shippedSources.size() - 1);
        // The test fails plainly if the last shipped entry stops carrying this platform; its
        // impression logs as "flow".
        assertEquals(50010, houseAd.getPlatform());
        sources.clear();
        sources.add(houseAd);

        controller.setup();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("page", "impression flow 0", "page gone"), steps);

        List<View> views = new ArrayList<>();
        // The whole dialog tree is walked. Texts are gathered, the TextView reading "Close" is
        // kept as the close control, and ImageViews holding a bitmap are counted, two being
        // expected.
        collect(dialog.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        int images = 0;
        View close = null;
        for (View v : views) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
                if ("Close".contentEquals(((TextView) v).getText())) {
                    close = v;
                }
            } else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                images++;
            }
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("iLauncher",
                "A fast, light launcher with weather on your home screen", "Install")));
        assertEquals(2, images);
        // Nothing is asked while the dialog shows; only closing it asks for the location.
        assertFalse(Device.hasAskedLocation(activity));

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(Device.hasAskedLocation(activity));
    }

    @Test
    public void adRow_showsLauncherPromoOnRequest_thenTheLoadedAdWithTheBindersParts() {
        // Locating the device in Paris gives the page a city once the permission is allowed.
        Device.locate(activity.getApplication(), 48.85, 2.35, "Paris", "Ile-de-France", "France");
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        Device.allowRequestedPermission(activity);

        assertTrue(Device.waitFor(() -> !rowAtAdLoad.isEmpty(), 20000));
        // At the first fill the row already holds one view with a call-to-action but no title, the
        // launcher promo, which the loaded ad with its title later replaces.
        View promo = rowAtAdLoad.get(0);
        assertNotNull(promo);
        assertNotNull(promo.findViewById(R.id.adCta));
        assertNull(promo.findViewById(R.id.adTitle));

        ViewGroup row = activity.findViewById(R.id.weatherAdContainer);
        assertTrue(Device.waitFor(() -> row.getChildAt(0).findViewById(R.id.adTitle) != null, 5000));
        assertEquals(1, row.getChildCount());
        View ad = row.getChildAt(0);
        // Title, description and button text come from the stub server's ad for that placement.
        assertEquals("Avazu ad 26059", ((TextView) ad.findViewById(R.id.adTitle)).getText().toString());
        assertEquals("A plain ad for placement 26059", ((TextView) ad.findViewById(R.id.adDesc)).getText().toString());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.adCta)).getText().toString());
        assertTrue(Device.waitFor(() -> hasImage(ad, R.id.adIcon) && hasImage(ad, R.id.adPhoto), 5000));
    }

    private static boolean hasImage(View ad, int id) {
        return ((ImageView) ad.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void collect(View view, List<View> out) {
        // Pre-order walk: each view is added before its children.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
