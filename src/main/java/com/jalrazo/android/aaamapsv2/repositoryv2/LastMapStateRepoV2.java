/*
 * Persists map view state in the application's SharedPreferences: two zoom levels, three
 * latitude/longitude pairs and a first-load flag. Each getter reads straight from preferences with
 * a default. Each setter writes through an editor committed with apply(), which updates memory at
 * once and writes to disk in the background. Each point is stored as two float keys and rebuilt
 * into a new LatLng on every read.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.google.android.gms.maps.model.LatLng;

public class LastMapStateRepoV2 {

    private SharedPreferences sharedPreferences;

    private static String KEY_ZOOM_LEVEL = "ZoomLevel";
    private static String KEY_LAST_LIVE_ZOOM_LEVEL = "LastLiveZoomLevel";
    private static String KEY_LAST_SCREEN_CENTER_LAT = "LastScreenCenterLat";
    private static String KEY_LAST_SCREEN_CENTER_LNG = "LastScreenCenterLng";
    private static String KEY_LAST_LIVE_SCREEN_CENTER_LAT = "LastLiveScreenCenterLat";
    private static String KEY_LAST_LIVE_SCREEN_CENTER_LNG = "LastLiveScreenCenterLng";
    private static String Key_Last_Location_Lat = "LastLocationLat";
    private static String Key_Last_Location_Lng = "LastLocationLng";
    private static String KEY_IS_FIRST_EVER_LOAD = "IsFirstEverLoad";

    /**
     * Returned by both zoom getters when no level has been saved yet.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 13.5f;
    public static float MAP_IT_ZOOM_LEVEL = 15f;

    public LastMapStateRepoV2(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    public boolean isFirstEverLoad() {
        // Defaults to true, so a fresh install reads true until setIsFirstEverLoad(false) is
        // stored.
        return sharedPreferences.getBoolean( KEY_IS_FIRST_EVER_LOAD, true );
    }

    public void setIsFirstEverLoad(boolean input) {
        sharedPreferences.edit().putBoolean( KEY_IS_FIRST_EVER_LOAD, input ).apply();
    }

    public float getZoomLevel() {
        return sharedPreferences.getFloat( KEY_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL );
    }

    public void setZoomLevel(float level) {
        sharedPreferences.edit().putFloat( KEY_ZOOM_LEVEL, level ).apply();
    }

    public float getLastLiveZoomLevel() {
        return sharedPreferences.getFloat( KEY_LAST_LIVE_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL );
    }

    public void setLastLiveZoomLevel(float level) {
        sharedPreferences.edit().putFloat( KEY_LAST_LIVE_ZOOM_LEVEL, level ).apply();
    }

    public LatLng getLastLiveScreenCenterLatLng() {
        // With nothing saved, both keys fall back to 0, so an unset point reads as latitude 0,
        // longitude 0.
        return new LatLng(
                sharedPreferences.getFloat( KEY_LAST_LIVE_SCREEN_CENTER_LAT, 0 ),
                sharedPreferences.getFloat( KEY_LAST_LIVE_SCREEN_CENTER_LNG, 0 ) );
    }

    /**
     * Both coordinates go into one editor so that apply() stores them together. The double values
     * are narrowed to float; near latitude 45 the float step is about 0.0000038 degrees, roughly
     * 0.4 m, so finer detail is lost.
     */
    public synchronized void setLastLiveScreenCenterLatLng(LatLng latLng) {
        sharedPreferences.edit()
                .putFloat( KEY_LAST_LIVE_SCREEN_CENTER_LAT, (float)latLng.latitude )
                .putFloat( KEY_LAST_LIVE_SCREEN_CENTER_LNG, (float)latLng.longitude )
                .apply();
    }

    public LatLng getLastScreenCenterLatLng() {
        return new LatLng(
                sharedPreferences.getFloat( KEY_LAST_SCREEN_CENTER_LAT, 0 ),
                sharedPreferences.getFloat( KEY_LAST_SCREEN_CENTER_LNG, 0 ) );
    }

    public synchronized void setLastScreenCenterLatLng(LatLng latLng) {
        sharedPreferences.edit()
                .putFloat( KEY_LAST_SCREEN_CENTER_LAT, (float)latLng.latitude )
                .putFloat( KEY_LAST_SCREEN_CENTER_LNG, (float)latLng.longitude )
                .apply();
    }

    public LatLng getLastLocationLatLng() {
        return new LatLng(
                sharedPreferences.getFloat( Key_Last_Location_Lat, 0 ),
                sharedPreferences.getFloat( Key_Last_Location_Lng, 0 ) );
    }

    public synchronized void setLastLocationLatLng(LatLng latLng) {
        sharedPreferences.edit()
                .putFloat( Key_Last_Location_Lat, (float)latLng.latitude )
                .putFloat( Key_Last_Location_Lng, (float)latLng.longitude )
                .apply();
    }

}
