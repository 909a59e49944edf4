package com.ixvoro.iweather;

import android.app.Activity;
import android.widget.TextView;

import com.ixvoro.iweather.ui.WeatherActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/**
 * The start (start.sh runs it through surefire): the stub server stands in for the network, the
 * device knows where it is, and the app starts from its launcher entry as on a first start. Once
 * the launch has settled, the texts on screen are printed and a screenshot is written to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = DeviceGeocoder.class)
public class StartApp {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty("lib.net.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("lib.net.server");
        server.stop();
    }

    @Test
    public void start() throws IOException {
        Device.locate(RuntimeEnvironment.getApplication(), 37.77, -122.42, "San Francisco", "California", "United States");
        Activity activity = Robolectric.buildActivity(WeatherActivity.class, Device.launchIntent()).setup().get();

        // The location permission is asked for once the interstitial attempt is over; the user
        // allows it.
        if (Device.waitFor(() -> Device.hasAskedLocation(activity), 30_000)) {
            Device.allowRequestedPermission(activity);
        }
        Device.waitFor(() -> {
            TextView city = activity.findViewById(R.id.weatherCityName);
            return city != null && city.getText().length() > 0;
        }, 60_000);
        // The background crossfade and the ad row.
        Device.waitFor(() -> false, 1_000);

        System.out.println("---- on screen ----");
        for (String text : Device.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File screenshot = new File("target/start-screen.png");
        Device.screenshot(activity, screenshot);
        System.out.println("---- screenshot: " + screenshot.getAbsolutePath());
    }
}
