/*
 * Describes one route location entirely as text: name, address parts, id, coordinates and a via
 * value, each marked with @Expose for Gson. equals and hashCode cover the same nine fields with
 * null-safe checks, so two instances with the same text in every field are equal and hash alike.
 * That makes them usable as keys in hash-based collections.
 */
package com.jalrazo.android.aaamaps.model.routing;

import com.google.gson.annotations.Expose;

public class LocObj {

    @Expose
    private String name;
    @Expose
    private String singleLineAddress;
    @Expose
    private String street;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String id;
    /**
     * Longitude and latitude stay strings and are compared as text, so "1.0" and "1.00" count as
     * different locations.
     */
    @Expose
    private String rLong;
    @Expose
    private String rLat;
    @Expose
    private String via;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof LocObj)) return false;

        LocObj locObj = (LocObj) o;

        // Each field check counts two nulls as equal and a null against a non-null value as
        // different. The method returns at the first field that differs.
        if (name != null ? !name.equals(locObj.name) : locObj.name != null)
            return false;
        if (singleLineAddress != null ? !singleLineAddress.equals(locObj.singleLineAddress) : locObj.singleLineAddress != null)
            return false;
        if (street != null ? !street.equals(locObj.street) : locObj.street != null)
            return false;
        if (city != null ? !city.equals(locObj.city) : locObj.city != null)
            return false;
        if (state != null ? !state.equals(locObj.state) : locObj.state != null)
            return false;
        if (id != null ? !id.equals(locObj.id) : locObj.id != null) return false;
        if (rLong != null ? !rLong.equals(locObj.rLong) : locObj.rLong != null) return false;
        if (rLat != null ? !rLat.equals(locObj.rLat) : locObj.rLat != null) return false;
        return via != null ? via.equals(locObj.via) : locObj.via == null;

    }

    /**
     * Folds each field's hash in the same order as equals, using the usual multiplier 31 and 0 for
     * null. Objects that are equal under equals therefore always hash alike. A field added to one
     * method has to be added to the other to keep that true.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (singleLineAddress != null ? singleLineAddress.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (rLong != null ? rLong.hashCode() : 0);
        result = 31 * result + (rLat != null ? rLat.hashCode() : 0);
        result = 31 * result + (via != null ? via.hashCode() : 0);
        return result;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRLong() {
        return rLong;
    }

    public void setRLong(String rLong) {
        this.rLong = rLong;
    }

    public String getRLat() {
        return rLat;
    }

    public void setRLat(String rLat) {
        this.rLat = rLat;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }
}
