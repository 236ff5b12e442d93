package com.jalrazo.android.aaamaps.controller.activity;

/**
 * Told when the map cannot be set up (e.g. no club data and no login screen to get it).
 */
public interface MapInitErrorListener {
    /**
     * AAAMapsActivity answers by finishing itself.
     */
    void onMapLoadError();
}
