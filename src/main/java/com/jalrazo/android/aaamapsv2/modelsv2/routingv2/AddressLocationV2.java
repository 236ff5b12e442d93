package com.jalrazo.android.aaamapsv2.modelsv2.routingv2;

import android.util.Log;

import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionItemV2;
import com.jalrazo.android.aaamapsv2.utilsv2.JsonUtilsV2;

import org.json.JSONObject;

/**
 * One point of an itinerary: a display name, an address and, when known, its coordinates (the spot
 * location, which a route exception moves to the exception's via), and the route exception found for
 * it. Stored with Gson in arguments and in the itinerary file cache.
 */
public class AddressLocationV2 {

    private static final String TAG = AddressLocationV2.class.getSimpleName();

    /**
     * setVia accepts null, so this field can be null; isVia reads null as false.
     */
    private Boolean via = false;
    private String name;
    /** The name before a route exception renamed the point ("Via X to name"). */
    private String nameOriginal;
    private String address;
    private String id;
    private String type;
    private LatLong spotLocation;
    private RouteExceptionItemV2 routeExceptionItem;

    public AddressLocationV2(Boolean via, String address) {
        this.via = via;
        this.address = address;
    }

    public AddressLocationV2(Boolean via, String address, LatLong spotLocation) {
        this(via, address);
        this.spotLocation = spotLocation;
    }

    public AddressLocationV2(Boolean via, String name, String address) {
        this(via, address);
        // Goes through setName so the given name is also kept as the original.
        setName(name, true);
    }

    public AddressLocationV2(Boolean via, String name, String address, LatLong spotLocation) {
        this(via, name, address);
        this.spotLocation = spotLocation;
    }

    public AddressLocationV2(Boolean via, String name, String id, String type, String address, LatLong spotLocation) {
        this(via, name, address, spotLocation);
        this.id = id;
        this.type = type;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Any failure is only logged, and whatever was put so far is returned.
            json.put("via", isVia());
            // putOpt leaves a null value out instead of writing the key with null.
            json.putOpt("name", name);
            json.putOpt("address", address);
            json.putOpt("id", id);
            json.putOpt("type", type);
            if (spotLocation != null) {
                json.put("latLong", JsonUtilsV2.latLongToJson(spotLocation));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
        return json;
    }

    public Boolean isVia() {
        return via != null && via;
    }

    public void setVia(Boolean via) {
        this.via = via;
    }

    public String getName() {
        return name;
    }

    /** A name given by the user (keepAsOriginal) also becomes the original name. */
    public void setName(String name, boolean keepAsOriginal) {
        this.name = name;
        if (keepAsOriginal) {
            this.nameOriginal = name;
        }
    }

    /**
     * Falls back to name when no original was kept, that is when every name so far came with
     * keepAsOriginal false.
     */
    public String getNameOrignal() {
        return nameOriginal != null ? nameOriginal : name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public LatLong getSpotLocation() {
        return spotLocation;
    }

    public void setSpotLocation(LatLong spotLocation) {
        this.spotLocation = spotLocation;
    }

    public boolean hasLatLongCoordinates() {
        return spotLocation != null;
    }

    /**
     * Returns 0 when there is no location, which is also a valid coordinate; check
     * hasLatLongCoordinates first.
     */
    public double getLatitude() {
        return spotLocation != null ? spotLocation.latitude : 0;
    }

    public void setLatitude(double latitude) {
        // Without a location the other coordinate becomes 0. setLatitude(45.5) on a point with no
        // location gives (45.5, 0), and hasLatLongCoordinates then turns true.
        spotLocation = new LatLong(latitude, getLongitude());
    }

    public double getLongitude() {
        return spotLocation != null ? spotLocation.longitude : 0;
    }

    public void setLongitude(double longitude) {
        spotLocation = new LatLong(getLatitude(), longitude);
    }

    public RouteExceptionItemV2 getRouteExceptionItem() {
        return routeExceptionItem;
    }

    public void setRouteExceptionItem(RouteExceptionItemV2 routeExceptionItem) {
        this.routeExceptionItem = routeExceptionItem;
    }

    /** A point without a name is shown by its address. */
    public void updateNameIfNotExists() {
        // Whitespace-only names count as missing. The address becomes both name and original, even
        // if it is null.
        if (name == null || name.trim().length() == 0) {
            setName(address, true);
        }
    }

    /**
     * A point named by a label (such as "Current location") is renamed to its address, so that the
     * label does not travel with the route.
     */
    public void updateNameIfNameMatches(String label) {
        // An empty or missing address keeps the label, since there would be nothing to show
        // instead.
        if (label != null && label.equals(name) && address != null && address.length() > 0) {
            setName(address, true);
        }
    }
}
