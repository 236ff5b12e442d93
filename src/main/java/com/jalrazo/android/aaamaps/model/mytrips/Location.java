package com.jalrazo.android.aaamaps.model.mytrips;

import com.google.gson.annotations.SerializedName;

/**
 * A stop of a saved route as the trips back end sends and takes it (myRouteJson, GETMYROUTEDETAILS);
 * every value is a string: via is "true" or "false", lat and long are decimal degrees.
 */
public class Location {

    private String id;
    private String name;
    private String singleLineAddress;
    private String type;
    private String subType;
    private String via;
    private String lat;
    /**
     * The JSON key is "long", a Java keyword, so the field is lng while the accessors keep getLong
     * and setLong.
     */
    @SerializedName("long")
    private String lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingleLineAddress() {
        return singleLineAddress;
    }

    public void setSingleLineAddress(String singleLineAddress) {
        this.singleLineAddress = singleLineAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLong() {
        return lng;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }

    /** A stop without a name is shown by its address. */
    public void updateNameIfNotExists() {
        // An empty or whitespace-only name counts as missing. If singleLineAddress is null too,
        // name ends up null.
        if (name == null || name.trim().length() == 0) {
            name = singleLineAddress;
        }
    }
}
