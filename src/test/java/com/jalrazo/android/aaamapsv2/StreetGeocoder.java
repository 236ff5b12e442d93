package com.jalrazo.android.aaamapsv2;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's geocoder for the maps tests: every Geocoder the SDK makes answers with the addresses a test set
 * (Robolectric's own shadow keeps them per Geocoder object, and the SDK makes a new one for each lookup).
 * Installed for the whole package by src/test/resources/com/jalrazo/android/aaamapsv2/robolectric.properties.
 */
@Implements(Geocoder.class)
public class StreetGeocoder {

    private static List<Address> addresses = new ArrayList<Address>();

    public static void set(List<Address> found) {
        addresses = new ArrayList<Address>(found);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return Collections.emptyList();
    }

    @Resetter
    public static void reset() {
        addresses = new ArrayList<Address>();
    }
}
