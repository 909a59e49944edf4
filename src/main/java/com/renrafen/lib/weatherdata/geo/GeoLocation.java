/*
 * Holds coordinates plus names derived from a geocoder Address. The city name falls back from
 * locality to sub-admin area to admin area. The long name joins city, admin area and country,
 * leaving out repeats.
 */
package com.renrafen.lib.weatherdata.geo;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位得到的位置和地名
 */
public class GeoLocation {
    private final double latitude;
    private final double longitude;
    private String cityName;
    private String longName;
    private String shownAddressName;

    GeoLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        // With a null address, all three names stay null while the coordinates are still kept.
        if (address != null) {
            cityName = firstNotEmpty(address.getLocality(), address.getSubAdminArea(), address.getAdminArea());
            // The shown name starts equal to the city name, and nothing in this class changes it
            // later.
            shownAddressName = cityName;
            longName = join(cityName, address.getAdminArea(), address.getCountryName());
        }
    }

    public String getCityName() {
        return cityName;
    }

    public String getLongName() {
        return longName;
    }

    public String getShownAddressName() {
        return shownAddressName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hadLatLng() {
        // Returns false when either coordinate is exactly 0.
        return latitude != 0 && longitude != 0;
    }

    private static String firstNotEmpty(String... names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        // All-empty input yields null.
        return null;
    }

    private static String join(String... names) {
        List<String> parts = new ArrayList<>();
        for (String name : names) {
            // Empty parts and exact duplicates are dropped. For example, city "Tokyo", admin area
            // "Tokyo" and country "Japan" give "Tokyo, Japan".
            if (!TextUtils.isEmpty(name) && !parts.contains(name)) {
                parts.add(name);
            }
        }
        // When nothing is left, the result is null rather than an empty string.
        return parts.isEmpty() ? null : TextUtils.join(", ", parts);
    }
}
