/*
 * Holds one itinerary point and converts it to and from a JSONObject under fixed keys. The point
 * has a name, an address, an optional id and type, a via flag and optional coordinates. Missing
 * keys read back as null, and via reads back as false. toJson leaves out null fields through
 * putOpt, so a round trip keeps absent fields absent. The coordinate getters return 0 when
 * spotLocation is null, so callers check hasLatLongCoordinates first.
 */
package com.jalrazo.android.aaamaps.model.geo;

import android.util.Log;

import com.jalrazo.android.aaamaps.util.JsonUtils;

import org.json.JSONObject;

/**
 * One point of an itinerary: a display name, an address and, when known, its coordinates (the spot
 * location). Stored with Gson in the itinerary file cache and as JSON through toJson().
 */
public class AddressLocation {

    private static final String TAG = AddressLocation.class.getSimpleName();

    private static final String VIA_KEY = "via";
    private static final String NAME_KEY = "name";
    private static final String ADDRESS_KEY = "address";
    private static final String ID_KEY = "id";
    private static final String TYPE_KEY = "type";
    private static final String LAT_LONG_KEY = "latLong";

    /**
     * setVia can store null here, so read the flag through isVia, which treats null as false.
     */
    private Boolean via = false;
    private String name;
    private String address;
    private String id;
    private String type;
    public LatLong spotLocation;

    public AddressLocation(Boolean via) {
        this.via = via;
    }

    public AddressLocation(Boolean via, String address) {
        this.via = via;
        this.address = address;
    }

    /**
     * Each wider constructor chains to a narrower one, so any field it does not take stays null.
     */
    public AddressLocation(Boolean via, String address, LatLong spotLocation) {
        this(via, address);
        this.spotLocation = spotLocation;
    }

    public AddressLocation(Boolean via, String name, String address, LatLong spotLocation) {
        this(via, address, spotLocation);
        this.name = name;
    }

    public AddressLocation(Boolean via, String name, String id, String type, String address, LatLong spotLocation) {
        this(via, name, address, spotLocation);
        this.id = id;
        this.type = type;
    }

    public AddressLocation(JSONObject json) {
        via = json.optBoolean(VIA_KEY, false);
        // The has() check keeps a missing key as null instead of the optString default value.
        name = json.has(NAME_KEY) ? json.optString(NAME_KEY) : null;
        address = json.has(ADDRESS_KEY) ? json.optString(ADDRESS_KEY) : null;
        id = json.has(ID_KEY) ? json.optString(ID_KEY) : null;
        type = json.has(TYPE_KEY) ? json.optString(TYPE_KEY) : null;
        // optJSONObject gives null when the key is missing or holds no object, which leaves
        // spotLocation null.
        JSONObject latLong = json.optJSONObject(LAT_LONG_KEY);
        spotLocation = latLong != null ? JsonUtils.jsonObjectToLatLong(latLong) : null;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // isVia is written rather than the field, so a null via appears as false.
            json.put(VIA_KEY, isVia());
            json.putOpt(NAME_KEY, name);
            json.putOpt(ADDRESS_KEY, address);
            json.putOpt(ID_KEY, id);
            json.putOpt(TYPE_KEY, type);
            if (spotLocation != null) {
                json.put(LAT_LONG_KEY, JsonUtils.latLongToJson(spotLocation));
            }
        } catch (Exception e) {
            // On an exception the partly filled object is still returned after logging.
            Log.e(TAG, "exception: " + e.toString());
        }
        return json;
    }

    public Boolean isVia() {
        return via != null && via;
    }

    public Boolean getVia() {
        return isVia();
    }

    public void setVia(Boolean via) {
        this.via = via;
    }

    public void toggleVia() {
        // A null via toggles to true.
        via = !isVia();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSingleLineAddress() {
        return address;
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

    public boolean hasLatLongCoordinates() {
        return spotLocation != null;
    }

    public double getLatitude() {
        // 0 also stands for a missing position, and (0, 0) is a real place, so this value alone
        // cannot tell the two apart.
        return spotLocation != null ? spotLocation.latitude : 0;
    }

    public double getLongitude() {
        return spotLocation != null ? spotLocation.longitude : 0;
    }

    public double getLat() {
        return getLatitude();
    }

    public double getLong() {
        return getLongitude();
    }

    /** A point without a name is shown by its address. */
    public void updateNameIfNotExists() {
        // A name made only of spaces is also replaced by the address.
        if (name == null || name.trim().length() == 0) {
            name = address;
        }
    }

    /** Same place: the same coordinates when both have them, else the same address. */
    public boolean isSameAs(AddressLocation other) {
        if (other == null) {
            return false;
        }
        // When both points have coordinates they are compared with exact ==. Otherwise the
        // addresses decide, and two null addresses do not count as the same place.
        if (hasLatLongCoordinates() && other.hasLatLongCoordinates()) {
            return spotLocation.latitude == other.spotLocation.latitude
                    && spotLocation.longitude == other.spotLocation.longitude;
        }
        return address != null && address.equals(other.address);
    }
}
