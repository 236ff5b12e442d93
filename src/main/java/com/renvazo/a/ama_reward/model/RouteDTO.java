/*
 * Holds one route: raw bounds and totals as string maps, its list of steps, an encoded overview
 * polyline, and the start and end names. The three-argument constructor works out the start and
 * end points from fixed keys in totals and a LatLngBounds from fixed keys in bounds. The
 * no-argument constructor leaves those derived fields null and starts with empty collections. The
 * setters only store values and never recompute the derived points or bounds.
 */
package com.renvazo.a.ama_reward.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteDTO {

    /**
     * The three-argument constructor reads the keys southwestLat, southwestLon, northwestLat and
     * northwestLon, each as a decimal string.
     */
    private HashMap<String, String> bounds;
    /**
     * The three-argument constructor parses the keys startLocationLat, startLocationLon,
     * endLocationLat and endLocationLon, e.g. "40.7" and "-74.0" give startLocation (40.7, -74.0).
     */
    private HashMap<String, String> totals;
    private List<RouteStepDTO> listSteps;
    private LatLng startLocation;
    private LatLng endLocation;
    private LatLngBounds latlngBounds;
    private String overview_polyline;
    private String startLocationName;
    private String endLocationName;

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public void setOverview_polyline(String overview_polyline) {
        this.overview_polyline = overview_polyline;
    }

    public String getStartLocationName() {
        return startLocationName;
    }

    public void setStartLocationName(String startLocationName) {
        this.startLocationName = startLocationName;
    }

    public String getEndLocationName() {
        return endLocationName;
    }

    public void setEndLocationName(String endLocationName) {
        this.endLocationName = endLocationName;
    }

    /**
     * Empty maps and an empty list, so the collection getters return non-null values; the
     * locations and bounds stay null until set.
     */
    public RouteDTO() {
        super();
        bounds = new HashMap<>();
        totals = new HashMap<>();
        listSteps = new ArrayList<>();
    }

    public HashMap<String, String> getBounds() {
        return bounds;
    }

    public RouteDTO(HashMap<String, String> bounds, HashMap<String, String> totals, List<RouteStepDTO> listSteps) {
        this.bounds = bounds;
        this.totals = totals;
        this.listSteps = listSteps;
        // A null map skips its derived fields. A map that is present but missing any key passes
        // null to parseDouble and throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        if (null != totals) {
            startLocation = new LatLng(Double.parseDouble(totals.get("startLocationLat")), Double.parseDouble(totals.get("startLocationLon")));
            endLocation = new LatLng(Double.parseDouble(totals.get("endLocationLat")), Double.parseDouble(totals.get("endLocationLon")));
        }

        if (null != bounds) {
            LatLng southwest = new LatLng(Double.parseDouble(bounds.get("southwestLat")), Double.parseDouble(bounds.get("southwestLon")));
            LatLng northwest = new LatLng(Double.parseDouble(bounds.get("northwestLat")), Double.parseDouble(bounds.get("northwestLon")));
            // LatLngBounds takes the first point as the southwest corner and the second as the
            // northeast corner, and throws IllegalArgumentException when the second point's
            // latitude is below the first's.
            latlngBounds = new LatLngBounds(southwest, northwest);
        }
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public LatLngBounds getLatlngBounds() {
        return latlngBounds;
    }

    public void setLatlngBounds(LatLngBounds latlngBounds) {
        this.latlngBounds = latlngBounds;
    }

    /**
     * Replaces the map only; latlngBounds keeps its earlier value.
     */
    public void setBounds(HashMap<String, String> bounds) {
        this.bounds = bounds;
    }

    public HashMap<String, String> getTotals() {
        return totals;
    }

    /**
     * Replaces the map only; startLocation and endLocation keep their earlier values.
     */
    public void setTotals(HashMap<String, String> totals) {
        this.totals = totals;
    }

    public List<RouteStepDTO> getListSteps() {
        return listSteps;
    }

    public void setListSteps(List<RouteStepDTO> listSteps) {
        this.listSteps = listSteps;
    }

}
