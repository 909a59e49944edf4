package com.ixvoro.iweather;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder under Robolectric: every Geocoder the code makes answers with the address
 * set here (Robolectric's own shadow holds an answer per instance only).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * The address is static, so every Geocoder instance sees it; the resetter empties it between
     * tests.
     */
    private static final List<Address> sAddresses = new ArrayList<>();

    public static void answer(Address address) {
        sAddresses.clear();
        sAddresses.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // This returns a copy capped at maxResults; 0 gives an empty list.
        return new ArrayList<>(sAddresses.subList(0, Math.min(maxResults, sAddresses.size())));
    }

    @Resetter
    public static void reset() {
        sAddresses.clear();
    }
}
