/*
 * Runs multi-native ad chains end to end, with a local stub HTTP server reached through the
 * lib.net.server system property. Each test builds a manager, requests an ad and watches the
 * listener from listener(). That listener records loaded ads and failure messages and puts each
 * loaded ad's view into the activity's container. The assertions therefore read text, images and
 * pager state from real views. Some results arrive during requestAd itself and others only after
 * the main looper is idled, which lets the tests tell first and later results apart.
 */
package com.dorroto.sdk.amberadsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ad.AdConstants;
import com.ixvoro.iweather.ad.AmberMultiNativeAdListenerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Multi-native chains with the weather row's binder (layout_ad_weather) and banner size 1003.
 */
@RunWith(RobolectricTestRunner.class)
public class AmberMultiNativeManagerTest {
    private final List<AmberMultiNativeAd> loaded = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private AmberViewBinder binder;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. The property is set before the activity and
        // managers are made and is cleared in tearDown, so no later test sees this server.
        server = StubServer.start(0);
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.port());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        binder = new AmberViewBinder.Builder(R.layout.layout_ad_weather)
                .iconImageId(R.id.adIcon)
                .mainImageId(R.id.adPhoto)
                .titleId(R.id.adTitle)
                .callToActionId(R.id.adCta)
                .textId(R.id.adDesc)
                .build();
    }

    @After
    public void tearDown() {
        System.clearProperty("lib.net.server");
        server.stop();
    }

    private AmberMultiNativeAdListenerImpl listener() {
        return new AmberMultiNativeAdListenerImpl() {
            @Override
            public void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd) {
                loaded.add(amberMultiNativeAd);
                // Each load replaces what the container shows, so getChildAt(0) is the latest ad's
                // view.
                container.removeAllViews();
                container.addView(amberMultiNativeAd.getAdView(container));
            }

            @Override
            public void onAdFailed(String s) {
                failures.add(s);
            }
        };
    }

    @Test
    public void houseAdRendersItsData() {
        new AmberMultiNativeManagerImpl(activity, AdConstants.AD_UNIT_WEATHER, binder, listener(), 1003, 1,
                Arrays.asList(houseAd())).requestAd();

        // No looper idle runs before this check, so the house ad must be loaded during requestAd
        // itself.
        assertEquals(1, loaded.size());
        View ad = container.getChildAt(0);
        assertEquals("iLauncher", text(ad, R.id.adTitle));
        assertEquals("A fast, light launcher with weather on your home screen", text(ad, R.id.adDesc));
        assertEquals("Install", text(ad, R.id.adCta));
        // Texts are bound at once, but the icon and photo become bitmaps only later, so they are
        // polled.
        waitFor(() -> hasImage(ad, R.id.adIcon) && hasImage(ad, R.id.adPhoto));
    }

    @Test
    public void parallelReplace_givesTheFirstLoaded_thenALowerStepReplacesIt() {
        List<AdData> sources = Arrays.asList(
                new AdData(50002, 2, AdConstants.AD_APP_ID, "", "weather_native_admob", null), houseAd());
        new AmberMultiNativeManagerImpl(activity, AdConstants.AD_UNIT_WEATHER, binder, listener(), 1003, 3, sources)
                .requestAd();

        // The house ad (step 1) loads at once and is given; the banner (step 0) answers on the main
        // looper and becomes the pager's current page, without a second onAdLoaded.
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).isCombine());
        ViewPager pager = (ViewPager) container.getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, loaded.size());
    }

    @Test
    public void serial_aFailingSourceHandsOverToTheNext() {
        // The first source, platform 50004 with a placement name and an empty native id, is the
        // one expected to fail, and the banner source after it then loads.
        List<AdData> sources = Arrays.asList(
                new AdData(50004, 1, AdConstants.AD_APP_ID, "weather_avazu", "", null),
                new AdData(50002, 2, AdConstants.AD_APP_ID, "", "weather_native_admob", null));
        new AmberMultiNativeManagerImpl(activity, AdConstants.AD_UNIT_WEATHER, binder, listener(), 1003, 1, sources)
                .requestAd();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).isBanner());
        // The first source's failure is handled inside the chain and never reaches onAdFailed.
        assertTrue(failures.isEmpty());
    }

    @Test
    public void unitOfAnotherApp_fails() {
        // Unlike the other tests, this one passes ids instead of a source list. Ids other than the
        // app's own give one failure during requestAd, and nothing loads.
        new AmberMultiNativeManager(activity, "YOUR_AD_APP_ID", "YOUR_AD_UNIT_ID", binder, listener(), 1003)
                .requestAd();

        assertEquals(1, failures.size());
        assertTrue(loaded.isEmpty());
    }

    /** The house ad source of the weather unit, as the shipped config holds it. */
    private AdData houseAd() {
        // The loop keeps the last source with platform 50010 and returns null if the config has
        // none.
        AdData houseAd = null;
        for (AdData adData : AdConfigManager.getInstance().getAdDataList(activity, AdConstants.AD_APP_ID,
                AdConstants.AD_UNIT_WEATHER)) {
            if (adData.getPlatform() == 50010) {
                houseAd = adData;
            }
        }
        return houseAd;
    }

    private static String text(View ad, int id) {
        // Throws if the id is not in the ad's view or is not a TextView, which also fails the
        // test.
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    private static boolean hasImage(View ad, int id) {
        // Only a BitmapDrawable counts, so an empty view or any other drawable type reads as not
        // loaded yet.
        return ((ImageView) ad.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle and sleep and again after the deadline. A
        // condition that is already true costs no wait, and a timeout fails through the assertion
        // below.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than ending the wait as if it had passed.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
