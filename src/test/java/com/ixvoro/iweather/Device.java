package com.ixvoro.iweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixvoro.iweather.ui.WeatherActivity;
import com.renrafen.lib.weatherdata.core.module.city.CityData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What a device gives the app under Robolectric (a location fix, its place name, the user's answer
 * to a permission request), and a wait that lets the app's background work and posted work run.
 */
public final class Device {

    /**
     * One server is kept for the whole JVM and shared by every test that asks for it.
     */
    private static StubServer sServer;

    private Device() {
    }

    /**
     * Points the app's network at the stub server, started once in this process.
     */
    public static StubServer useStubServer() throws IOException {
        if (sServer == null) {
            sServer = StubServer.start(0);
        }
        // The property is set on every call, not only the first, because a test may have cleared
        // it.
        System.setProperty("lib.net.server", "http://127.0.0.1:" + sServer.port());
        return sServer;
    }

    /**
     * Starts the app from its launcher entry in San Francisco, lets the interstitial attempt end,
     * allows the location permission when asked and waits for the location city's page.
     */
    public static WeatherActivity launch() {
        // The fix and the geocoder answer are in place before the activity is built, so its first
        // lookup sees them.
        locate(RuntimeEnvironment.getApplication(), 37.77, -122.42, "San Francisco", "California", "United States");
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, launchIntent()).setup().get();
        if (!waitFor(() -> hasAskedLocation(activity), 20_000)) {
            throw new AssertionError("location permission not asked");
        }
        // Only the permission request is answered here; the page wait follows it.
        allowRequestedPermission(activity);
        if (!waitFor(() -> pageCount(activity) > 0 && "San Francisco".equals(pageText(activity, 0, R.id.weatherCityName)), 20_000)) {
            throw new AssertionError("no page for the location city");
        }
        return activity;
    }

    public static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WeatherActivity.class);
    }

    public static CityData city(String name, double lat, double lng) {
        CityData cityData = new CityData(RuntimeEnvironment.getApplication());
        cityData.cityName = name;
        cityData.longName = name;
        cityData.showAddressName = name;
        cityData.lat = lat;
        cityData.lng = lng;
        return cityData;
    }

    public static int pageCount(WeatherActivity activity) {
        RecyclerView.Adapter<?> adapter = ((ViewPager2) activity.findViewById(R.id.weatherVp)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * The view of the weather page at the position, or null while it is not made.
     */
    public static View page(WeatherActivity activity, int position) {
        // "f" plus the item id is the tag ViewPager2's FragmentStateAdapter gives a page's
        // fragment. This assumes the id equals the position.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment == null ? null : fragment.getView();
    }

    public static String pageText(WeatherActivity activity, int position, int id) {
        View page = page(activity, position);
        TextView text = page == null ? null : page.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The last known fix of the GPS provider and the geocoder's name for it.
     */
    public static void locate(Context context, double lat, double lon, String city, String adminArea, String country) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setLocality(city);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        // This replaces any answer an earlier call set.
        DeviceGeocoder.answer(address);
    }

    /**
     * The user allows the location permission the activity asked for last.
     */
    public static void allowRequestedPermission(Activity activity) {
        // A request must already exist; only the last one is answered, and every permission in it
        // is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static boolean hasAskedLocation(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first permission of the last request is checked.
        return request != null && request.requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Runs the main looper, with its clock following real time, until the condition holds or the
     * time is up; returns the condition's last value.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Each turn runs the main looper, checks the condition, sleeps 20 ms and moves the looper
        // clock 20 ms. Delayed posts thus keep pace with real time while background threads run.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The texts of the TextViews shown within the window, top to bottom as laid out.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        // The window is the root's own bounds at the origin. Views outside it are left out even if
        // laid out.
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        collectTexts(root, window, texts);
        return texts;
    }

    private static void collectTexts(View view, Rect window, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            Rect rect = new Rect();
            CharSequence text = ((TextView) view).getText();
            // Empty texts, texts outside the window and fully transparent views are left out.
            if (text.length() > 0 && view.getGlobalVisibleRect(rect) && Rect.intersects(rect, window)
                    && view.getAlpha() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), window, texts);
            }
        }
    }

    /**
     * Draws the window's views into a PNG.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
