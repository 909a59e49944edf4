package com.ixvoro.iweather.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManagerImpl;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.flow.ILauncherFlowUtil;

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
 * The multi-native ad row as WeatherFragment.loadAd requests it: layout_ad_weather binder,
 * AD_UNIT_WEATHER, banner size 1003, the launcher promo while the ad is requested.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAdTest {
    private final List<AmberMultiNativeAd> loaded = new ArrayList<>();
    private Activity activity;
    private ViewGroup container;
    private View iLauncherAdView;
    private AmberViewBinder binder;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.port());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.item_ad_weather_container, null);
        activity.setContentView(row);
        container = row.findViewById(R.id.weatherAdContainer);
        iLauncherAdView = ILauncherFlowUtil.getILauncherAdView(activity);
        binder = new AmberViewBinder.Builder(R.layout.layout_ad_weather)
                .iconImageId(R.id.adIcon)
                .mainImageId(R.id.adPhoto)
                .titleId(R.id.adTitle)
                .callToActionId(R.id.adCta)
                .textId(R.id.adDesc)
                .privacyInformationIconImageId(R.id.adChoices)
                .build();
        binder.registerViewForInteraction(Arrays.asList(R.id.adPhoto, R.id.adCta));
    }

    @After
    public void tearDown() {
        System.clearProperty("lib.net.server");
        server.stop();
    }

    /** The listener of WeatherFragment.loadAd. */
    private AmberMultiNativeAdListenerImpl listener() {
        return new AmberMultiNativeAdListenerImpl() {
            private boolean isLoaded;

            @Override
            public void onAdRequest(AmberMultiNativeAd amberMultiNativeAd) {
                super.onAdRequest(amberMultiNativeAd);
                if (!isLoaded) {
                    if (iLauncherAdView != null) {
                        isLoaded = true;
                        container.removeAllViews();
                        container.addView(iLauncherAdView);
                    }
                }
            }

            @Override
            public void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd) {
                loaded.add(amberMultiNativeAd);
                container.removeAllViews();
                container.addView(amberMultiNativeAd.getAdView(container));
            }
        };
    }

    @Test
    public void launcherPromoOnRequest_thenAvazuAdWithBinderParts() {
        new AmberMultiNativeManager(activity, AdConstants.AD_APP_ID, AdConstants.AD_UNIT_WEATHER, binder, listener(),
                1003).requestAd();

        assertNotNull(iLauncherAdView);
        assertEquals(1, container.getChildCount());
        assertSame(iLauncherAdView, container.getChildAt(0));

        waitFor(() -> !loaded.isEmpty());
        View adView = container.getChildAt(0);
        assertEquals(1, container.getChildCount());
        assertEquals("Avazu ad 26059", text(adView, R.id.adTitle));
        assertEquals("A plain ad for placement 26059", text(adView, R.id.adDesc));
        assertEquals("Open", text(adView, R.id.adCta));
        waitFor(() -> hasImage(adView, R.id.adIcon) && hasImage(adView, R.id.adPhoto));
    }

    @Test
    public void houseAdRendersItsData() {
        new AmberMultiNativeManagerImpl(activity, AdConstants.AD_UNIT_WEATHER, binder, listener(), 1003, 1,
                Arrays.asList(houseAd())).requestAd();

        assertEquals(1, loaded.size());
        View adView = container.getChildAt(0);
        assertEquals("iLauncher", text(adView, R.id.adTitle));
        assertEquals("A fast, light launcher with weather on your home screen", text(adView, R.id.adDesc));
        assertEquals("Install", text(adView, R.id.adCta));
        waitFor(() -> hasImage(adView, R.id.adIcon) && hasImage(adView, R.id.adPhoto));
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
    public void unitOfAnotherApp_failsWithoutRequest() {
        List<String> failures = new ArrayList<>();
        new AmberMultiNativeManager(activity, "YOUR_AD_APP_ID", "YOUR_AD_UNIT_ID", binder,
                new AmberMultiNativeAdListenerImpl() {
                    @Override
                    public void onAdFailed(String s) {
                        failures.add(s);
                    }
                }, 1003).requestAd();

        assertEquals(1, failures.size());
        assertEquals(0, container.getChildCount());
    }

    /** The house ad source of the unit, as the shipped config holds it. */
    private AdData houseAd() {
        AdData houseAd = null;
        for (AdData adData : AdConfigManager.getInstance().getAdDataList(activity, AdConstants.AD_APP_ID,
                AdConstants.AD_UNIT_WEATHER)) {
            if (adData.getPlatform() == 50010) {
                houseAd = adData;
            }
        }
        return houseAd;
    }

    private static String text(View adView, int id) {
        return ((TextView) adView.findViewById(id)).getText().toString();
    }

    private static boolean hasImage(View adView, int id) {
        return ((ImageView) adView.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
