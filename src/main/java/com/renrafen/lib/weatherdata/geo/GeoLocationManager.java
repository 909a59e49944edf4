/*
 * Finds the device's position from the newest cached fix across all location providers and
 * reverse-geocodes it into a GeoLocation. The lookup comes in a blocking form and a callback form.
 * It also forwards an already encoded city name to a remote search endpoint through NetManager. No
 * fresh fix is ever requested, so a device with no cached location yields none. The callback form
 * runs on the SDK thread pool and, on its normal paths, ends with onComplete after one of onError
 * or onSuccess.
 */
package com.renrafen.lib.weatherdata.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.renrafen.lib.net.Method;
import com.renrafen.lib.net.NetManager;
import com.renrafen.lib.net.Params;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位和城市搜索：设备最后一次的位置经 Geocoder 取得地名，城市名经城市搜索服务查询
 */
public class GeoLocationManager {
    /**
     * These are the codes passed to GeoCallback.onError. The first means no location permission;
     * the second means permission was granted but no usable fix was found.
     */
    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_NO_LOCATION = 2;

    private static final String SEARCH_BY_OSM = "http://geo.example/3/geo_translation.php";
    private static final String SEARCH_PARAM_NAME = "name";

    /**
     * volatile so that the double-checked getInstance hands other threads a fully built instance.
     */
    private static volatile GeoLocationManager sInstance;

    private GeoLocationManager() {
    }

    public static GeoLocationManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (GeoLocationManager.class) {
                if (sInstance == null) {
                    sInstance = new GeoLocationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param encodedName URL 编码后的城市名
     * @return 搜索服务返回的 JSON，失败时为空
     */
    public String searchGeoLocation(String encodedName) {
        Context context = SDKContext.getContext();
        // The query is built by plain concatenation, so encodedName goes in exactly as given. The
        // request uses GET with a null fourth argument and empty Params.
        return NetManager.getInstance().fastRequestString(context, SEARCH_BY_OSM + "?" + SEARCH_PARAM_NAME + "=" + encodedName,
                Method.GET, null, Params.create());
    }

    /**
     * 阻塞调用；没有定位权限或没有位置时返回 null
     */
    public GeoLocation getGeoLocation(String tipId) {
        Context context = SDKContext.getContext();
        LogUtil.log(context, GeoLocationManager.class, "getGeoLocation", tipId);
        if (!hadPermission(context)) {
            return null;
        }
        // Only a cached fix is used and no update is requested, so the position may be old.
        Location location = getLastKnownLocation(context);
        if (location == null) {
            return null;
        }
        Address address = null;
        try {
            // Geocoder's getFromLocation is synchronous and may use the network, so this call
            // blocks. At most one address is asked for.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // A geocoding failure is only logged. The result still carries the coordinates, just
            // without names.
            LogUtil.log(context, GeoLocationManager.class, "getGeoLocation", e.toString());
        }
        return new GeoLocation(location.getLatitude(), location.getLongitude(), address);
    }

    public void getGeoLocationAsync(final String tipId, final GeoCallback callback) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                Context context = SDKContext.getContext();
                // Permission is checked here as well as inside getGeoLocation so the callback can
                // tell a missing permission apart from a missing fix.
                if (!hadPermission(context)) {
                    callback.onError(ERROR_NO_PERMISSION, "no location permission");
                    callback.onComplete();
                    return;
                }
                GeoLocation location = getGeoLocation(tipId);
                // A null result and a fix with a zero coordinate are both reported as no location.
                if (location == null || !location.hadLatLng()) {
                    callback.onError(ERROR_NO_LOCATION, "no location");
                } else {
                    callback.onSuccess(location);
                }
                // onComplete follows either outcome, so callers can place their cleanup there.
                callback.onComplete();
            }
        });
    }

    private static boolean hadPermission(Context context) {
        // Either fine or coarse permission is enough to go ahead.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 各定位源中最新的位置
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            // Without a location service there is no fix, and the result is null.
            return null;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // A provider this app may not read is skipped rather than failing the whole
                // lookup.
                continue;
            }
            // Keeps the newest fix by timestamp. For example, a fix at time 2000 beats one at 1000
            // whatever their accuracy, and on a tie the provider seen first is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
