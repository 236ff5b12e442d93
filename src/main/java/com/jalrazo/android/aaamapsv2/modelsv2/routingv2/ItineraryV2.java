package com.jalrazo.android.aaamapsv2.modelsv2.routingv2;

import android.util.Log;

import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteOptionsV2;
import com.jalrazo.android.aaamapsv2.utilsv2.JsonUtilsV2;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * An itinerary (multi-stop): its points in order (origin first, destination last, stopovers and vias
 * between), the route options it is routed with and, when it was loaded from My Trips, the saved trip.
 */
public class ItineraryV2 {
    private static final String TAG = ItineraryV2.class.getSimpleName();
    public static final String ADDRESS_LOCATIONS_KEY = "addressLocations";
    public static final String TITLE_KEY = "title";
    /**
     * ORIGIN is also the list index of the first point (see getOrigin). These four are the values
     * getPinType returns.
     */
    public static final int ORIGIN = 0;
    public static final int VIA = 1;
    public static final int STOPOVER = 2;
    public static final int DESTINATION = 3;

    /**
     * Address of a placeholder point. collapseItinerary adds such points, removeEmptyLocations
     * drops them, and removeDuplicates never removes one for repeating.
     */
    public static final String EMPTY = "Empty";

    private String title;
    private ArrayList<AddressLocationV2> addressLocations;
    private RouteOptionsV2 routeOptions;
    private RouteItem routeItem;

    public ItineraryV2() {
        this("Default Title");
    }

    public ItineraryV2(String title) {
        this.title = title;
        addressLocations = new ArrayList<AddressLocationV2>();
    }

    /** Vias and the first and last points excluded, never below zero. */
    public int getStopoverCount() {
        // Five points, one of them a via, give 5 - 1 - 2 = 2 stopovers.
        int count = addressLocations.size() - getViaCount() - 2;
        return count >= 0 ? count : 0;
    }

    public int getViaCount() {
        int vias = 0;
        for (AddressLocationV2 location : addressLocations) {
            if (location.isVia()) {
                vias++;
            }
        }
        return vias;
    }

    public AddressLocationV2 getOrigin() {
        // With one point, origin and destination are the same object; with none, both are null.
        return addressLocations.size() > 0 ? addressLocations.get(ORIGIN) : null;
    }

    public AddressLocationV2 getDestination() {
        return addressLocations.size() > 0 ? addressLocations.get(addressLocations.size() - 1) : null;
    }

    public void reverseAddressLocations() {
        Collections.reverse(addressLocations);
    }

    public int size() {
        return addressLocations.size();
    }

    public ArrayList<AddressLocationV2> getAll() {
        // The live list: changes made through it change this itinerary.
        return addressLocations;
    }

    public AddressLocationV2 get(int position) {
        // Throws for a bad position, unlike getLocAtIndex, which returns null.
        return addressLocations.get(position);
    }

    public void clear() {
        addressLocations.clear();
    }

    public void remove(int index) {
        if (index >= 0 && index < addressLocations.size()) {
            addressLocations.remove(index);
        }
    }

    public void add(AddressLocationV2 location) {
        addressLocations.add(location);
    }

    /** Inserts at the index, or appends when the index is past the end. */
    public void add(int index, AddressLocationV2 location) {
        if (index < addressLocations.size()) {
            addressLocations.add(index, location);
        } else {
            addressLocations.add(location);
        }
    }

    /** Removes each point whose address comes again later in the list, so the latest stays. */
    public void removeDuplicates() {
        Iterator<AddressLocationV2> iterator = addressLocations.iterator();
        // index is the current point's position in the list as it now stands. After a removal the
        // next point moves into that position, so index only grows when the point stays. A, B, A
        // becomes B, A.
        int index = 0;
        while (iterator.hasNext()) {
            AddressLocationV2 location = iterator.next();
            boolean later = false;
            // A point with a null address is never removed here.
            for (int j = index + 1; j < addressLocations.size() && location.getAddress() != null; j++) {
                AddressLocationV2 other = addressLocations.get(j);
                if (location.getAddress().equals(other.getAddress()) && !EMPTY.equals(location.getAddress())) {
                    later = true;
                }
            }
            if (later) {
                iterator.remove();
            } else {
                index++;
            }
        }
    }

    /**
     * Removes a point that repeats the one before it, keeping at least two points; an itinerary of
     * fewer than two points is filled up with empty ones. Returns true if anything was removed.
     */
    public boolean collapseItinerary() {
        boolean found = false;
        // Walks from the end so a removal does not shift the pairs still to be checked, and stops
        // removing once two points remain. A, A, A becomes A, A.
        for (int i = addressLocations.size() - 1; i > 0 && addressLocations.size() > 2; i--) {
            if (isSame(addressLocations.get(i), addressLocations.get(i - 1))) {
                addressLocations.remove(i);
                found = true;
            }
        }
        // Runs after the removals, so an itinerary of zero or one point leaves with two, padded
        // with EMPTY points.
        while (addressLocations.size() < 2) {
            addressLocations.add(new AddressLocationV2(false, EMPTY));
        }
        return found;
    }

    private static boolean isSame(AddressLocationV2 a, AddressLocationV2 b) {
        // Coordinates are compared exactly, and only when both points have them; otherwise equal
        // non-null addresses decide.
        if (a.hasLatLongCoordinates() && b.hasLatLongCoordinates()) {
            return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
        }
        return a.getAddress() != null && a.getAddress().equals(b.getAddress());
    }

    /** Removes null points and points whose address is null, empty or the EMPTY marker. */
    public void removeEmptyLocations() {
        Iterator<AddressLocationV2> iterator = addressLocations.iterator();
        while (iterator.hasNext()) {
            AddressLocationV2 location = iterator.next();
            // Also drops the EMPTY placeholders collapseItinerary adds, so calling this afterwards
            // can leave fewer than two points.
            if (location == null || location.getAddress() == null || location.getAddress().length() == 0
                    || location.getAddress().contentEquals(EMPTY)) {
                iterator.remove();
            }
        }
    }

    public AddressLocationV2 getLocAtIndex(int index) {
        if (index < 0 || index >= addressLocations.size()) {
            return null;
        }
        return addressLocations.get(index);
    }

    /** First and last positions win over via status, so a one-point itinerary reports ORIGIN. */
    public Integer getPinType(int index) {
        if (index >= addressLocations.size() || index < 0) {
            return null;
        }
        if (index == 0) {
            return ORIGIN;
        }
        if (index == addressLocations.size() - 1) {
            return DESTINATION;
        }
        return getLocAtIndex(index).isVia() ? VIA : STOPOVER;
    }

    public RouteOptionsV2 getRouteOptions() {
        return routeOptions;
    }

    public void setRouteOptions(RouteOptionsV2 routeOptions) {
        this.routeOptions = routeOptions;
    }

    /** The route options a saved trip carries, as the JSON text the trips back end keeps. */
    public void setRouteOptionsJson(String routeOptionsJson) {
        // A null or empty string keeps the current options.
        if (routeOptionsJson != null && routeOptionsJson.length() > 0) {
            routeOptions = new Gson().fromJson(routeOptionsJson, RouteOptionsV2.class);
        }
    }

    public RouteItem getRouteItem() {
        return routeItem;
    }

    public void setRouteItem(RouteItem routeItem) {
        this.routeItem = routeItem;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Any failure is only logged; the object built so far is returned.
            json.put(ADDRESS_LOCATIONS_KEY, JsonUtilsV2.arrayAddressLocationToJson(addressLocations));
            json.put(TITLE_KEY, title);
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
        return json;
    }
}
