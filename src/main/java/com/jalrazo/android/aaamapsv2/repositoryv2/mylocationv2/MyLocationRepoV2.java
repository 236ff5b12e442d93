package com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.AAAMapsControllerV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Model Repository for Single Source of Truth on Device Current Location
 * for every screen in the app.
 * <p>
 * This contains logic and states for Map - Feature Image 1 centered map but not centered on live location
 * Map - FeatureImage 2 centered map and centered  on live location using bearing
 * and Map -  Lock me.
 */
public class MyLocationRepoV2 {

    public enum MyLocationState {
        MAP_CENTERED_MY_LOCATION,
        MAP_NOT_CENTERED_MY_LOCATION
    }


    /**
     * Floor in meters for the re-center step; three times this value (30 by default) is also the
     * floor of the centered test in getCenteredLocationThresholdMeters.
     */
    public static int minCenteredUpdateLocationThresholdMeters = 10;

    /**
     * Map State which indicates if event is of a significant update
     * Between what was last displayed on the map to what is coming in 'live'
     */
    private MyLocationState myLocationState = MyLocationState.MAP_NOT_CENTERED_MY_LOCATION;

    /**
     * The last location of the device.
     * Updated as often as Android Delivered Location Updates
     */
    private LatLng lastLatLng;

    private AAAMapsControllerV2 aaaMapsController;

    public MyLocationRepoV2() {
        // The polling loop starts from the constructor, so the first tick comes 500 ms later;
        // setAaaMapsController must have been called before then, or upstateState hits a null
        // controller, which the runnable catches.
        startIncrementalUpdates();
    }

    private boolean canUpdateBearing;

    private LastMapStateRepoV2 lastMapStateRepoV2;

    boolean isInBearingMode = false;

    boolean isClosed = false;

    private boolean isResumed = true;

    /**
     * Last Bearing compass heading of device.
     * Updated as often as Android Delivered Location Updates
     */
    private float lastBearing = 0;

    List<MyLocationUpdateListener> myLocationUpdateListenerList = new LinkedList<>();


    public void addMyLocationUpdateListener(MyLocationRepoV2.MyLocationUpdateListener myLocationUpdateListener) {
        myLocationUpdateListenerList.add(myLocationUpdateListener);
    }

    public void removeMyLocationUpdateListener(MyLocationRepoV2.MyLocationUpdateListener myLocationUpdateListener) {
        myLocationUpdateListenerList.remove(myLocationUpdateListener);
    }

    public interface MyLocationUpdateListener {
        void onMyLocationUpdate(MyLocationRepoV2.MyLocationState myLocationState, LatLng myLocationLatLng, boolean isInBearingMode,
                                float bearing);
    }



    /**
     * Bound to the main looper, so the runnable, the state checks and the listener callbacks all
     * run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stops the loop from rescheduling itself; a tick already posted still runs once more.
     */
    public void onClose() {
        isClosed = true;
    }


    /**
     * Locks to Device Location
     */
    public void updateLocationState() {

        // Pressing the button while not centered only zooms; the poll is what later flips the
        // state to centered, so the next press can toggle bearing mode.
        switch (myLocationState) {

            case MAP_NOT_CENTERED_MY_LOCATION:
                aaaMapsController.zoomToMyLocation();
                break;

            case MAP_CENTERED_MY_LOCATION:

                // The first press while centered uses the bearing of the mode being left: entering
                // bearing mode rotates to lastBearing, and leaving it resets to north (0).
                if (canUpdateBearing) {
                    if (isInBearingMode) {
                        aaaMapsController.moveBearing(lastLatLng, 0, lastMapStateRepoV2.getLastLiveZoomLevel(), true);
                    } else {
                        aaaMapsController.moveBearing(lastLatLng, lastBearing, lastMapStateRepoV2.getLastLiveZoomLevel(), true);
                    }
                    isInBearingMode = !isInBearingMode;
                } else {
                    aaaMapsController.zoomToMyLocation();
                }

                break;
        }
    }

    public void setCanUpdateBearing(boolean canUpdateBearing) {
        this.canUpdateBearing = canUpdateBearing;
    }

    /**
     * Should start the runnable when the map is being displayed
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {
                /**
                 * Only update the map display on events when it's resumed
                 */
                if (isResumed) {
                    // The state must be updated before listeners are notified, so they receive the
                    // state for this tick.
                    upstateState();

                    notifyMyLocationUpdateListeners();
                }


