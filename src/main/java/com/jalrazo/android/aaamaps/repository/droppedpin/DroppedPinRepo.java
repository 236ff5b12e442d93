/*
 * Stores a single dropped-pin location as a JSON string in the application's SharedPreferences
 * under a fixed key. Load, save and remove each work on that one entry.
 */
package com.jalrazo.android.aaamaps.repository.droppedpin;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.common.util.Strings;
import com.google.gson.Gson;

/**
 * This class is responsible for retrieving,
 * setting, clearing and caching the last Dropped Pin Location
 */
public class DroppedPinRepo {

    private static final String DROPPED_PIN_LOCATION = "DROPPED_PIN_LOCATION";
    private static final Gson gson = new Gson();
    private SharedPreferences sharedPreferences;

    public DroppedPinRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    /**
     * Returns null when nothing has been saved or the pin has been removed.
     */
    public GeocodedLocation loadLastDroppedPin() {
        GeocodedLocation geocodedLocation = null;
        String json = sharedPreferences.getString(DROPPED_PIN_LOCATION, null);
        if (json != null) {
            geocodedLocation = gson.fromJson(json, GeocodedLocation.class);
        }
        return geocodedLocation;
    }

    public void saveDroppedPin(GeocodedLocation droppedPin) {
        String json = gson.toJson(droppedPin);
        if (Strings.notEmpty(json)) {
            // commit() writes synchronously on the calling thread, and its success result is
            // ignored.
            sharedPreferences.edit().putString(DROPPED_PIN_LOCATION, json).commit();
        }
    }

    public void removeLastDroppedPin() {
        // Also written synchronously through commit(), so a later load returns null.
        sharedPreferences.edit().remove(DROPPED_PIN_LOCATION).commit();
    }

}
