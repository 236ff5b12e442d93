/*
 * Keeps the route-avoidance flags and the distance-unit choice as booleans in the application's
 * SharedPreferences. Each getter reads its key with a fixed default. Each setter writes its key
 * through apply(), so the value is visible to later reads at once and is saved to disk in the
 * background.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

public class RouteOptionsRepoV2 {


    private static final String KEY_AVOID_TOLLS = "AvoidTolls";
    private static final String KEY_AVOID_HIGHWAYS = "AvoidHighways";
    private static final String KEY_AVOID_FERRIES = "AvoidFerries";
    private static final String KEY_UNITS = "Units";

    /**
     * Taken once from the application context in the constructor and shared by every getter and
     * setter.
     */
    private SharedPreferences sharedPreferences;

    public RouteOptionsRepoV2(AAAMapsApplicationContext context) {
        sharedPreferences = context.getSharedPreferences();
    }

    public boolean isAvoidTolls() {
        // Unset avoid flags read as false, so a fresh install allows tolls, highways and ferries.
        return sharedPreferences.getBoolean(KEY_AVOID_TOLLS, false);
    }

    public void setAvoidTolls(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_AVOID_TOLLS, value).apply();
    }

    public boolean isAvoidHighways() {
        return sharedPreferences.getBoolean(KEY_AVOID_HIGHWAYS, false);
    }

    public void setAvoidHighways(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_AVOID_HIGHWAYS, value).apply();
    }

    public boolean isAvoidFerries() {
        return sharedPreferences.getBoolean(KEY_AVOID_FERRIES, false);
    }

    public void setAvoidFerries(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_AVOID_FERRIES, value).apply();
    }

    // get isMiles property
    public boolean isMiles() {
        // The "Units" key holds a boolean where true means miles; with nothing stored yet, miles
        // is the default.
        return sharedPreferences.getBoolean(KEY_UNITS, true);
    }

    // set isMiles property
    public void setIsMiles(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_UNITS, value).apply();
    }
}
