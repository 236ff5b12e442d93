/*
 * Holds a point-of-interest cluster reply: a status, a count kept as text, the list of cluster
 * points and a flag for loading blank points. getCollectionLatLng turns the point list into LatLng
 * values in list order.
 */
package com.jalrazo.android.aaamaps.model.poi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PoiClusterResponse {

    private String status;
    private String count;
    /**
     * Starts as an empty list, so getCollectionLatLng returns an empty list before setPois is
     * called.
     */
    private List<PoiClusterPoint> pois = new ArrayList<>();
    private boolean loadBlankPois;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<PoiClusterPoint> getPois() {
        return pois;
    }

    public void setPois(List<PoiClusterPoint> pois) {
        this.pois = pois;
    }


    /**
     * Calls setLatLng on each point before reading getLatLng, so each point fills its coordinate
     * first. A null list passed to setPois makes the loop throw NullPointerException.
     */
    public List<LatLng> getCollectionLatLng(){
        List<LatLng> latLngList = new LinkedList<>();
        for(PoiClusterPoint cp : pois){
            cp.setLatLng();
            latLngList.add(cp.getLatLng());
        }
        return latLngList;
    }

    public boolean isLoadBlankPois() {
        return loadBlankPois;
    }

    public void setLoadBlankPois(boolean loadBlankPois) {
        this.loadBlankPois = loadBlankPois;
    }
}