                if (!isClosed) {
                    // It reschedules itself only while open, so pausing skips the work but keeps
                    // the loop alive.
                    startIncrementalUpdates();
                }
            } catch (NullPointerException e) {
                //This can occur when the map is paused, but the the runnable is still being executed
                Log.d("MAP ERROR", "Map Paused");
            }

        }
    };

    public void mapPaused() {
        this.isResumed = false;
    }

    public void mapResumed() {
        isResumed = true;
    }

    public void setAaaMapsController(AAAMapsControllerV2 aaaMapsController) {
        this.aaaMapsController = aaaMapsController;
        // Must be called before setLastLatLng, setLastBearing in bearing mode, or the first poll,
        // all of which use lastMapStateRepoV2.
        lastMapStateRepoV2 = (LastMapStateRepoV2) this.aaaMapsController.getAaaMapsApplicationContext().getLastMapStateRepoV2();
    }

    public MyLocationState getMyLocationState() {
        return myLocationState;
    }

    public void setMyLocationState(MyLocationState myLocationState) {
        this.myLocationState = myLocationState;
    }

    /**
     * Returns the last latlng
     */
    public LatLng getLastLatLng() {
        return lastLatLng;
    }


    /**
     * Sets the last latlng
     */
    public synchronized void setLastLatLng(LatLng latLng) {

        // The live location is stored even when the map does not move.
        lastMapStateRepoV2.setLastLocationLatLng(latLng);

        if (getMyLocationState() == MyLocationState.MAP_CENTERED_MY_LOCATION) {

            if (lastLatLng != null && latLng != null) {
                double distanceFromLastUpdateMeters = SphericalUtil.computeDistanceBetween(lastLatLng, latLng);

                // Small jitter under the update threshold does not move the camera. For example,
                // with a 1000 m wide screen the threshold is max(20, 10) = 20 m.
                if (distanceFromLastUpdateMeters > minCenteredUpdateLocationThresholdMeters) {
                    if (isInBearingMode) {
                        // The camera moves to the new fix; lastLatLng is replaced only at the
                        // end of this method.
                        aaaMapsController.moveBearing(latLng, lastBearing, lastMapStateRepoV2.getLastLiveZoomLevel(), false);
                    } else {
                        aaaMapsController.moveBearing(latLng, 0, lastMapStateRepoV2.getLastLiveZoomLevel(), false);
                    }
                }
            }
        }
        // A null is stored as given, and the next call then skips the distance check.
        this.lastLatLng = latLng;
    }


    /**
     * Checks state of user map actions and updates state accordingly
     */
    private void upstateState() {

        LastMapStateRepoV2 lastMapStateRepoV2 = (LastMapStateRepoV2) aaaMapsController.getAaaMapsApplicationContext().getLastMapStateRepoV2();

        LatLng lastScreenCenterLoc = lastMapStateRepoV2.getLastLiveScreenCenterLatLng();

        // With no fix or no screen center yet, the state and bearing mode are left as they were.
        if (lastLatLng != null && lastScreenCenterLoc != null) {

            double distanceFromCenterMeters = SphericalUtil.computeDistanceBetween(lastLatLng, lastMapStateRepoV2.getLastLiveScreenCenterLatLng());

            if (distanceFromCenterMeters <= getCenteredLocationThresholdMeters()) {
                setMyLocationState(MyLocationState.MAP_CENTERED_MY_LOCATION);
            } else if (distanceFromCenterMeters > getCenteredLocationThresholdMeters()) {
                setMyLocationState(MyLocationState.MAP_NOT_CENTERED_MY_LOCATION);
                // Leaving the centered state always drops bearing mode, so the next button press
                // starts again from a zoom.
                isInBearingMode = false;
            }
        }

    }

    /**
     * Notifies all Listener That the locaion has been changed
     */
    private void notifyMyLocationUpdateListeners() {

        // Listeners run on the main thread; adding or removing a listener from inside a callback
        // would change the list while it is being iterated.
        for (MyLocationUpdateListener myLocationUpdateListener : myLocationUpdateListenerList) {

            if (myLocationUpdateListener != null) {
                myLocationUpdateListener.onMyLocationUpdate(getMyLocationState(),
                                                            getLastLatLng(),
                                                            isInBearingMode,
                                                            lastBearing);
            }
        }

    }

    /**
     * Checks Last Locations Every 500 milliseconds
     */
    private void startIncrementalUpdates() {
        handler.postDelayed(runnable, 500);

    }


    /**
     * Bearing updated call this everytime getting bearing event
     */
    public void setLastBearing(float lastBearing) {

        this.lastBearing = lastBearing;

        if (isInBearingMode) {
            /**
             * Update Map to last bearing state
             */
            aaaMapsController.moveBearing(lastLatLng, this.lastBearing, lastMapStateRepoV2.getLastLiveZoomLevel(), true);
        }
    }

    public float getLastBearing() {
        return lastBearing;
    }


    public double getCenteredLocationThresholdMeters() {
        // The centered radius is 6% of the visible width, with a floor of 30 m. For example, a
        // 2000 m wide view gives 120 m, and a 300 m wide view gives 18 m, so 30 m is used.
        double bestDim = calculateScreenWidthMeters() * .06;

        if (bestDim > minCenteredUpdateLocationThresholdMeters * 3) {
            return bestDim;
        } else if (bestDim <= getCenteredUpdateLocationThresholdMeters()) {
            return minCenteredUpdateLocationThresholdMeters * 3;
        } else {
            return minCenteredUpdateLocationThresholdMeters * 3;
        }
    }

    public double getCenteredUpdateLocationThresholdMeters() {
        // The update step is 2% of the visible width, with a floor of
        // minCenteredUpdateLocationThresholdMeters. For example, a 2000 m view gives 40 m, and a
        // 300 m view gives 6 m, so 10 m is used.
        double bestDim = calculateScreenWidthMeters() * .02;

        if (bestDim > minCenteredUpdateLocationThresholdMeters) {
            return bestDim;
        } else if (bestDim <= minCenteredUpdateLocationThresholdMeters) {
            return minCenteredUpdateLocationThresholdMeters;
        } else {
            return minCenteredUpdateLocationThresholdMeters;
        }
    }

    private double calculateScreenWidthMeters() {

        MapCameraBounds mapCameraBounds = aaaMapsController.getMapCameraBounds();

        // This is the great-circle distance between the far corners of the camera bounds, so the
        // result scales with the zoom level.
        final double distanceFromMeters = SphericalUtil.computeDistanceBetween(mapCameraBounds.getFarLeft(),
                                                                               mapCameraBounds.getFarRight());

        return distanceFromMeters;
    }


}
