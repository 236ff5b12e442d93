/*
 * Shows the device's position as one map marker and keeps the latest location and compass bearing
 * in the location repository. onInitMap connects a Google location-services client and, if the
 * device has a rotation vector sensor, starts bearing updates. Once connected, onConnected starts
 * fused location updates. Without location permission, it instead geocodes the club's postal code
 * and moves the map there. Each fix moves the marker, refreshes the magnetic declination that
 * later bearings use, and stores the LatLng. The first fix zooms the map. Pause and resume stop
 * and restart both feeds, and onClose disconnects the client.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TimeUtilsV2;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Map manager that shows the user's own location on the map and keeps track of the
 * current location and compass bearing.
 */

public class MyLocationManagerV2 extends MapManagerV2 implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, SensorEventListener {

    GoogleApiClient googleApiClient;
    /**
     * Null until the first fix arrives; onZoomToMyLocation shows a "not found" toast while it is
     * null.
     */
    LatLng lastLatLng;
    Location lastLocation;
    MyLocationRepoV2 myLocationRepoV2;
    LastMapStateRepoV2 lastMapStateRepoV2;
    LocationRequest locationRequest;

    /**
     * Guards against registering this listener twice with the fused API; it is set only after
     * requestLocationUpdates returns without a SecurityException.
     */
    boolean isRequestingUpdates = false;
    Context context;

    Marker myLocationMarker;
    SensorManager sensorManager;
    Sensor rotationSensor;

    /**
     * Degrees; stays 0 until the first location fix, so bearings before then are uncorrected
     * magnetic headings.
     */
    float declination = 0;

    Date lastSensorTime = null;
    /**
     * Seconds that must pass after a stored bearing before the next sensor reading is stored.
     */
    int waitTimeSensorUpdate = 3;

    public MyLocationManagerV2() {

        // Asks for a fix about every 1000 ms at balanced power, which favours battery over
        // GPS-level accuracy.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(1000);

    }

