package com.jalrazo.android.aaamaps.model.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A place found by search, reverse geocoding or a dropped pin: a name, a one-line address and its
 * coordinates as text. It travels in bundles both as Serializable and as Parcelable.
 */
public class GeocodedLocation implements Serializable, Parcelable {

    private String name;
    private String singleLineAddress;
    /**
     * Coordinates are kept as decimal text and parsed only when a distance is needed.
     */
    private String lat;
    private String lng;

    public GeocodedLocation() {
    }

    /**
     * The fields are read in the same order that writeToParcel writes them, so the two must change
     * together.
     */
    protected GeocodedLocation(Parcel in) {
        name = in.readString();
        singleLineAddress = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A place without a name is named by its address. */
    public void setNameFromAddress() {
        // Unlike AddressLocation, a name made only of whitespace is kept here.
        if (name == null || name.length() == 0) {
            name = singleLineAddress;
        }
    }

    public String getSingleLineAddress() {
        return singleLineAddress;
    }

    public void setSingleLineAddress(String singleLineAddress) {
        this.singleLineAddress = singleLineAddress;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /** Distance from latLng to this place in the unit, or -1 when either position is unknown. */
    public float getPOIDistanceFromLocation(LatLng latLng, DistanceUnits unit) {
        if (latLng == null || unit == null || lat == null || lng == null) {
            return -1;
        }
        // Text that is not a number throws NumberFormatException. Real distances are never
        // negative, so -1 cannot be confused with one.
        return GlobalUtilities.getDistanceBetweenPoint(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), latLng, unit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(singleLineAddress);
        dest.writeString(lat);
        dest.writeString(lng);
    }

    public static final Creator<GeocodedLocation> CREATOR = new Creator<GeocodedLocation>() {
        @Override
        public GeocodedLocation createFromParcel(Parcel in) {
            return new GeocodedLocation(in);
        }

        @Override
        public GeocodedLocation[] newArray(int size) {
            return new GeocodedLocation[size];
        }
    };
}
