/*
 * Persists four on/off map layer choices as booleans in the application's SharedPreferences, one
 * key per layer. Each getter reads its key and falls back to false when nothing has been saved,
 * and each setter writes through an editor and applies it.
 */
package com.jalrazo.android.aaamaps.repository.maplayers;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

public class MapLayersRepo {
    /**
     * Stored values are looked up by these strings, so renaming one makes previously saved choices
     * read back as false.
     */
    private static String Key_Satellite = "Satellite";
    private static String Key_Traffic = "Traffic";
    private static String Key_Construction = "Construction";
    private static String Key_ScenicByWay = "ScenicByWay";
    private SharedPreferences sharedPreferences;

    public MapLayersRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    /**
     * Reads come from the preferences' in-memory map, so a value just set through apply is visible
     * here at once.
     */
    public boolean isSatellite() {
        return sharedPreferences.getBoolean(Key_Satellite, false);
    }

    public void setSatellite(boolean satellite) {
        sharedPreferences.edit().putBoolean(Key_Satellite, satellite).apply();
    }

    public boolean isTraffic() {
        return sharedPreferences.getBoolean(Key_Traffic, false);
    }

    public void setTraffic(boolean traffic) {
        sharedPreferences.edit().putBoolean(Key_Traffic, traffic).apply();
    }

    public boolean isConstruction() {
        return sharedPreferences.getBoolean(Key_Construction, false);
    }

    public void setConstruction(boolean construction) {
        sharedPreferences.edit().putBoolean(Key_Construction, construction).apply();
    }

    public boolean isScenicByway() {
        return sharedPreferences.getBoolean(Key_ScenicByWay, false);
    }

    public void setScenicByway(boolean scenicByway) {
        sharedPreferences.edit().putBoolean(Key_ScenicByWay, scenicByway).apply();
    }
}