    private void updateMarker(LatLng latLng)
    {

        // The marker is created lazily on the first fix and reused afterwards, so only one
        // location pin ever exists per manager.
        if (myLocationMarker == null)
        {

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng).zIndex(.5f)
                    .icon(getBitmapFromResourceId(context, R.drawable.current_location_pin_v2));

            myLocationMarker = getAAAMapsController().addMarker(markerOptions);
        }
        else
        {
            myLocationMarker.setPosition(latLng);
        }

    }

    private BitmapDescriptor getBitmapFromResourceId(Context context, int resourceId)
    {

        // Scales the drawable up by 1.25 without filtering. For example, a 40x48 bitmap becomes
        // 50x60; the int cast truncates any fraction.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        int destWidth = (int) (origWidth * 1.25f);
        int destHeight = (int) (origHeight * 1.25f);

        BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false));
        return result;
    }

    @Override
    public void onInitMap(Object map) {
        super.onInitMap(map);
        // The repositories must be assigned before registerBearingUpdates, because onSensorChanged
        // writes to myLocationRepoV2 on the first sensor event.
        context = getAAAMapsController().getAaaMapsApplicationContext().getApplicationContext();
        myLocationRepoV2 = (MyLocationRepoV2) getAAAMapsController().getAaaMapsApplicationContext().getMyLocationRepoV2();
        lastMapStateRepoV2 = (LastMapStateRepoV2) getAAAMapsController().getAaaMapsApplicationContext().getLastMapStateRepoV2();
        googleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        // connect is asynchronous; location updates start later in onConnected, not here.
        googleApiClient.connect();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // The repository's flag tells other code whether a bearing will ever be supplied on this
        // device.
        if(rotationSensor != null) {
            registerBearingUpdates();
            myLocationRepoV2.setCanUpdateBearing(true);
        }
        else{
            myLocationRepoV2.setCanUpdateBearing(false);
        }
    }

    private void registerBearingUpdates(){
        sensorManager.registerListener(this, rotationSensor , SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unRegisterBearingUpdates(){
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onPauseMap()
    {
        // Null checks allow pause before onInitMap has run.
        if(myLocationRepoV2 != null) {
            myLocationRepoV2.mapPaused();
        }

        // removeLocationUpdates needs a connected client; if the client is not connected here, no
        // updates were requested through it.
        if (googleApiClient != null && googleApiClient.isConnected())
        {
            stopLocationUpdates();
        }
        if(rotationSensor != null){
            unRegisterBearingUpdates();
        }
    }

    @Override
    public void onResumeMap()
    {
        if(myLocationRepoV2 != null) {
            myLocationRepoV2.mapResumed();
        }

        // If the client is still connecting, onConnected will start updates instead.
        if (googleApiClient != null && googleApiClient.isConnected())
        {
            startLocationUpdates();
        }
        if(rotationSensor != null){
            registerBearingUpdates();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.d("LOCMLM", "Connection Suspended");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        Log.d("LOCMLM", "Connection Failed");

    }

    private void startLocationUpdates()
    {
        // With permission and updates already running, this does nothing. Without permission,
        // every call (each connect and each resume) starts a new postal-code geocode.
        if (!isRequestingUpdates && PermissionsUtil.hasLocationPermissions(context))
        {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                isRequestingUpdates = true;
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
        }else if (!PermissionsUtil.hasLocationPermissions(context)){

            //Search By Zip Code
            Log.d("ZipCodeAddress","Search Location By Zip Code Here");
            geoCodeZipCode(Club.getInstance(context).getPostalCode());

        }

    }

    private void stopLocationUpdates()
    {
        if (isRequestingUpdates)
        {
            // The flag is cleared before removal, so a later start re-registers even if the
            // removal call throws.
            isRequestingUpdates = false;
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

    }
    /**
     * Called from the LocationService when the current location updates
     *
     * @param location the new location information
     */
    @Override
    public void onLocationChanged(Location location) {

        if (location != null && getAAAMapsController() != null) {

            AAAMapsControllerV2 aaaMapsController = getAAAMapsController();

            // Reads the repository again from the controller rather than using the field set in
            // onInitMap.
            MyLocationRepoV2 myLocationRepoV2 = (MyLocationRepoV2) getAAAMapsController().getAaaMapsApplicationContext().getMyLocationRepoV2();
            lastLocation = location;
            lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Declination depends on position and time, so it is recomputed for every fix from
            // latitude, longitude, altitude in metres and the current clock.
            GeomagneticField geomagneticField = new GeomagneticField((float)location.getLatitude(),(float) location.getLongitude(),(float) location.getAltitude(),System.currentTimeMillis());
            declination = geomagneticField.getDeclination();

            updateMarker(lastLatLng);

            // Zooms only once: the flag is cleared afterwards so later fixes do not move the
            // camera. In child mode the flag is left set, so the first fix after child mode ends
            // will zoom.
            if(aaaMapsController.isLoadFirstFromLocation() && !aaaMapsController.isChildMode()){

                onZoomToMyLocation(false);
                getAAAMapsController().setLoadFirstFromLocation(false);

            }

            myLocationRepoV2.setLastLatLng(lastLatLng);
        }

    }

    @Override
    public void firstLoadComplete(){}

    @Override
    public void loadBlankPois(){}

    @Override
    public void onMapSubMarkerManagerLoadComplete(String managerName) {

    }

    @Override
    public void onMapSubMarkerManagerMessage(String msg) {

    }

    /**
     * Zooms map to user's current location
     *
     * @param animated - should the map to animate to location or not
     */
    @Override
    public void onZoomToMyLocation(boolean animated) {
        // Without location permission the call is silently ignored; no toast is shown.
        if (PermissionsUtil.hasLocationPermissions(context)) {
            try {
                if (lastLatLng != null)
                {
                    // Signals the controller before moving the camera to zoom 13.5 on the last
                    // known fix.
                    getAAAMapsController().signalBeforeZoomedToNewLocation(true);
                    getAAAMapsController().moveToLatLngZoom(lastLatLng, 13.5f, animated);
                }
                else {
                    Toast.makeText(context, context.getString(R.string.current_location_not_found), Toast.LENGTH_SHORT).show();
                }
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.current_location_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    /**
     * Disconnects the location client and tells the location repository that the map is closing.
     *
     * @param mapZoomOnBaseRegion passed on to the base class
     */
    @Override
    public void onClose(boolean mapZoomOnBaseRegion) {
        super.onClose(mapZoomOnBaseRegion);
        if (googleApiClient != null)
        {
            googleApiClient.disconnect();
        }

        // Tells the repository the map is closing after the client has been disconnected.
        MyLocationRepoV2 myLocationRepoV2 = (MyLocationRepoV2) getAAAMapsController().getAaaMapsApplicationContext().getMyLocationRepoV2();
        myLocationRepoV2.onClose();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A 16-element array gives the 4x4 form of the rotation matrix; getOrientation reads
        // azimuth from it into orientation[0] in radians.
        if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
            float[] rMat = new float[16];
            SensorManager.getRotationMatrixFromVector(rMat, event.values);
            SensorManager.remapCoordinateSystem(rMat,SensorManager.AXIS_X,SensorManager.AXIS_Y,rMat);
            float[] orientation = new float[3];
            SensorManager.getOrientation(rMat, orientation);
            float orientationBearing;
            // Azimuth in degrees lies in -180..180 and is not wrapped after adding declination.
            // For example, -0.5 rad is about -28.6°, and with a declination of 10 the stored
            // bearing is about -18.6.
            orientationBearing = (float) Math.toDegrees(orientation[0]) + declination;

            int diffFromNowSeconds = TimeUtilsV2.getTimeDiffFromNowSeconds(lastSensorTime);

            // Update the bearing at most once every waitTimeSensorUpdate seconds
            if(diffFromNowSeconds == -1){
                myLocationRepoV2.setLastBearing(orientationBearing);
                lastSensorTime = new Date();
            }else if(diffFromNowSeconds > waitTimeSensorUpdate){
                myLocationRepoV2.setLastBearing(orientationBearing);
                lastSensorTime = new Date();
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void geoCodeZipCode(@NonNull String zip){
        // The Geocoder lookup runs on a worker thread; onPostExecute then moves the camera on the
        // main thread.
        new AsyncTask<String, String, Address>() {

            @Override
            protected Address doInBackground(String... strings) {
                Address retAddress = null;
                if(strings != null && strings.length > 0){
                    String zipCode = strings[0];
                    Geocoder geocoder = new Geocoder(context);

                    List<Address> addressList = null;

                    try {
                        // Asks for at most one match; an IOException leaves the list null and the
                        // task returns null, so the map does not move.
                        addressList = geocoder.getFromLocationName(zipCode,1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(addressList != null && addressList.size() > 0){
                        retAddress = addressList.get(0);
                    }

                }
                return retAddress;
            }

            @Override
            protected void onPostExecute(Address o) {
                super.onPostExecute(o);

                if(o != null && o.hasLatitude() && o.hasLongitude() && getAAAMapsController() != null){
                    //Move To
                    if(getAAAMapsController().isChildMode()==false){
                        LatLng loc = new LatLng(o.getLatitude(),o.getLongitude());
                        // Clears the first-load flag so the first later GPS fix does not pull the
                        // camera away from the postal-code area.
                        getAAAMapsController().setLoadFirstFromLocation(false);
                        getAAAMapsController().signalBeforeZoomedToNewLocation(true);
                        getAAAMapsController().moveToLatLngZoom(loc, 13.5f, false);
                    }

                    Log.d("ZipCodeAddress",o.getLatitude() + "/" + o.getLongitude());
                }
            }
        }.execute(zip);
    }

}
