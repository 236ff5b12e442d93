/*
 * Saves and restores map camera state across sessions: two zoom levels and three
 * latitude/longitude pairs, held as floats in the application's SharedPreferences. Zoom getters
 * fall back to DEFAULT_ZOOM_LEVEL (13.5) and coordinate getters fall back to 0, so a fresh install
 * yields LatLng(0, 0). Coordinates are narrowed from double to float on write and widened back to
 * double on read.
 */
package com.jalrazo.android.aaamaps.repository.mapstate;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.google.android.gms.maps.model.LatLng;

public class LastMapStateRepo {
    /**
     * Zoom constants exposed for callers; of the three, only DEFAULT_ZOOM_LEVEL is read inside
     * this class.
     */
    public static float MAP_IT_ZOOM_LEVEL = 15f;
    public final static float MANEUVER_ZOOM_LEVEL = 15f;
    public final static float DEFAULT_ZOOM_LEVEL = 13.5f;

    private static String KEY_ZOOM_LEVEL = "ZoomLevel";
    private static String Key_Last_Location_Lat = "LastLocationLat";
    private static String Key_Last_Location_Lng = "LastLocationLng";
    private static String KEY_LAST_LIVE_SCREEN_CENTER_LAT = "LastLiveScreenCenterLat";
    private static String KEY_LAST_LIVE_SCREEN_CENTER_LNG = "LastLiveScreenCenterLng";
    private static String KEY_LAST_SCREEN_CENTER_LAT = "LastScreenCenterLat";
    private static String KEY_LAST_SCREEN_CENTER_LNG = "LastScreenCenterLng";
    private static String KEY_LAST_LIVE_ZOOM_LEVEL = "LastLiveZoomLevel";


    private SharedPreferences sharedPreferences;

    public LastMapStateRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    public float getZoomLevel() {
        return sharedPreferences.getFloat(KEY_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public void setZoomLevel(float zoomLevel) {
        sharedPreferences.edit().putFloat(KEY_ZOOM_LEVEL, zoomLevel).apply();
    }

    public float getLastLiveZoomLevel() {
        return sharedPreferences.getFloat(KEY_LAST_LIVE_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public void setLastLiveZoomLevel(float zoomLevel) {
        sharedPreferences.edit().putFloat(KEY_LAST_LIVE_ZOOM_LEVEL, zoomLevel).apply();
    }

    /**
     * Each coordinate comes back as the float that was stored, so a saved latitude of 37.123456789
     * returns a value within a few millionths of a degree of it, not the exact double.
     */
    public  LatLng getLastLiveScreenCenterLatLng() {
        return new LatLng((double)sharedPreferences.getFloat(KEY_LAST_LIVE_SCREEN_CENTER_LAT, 0f),
                (double)sharedPreferences.getFloat(KEY_LAST_LIVE_SCREEN_CENTER_LNG, 0f));
    }

    /**
     * Both halves go into one editor and a single apply, so the pair is written together; latLng
     * must not be null, or reading its fields throws NullPointerException. The lock is this repo
     * instance.
     */
    public synchronized void setLastLiveScreenCenterLatLng(LatLng latLng) {
        sharedPreferences.edit().putFloat(KEY_LAST_LIVE_SCREEN_CENTER_LAT, (float)latLng.latitude)
                .putFloat(KEY_LAST_LIVE_SCREEN_CENTER_LNG, (float)latLng.longitude).apply();
    }

    public LatLng getLastScreenCenterLatLng() {
        return new LatLng((double)sharedPreferences.getFloat(KEY_LAST_SCREEN_CENTER_LAT, 0f),
                (double)sharedPreferences.getFloat(KEY_LAST_SCREEN_CENTER_LNG, 0f));
    }

    public synchronized void setLastScreenCenterLatLng(LatLng latLng) {
        sharedPreferences.edit().putFloat(KEY_LAST_SCREEN_CENTER_LAT, (float)latLng.latitude)
                .putFloat(KEY_LAST_SCREEN_CENTER_LNG, (float)latLng.longitude).apply();
    }


    /**
     * The last device location is kept under its own keys, apart from both screen-centre pairs;
     * each unset key reads as 0.
     */
    public LatLng getLastLocationLatLng() {
        return new LatLng((double)sharedPreferences.getFloat(Key_Last_Location_Lat, 0f),
                (double)sharedPreferences.getFloat(Key_Last_Location_Lng, 0f));
    }

    public synchronized void setLastLocationLatLng(LatLng latLng) {
        sharedPreferences.edit().putFloat(Key_Last_Location_Lat, (float)latLng.latitude)
                .putFloat(Key_Last_Location_Lng, (float)latLng.longitude).apply();
    }
}
