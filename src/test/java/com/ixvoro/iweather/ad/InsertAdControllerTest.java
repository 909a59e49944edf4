package com.ixvoro.iweather.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
 * The interstitial attempt as WeatherActivity drives it: unit AD_UNIT_WEATHER_INSERT, no minimum,
 * 10 s maximum, auto play, InsertAdFragment over the content as the loading page.
 */
@RunWith(RobolectricTestRunner.class)
public class InsertAdControllerTest {
    private final List<String> steps = new ArrayList<>();
    private final List<Map<String, String>> impressions = new ArrayList<>();
    private FragmentActivity activity;
    private InsertAdFragment fragment;
    private InsertAdController controller;
    private List<AdData> sources;
    private List<AdData> shippedSources;
    private StubServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The unit's sources as the shipped config holds them; a test that changes them puts them back.
        sources = AdConfigManager.getInstance().getAdDataList(activity, AdConstants.AD_APP_ID,
                AdConstants.AD_UNIT_WEATHER_INSERT);
        shippedSources = new ArrayList<>(sources);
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
                if ("ad_impression".equals(logKey)) {
                    impressions.add(param);
                }
                return true;
            }
        });
        fragment = new InsertAdFragment();
        controller = new InsertAdController(AdConstants.AD_UNIT_WEATHER_INSERT, 0, TimeUnit.SECONDS.toMillis(10), true,
                new LoadingPageSwitch() {
                    @Override
                    public void enter() {
                        steps.add("enter");
                        activity.getSupportFragmentManager().beginTransaction()
                                .add(android.R.id.content, fragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void exit() {
                        steps.add("exit");
                        activity.getSupportFragmentManager().beginTransaction().remove(fragment)
                                .commitAllowingStateLoss();
                    }
                });
        controller.setContinueCallback(() -> steps.add("continue"));
    }

    @After
    public void tearDown() {
        sources.clear();
        sources.addAll(shippedSources);
        System.clearProperty("lib.net.server");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstSourceLoadsAndShows_impressionExitsPage_closeContinues() {
        controller.startWork(activity);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment.isAdded());
        assertEquals(List.of("enter"), steps);

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("enter", "exit", "continue"), steps);
        assertFalse(fragment.isAdded());
        assertEquals(1, impressions.size());
        assertEquals("mopub", impressions.get(0).get("platform"));
        assertEquals("0", impressions.get(0).get("step"));
        assertFalse(controller.handleBackPressed());
    }

    @Test
    public void sourcesThatAllFail_exitAndContinueAfterTheErrors() {
        for (int i = 0; i < sources.size(); i++) {
            AdData d = sources.get(i);
            sources.set(i, new AdData(d.getPlatform(), d.getAdStyle(), d.getAmberAppId(), d.getSdkAppId(), "",
                    d.getFlowAdData()));
        }

        controller.startWork(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("enter", "exit", "continue"), steps);
        assertFalse(fragment.isAdded());
        assertTrue(impressions.isEmpty());
    }

    @Test
    public void sourceThatNeverAnswers_exitsAndContinuesAtMaxTime() throws Exception {
        // The house ad loads once its images arrive; this server takes the request and never answers.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            System.setProperty("lib.net.server", "http://127.0.0.1:" + silent.getLocalPort());
            AdData houseAd = shippedSources.get(shippedSources.size() - 1);
            sources.clear();
            sources.add(houseAd);

            controller.startWork(activity);
            shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
            assertEquals(List.of("enter"), steps);
            assertTrue(controller.handleBackPressed());

            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(List.of("enter", "exit", "continue"), steps);
            assertFalse(fragment.isAdded());
        }
    }

    @Test
    public void houseAdShowsItsDataFullScreen_closeContinues() throws Exception {
        server = StubServer.start(0);
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.port());
        AdData houseAd = shippedSources.get(shippedSources.size() - 1);
        assertEquals(50010, houseAd.getPlatform());
        sources.clear();
        sources.add(houseAd);

        controller.startWork(activity);
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("enter", "exit"), steps);

        List<String> texts = new ArrayList<>();
        List<View> all = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), all);
        int images = 0;
        Button close = null;
        for (View v : all) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
                if ("Close".contentEquals(((TextView) v).getText())) {
                    close = (Button) v;
                }
            } else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                images++;
            }
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("iLauncher",
                "A fast, light launcher with weather on your home screen", "Install")));
        assertEquals(2, images);

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("enter", "exit", "continue"), steps);
        assertEquals("flow", impressions.get(0).get("platform"));
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
