package com.jalrazo.android.aaamaps;

/**
 * Implemented by the activities that host the maps screens; the screens reach the SDK's shared
 * state through it.
 */
public interface AAAMapsApplication {
    /**
     * Screens reach the maps context by casting their hosting activity to this.
     */
    AAAMapsApplicationContext getAAAMapsApplicationContext();
}
