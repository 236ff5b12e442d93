/*
 * Holds one parsed route: an encoded overview polyline, the endpoint names, string maps of bounds
 * and totals, and the list of steps. The three-argument constructor turns numeric strings in those
 * maps into LatLng endpoints and a LatLngBounds; the setters only replace fields and never
 * recompute these. totalDistanceAndUnit sums the steps' distance strings, and getRouteDuration
 * formats the total duration through Globals.
 */
package a.renvazo.model;

import a.renvazo.org.tools.Globals;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteDTO {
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







    private HashMap<String, String> bounds;
    private HashMap<String, String> totals;
    private List<RouteStepDTO> listSteps;
    private LatLng startLocation;
    private LatLng endLocation;
    private LatLngBounds latlngBounds;

    /**
     * Leaves the start, end and bounds LatLng values null, since they are derived only in the
     * three-argument constructor.
     */
    public RouteDTO() {
        this.bounds = new HashMap<String, String>();
        this.totals = new HashMap<String, String>();
        this.listSteps = new ArrayList<RouteStepDTO>();
    }
    public HashMap<String, String> getBounds() {
        return bounds;
    }
    /**
     * A null map skips its derived values. A non-null map missing any needed key makes
     * Double.parseDouble throw, so the constructor fails.
     */
    public RouteDTO(HashMap<String, String> bounds, HashMap<String, String> totals, List<RouteStepDTO> listSteps) {
        super();
        this.bounds = bounds;
        this.totals = totals;
        this.listSteps = listSteps;

        if(totals!=null)
        {
            startLocation =new LatLng(Double.parseDouble(totals.get("startLocationLat")), Double.parseDouble(totals.get("startLocationLon")));
            endLocation =new LatLng(Double.parseDouble(totals.get("endLocationLat")), Double.parseDouble(totals.get("endLocationLon")));
        }
        if(bounds!=null)
        {
            LatLng southwest= new LatLng(Double.parseDouble(bounds.get("southwestLat")), Double.parseDouble(bounds.get("southwestLon")));
            LatLng nortwest= new LatLng(Double.parseDouble(bounds.get("northwestLat")), Double.parseDouble(bounds.get("northwestLon")));

            // The second point is passed as the northeast corner; LatLngBounds throws
            // IllegalArgumentException if its latitude is below the southwest one.
            latlngBounds= new  LatLngBounds(southwest,nortwest);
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
     * Replacing bounds does not rebuild latlngBounds, and setTotals likewise leaves startLocation
     * and endLocation as they were.
     */
    public void setBounds(HashMap<String, String> bounds) {
        this.bounds = bounds;
    }

    public HashMap<String, String> getTotals() {
        return totals;
    }

    public void setTotals(HashMap<String, String> totals) {
        this.totals = totals;
    }

    public List<RouteStepDTO> getListSteps() {
        return listSteps;
    }

    public void setListSteps(List<RouteStepDTO> listSteps) {
        this.listSteps = listSteps;
    }

    /**
     * Reads "totalDuration" from totals, so totals must be non-null here, unlike in the
     * constructor where null is tolerated.
     */
    public String getRouteDuration(Context context){
        return Globals.formatTime(totals.get("totalDuration"), context);
    }

    /**
     * Each step distance is divided by 1000 and summed, e.g. "1500" and "250" give 1.5 + 0.25 =
     * 1.75, which is then formatted in Globals.distanceUnitsSortBy. Any failure, such as a null
     * list or an unparsable step, yields the formatted 0.0 rather than a partial sum.
     */
    public String totalDistanceAndUnit(){
        try{
            float distanceTotal = 0;
            for(RouteStepDTO step: listSteps){
                distanceTotal = (float)(distanceTotal + Float.parseFloat(step.getStepDistance()) / 1000.0);
            }
            return Globals.managedDistance(distanceTotal, Globals.distanceUnitsSortBy);
        } catch (Exception e){
            return Globals.managedDistance(0.0, Globals.distanceUnitsSortBy);
        }
    }
}
