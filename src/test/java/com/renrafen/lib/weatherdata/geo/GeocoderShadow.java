package com.renrafen.lib.weatherdata.geo;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocoder whose answer the test sets for every instance (Robolectric's ShadowGeocoder keeps it per
 * instance, and GeoLocationManager makes its own).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    private static List<Address> sAddresses = new ArrayList<>();

    public static void setAddresses(List<Address> addresses) {
        sAddresses = addresses;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return sAddresses;
    }

    @Resetter
    public static void reset() {
        sAddresses = new ArrayList<>();
    }
}
