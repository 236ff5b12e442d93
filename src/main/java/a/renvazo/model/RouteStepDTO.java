/*
 * Holds one route step as strings: the distance, start and end coordinates, an encoded polyline
 * and an instruction. It also keeps a LatLng of the start point, parsed once in the constructor.
 * RouteDTO.totalDistanceAndUnit parses stepDistance as a float, so that field must hold numeric
 * text.
 */
package a.renvazo.model;

import com.google.android.gms.maps.model.LatLng;

public class RouteStepDTO {
    /**
     * Kept as text; RouteDTO.totalDistanceAndUnit reads it as a float and divides it by 1000.
     */
    private String stepDistance;



    private String stepStartLocationLat;

    private String stepStartLocationLon;
    private String stepEndLocationLat;

    private String stepEndLocationLon;

    private String stepPolyLine;
    private String stepInstruction;

    /**
     * Built from the start coordinates only; changing them through their setters leaves this value
     * as it was.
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

    /**
     * Start latitude and longitude must be parseable decimals, since null or other text makes the
     * constructor throw NullPointerException or NumberFormatException. The end coordinates are
     * stored without being parsed.
     */
    public RouteStepDTO(String stepDistance, String stepStartLocationLat,
                        String stepStartLocationLon, String stepEndLocationLat,
                        String stepEndLocationLon, String stepPolyLine,
                        String stepInstruction) {
        super();
        this.stepDistance = stepDistance;
        this.stepStartLocationLat = stepStartLocationLat;
        this.stepStartLocationLon = stepStartLocationLon;
        this.stepEndLocationLat = stepEndLocationLat;
        this.stepEndLocationLon = stepEndLocationLon;
        this.stepPolyLine = stepPolyLine;
        this.stepInstruction = stepInstruction;

        stepLatLng=new LatLng(Double.parseDouble(this.stepStartLocationLat), Double.parseDouble(this.stepStartLocationLon));
    }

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
