/*
 * Holds one step of a route: its distance, start and end coordinates as strings, an encoded
 * polyline and the instruction text. The constructor also parses the start coordinates into
 * stepLatLng, the only derived field, and the setters store values as given without refreshing it.
 */
package com.renvazo.a.ama_reward.model;

import com.google.android.gms.maps.model.LatLng;

public class RouteStepDTO {

    private String stepDistance;
    private String stepStartLocationLat;
    private String stepStartLocationLon;
    private String stepEndLocationLat;
    private String stepEndLocationLon;
    private String stepPolyLine;
    private String stepInstruction;
    /**
     * Parsed from the start coordinates when the step is built; the end coordinates play no part.
     */
    private LatLng stepLatLng;

    public LatLng getStepLatLng() {
        return stepLatLng;
    }

    public void setStepLatLng(LatLng stepLatLng) {
        this.stepLatLng = stepLatLng;
    }

    public String getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(String stepDistance) {
        this.stepDistance = stepDistance;
    }

    public String getStepStartLocationLat() {
        return stepStartLocationLat;
    }

    public RouteStepDTO(String stepDistance, String stepStartLocationLat, String stepStartLocationLon, String stepEndLocationLat, String stepEndLocationLon, String stepPolyLine, String stepInstruction) {
        this.stepDistance = stepDistance;
        this.stepStartLocationLat = stepStartLocationLat;
        this.stepStartLocationLon = stepStartLocationLon;
        this.stepEndLocationLat = stepEndLocationLat;
        this.stepEndLocationLon = stepEndLocationLon;
        this.stepPolyLine = stepPolyLine;
        this.stepInstruction = stepInstruction;
        // Both start strings must parse: null throws NullPointerException and non-numeric text
        // throws NumberFormatException, so no step can be built from them. For "51.5" and "-0.12"
        // this gives LatLng(51.5, -0.12); LatLng clamps latitude to -90..90 and wraps longitude
        // into -180..180.
        this.stepLatLng = new LatLng(Double.parseDouble(this.stepStartLocationLat), Double.parseDouble(this.stepStartLocationLon));
    }

    /**
     * Changes only the string; stepLatLng keeps the point parsed when the step was built unless
     * setStepLatLng is also called.
     */
    public void setStepStartLocationLat(String stepStartLocationLat) {
        this.stepStartLocationLat = stepStartLocationLat;
    }

    public String getStepStartLocationLon() {
        return stepStartLocationLon;
    }

    public void setStepStartLocationLon(String stepStartLocationLon) {
        this.stepStartLocationLon = stepStartLocationLon;
    }

    public String getStepEndLocationLat() {
        return stepEndLocationLat;
    }

    public void setStepEndLocationLat(String stepEndLocationLat) {
        this.stepEndLocationLat = stepEndLocationLat;
    }

    public String getStepEndLocationLon() {
        return stepEndLocationLon;
    }

    public void setStepEndLocationLon(String stepEndLocationLon) {
        this.stepEndLocationLon = stepEndLocationLon;
    }

    public String getStepPolyLine() {
        return stepPolyLine;
    }

    public void setStepPolyLine(String stepPolyLine) {
        this.stepPolyLine = stepPolyLine;
    }

    public String getStepInstruction() {
        return stepInstruction;
    }

    public void setStepInstruction(String stepInstruction) {
        this.stepInstruction = stepInstruction;
    }

}
