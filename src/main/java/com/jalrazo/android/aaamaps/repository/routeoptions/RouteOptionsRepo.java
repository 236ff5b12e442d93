/*
 * Persists route-avoidance flags for highways, ferries and tolls, plus a distance-unit flag, in
 * the app's SharedPreferences, with a temporary layer that can override the three avoidance flags.
 * applyTempSettings writes the temporary values and sets an applied marker; while that marker is
 * set, the three is-getters read the temporary keys instead of the permanent ones. Each avoidance
 * setter first promotes the temporary values into the permanent keys and clears the marker, so a
 * single user edit turns the whole temporary set into the saved set. clearTempSettings drops the
 * temporary layer without promoting it.
 */
package com.jalrazo.android.aaamaps.repository.routeoptions;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

public class RouteOptionsRepo
{

    private SharedPreferences sharedPreferences;

    private static final String KEY_TEMP_SETTINGS_APPLIED = "TempSettingsApplied";
    private static final String KEY_TEMP_AVOID_HIGHWAYS = "TmpAvoidHighways";
    private static final String KEY_TEMP_AVOID_FERRIES = "TmpAvoidFerries";
    private static final String KEY_TEMP_AVOID_TOLLS = "TmpAvoidTolls";

    private static final String KEY_AVOID_HIGHWAYS = "AvoidHighways";
    private static final String KEY_AVOID_FERRIES = "AvoidFerries";
    private static final String KEY_AVOID_TOLLS = "AvoidTolls";

    private static final String KEY_UNITS = "Units";

    public RouteOptionsRepo(AAAMapsApplicationContext aaaMapsApplicationContext)
    {
        this.sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    public void applyTempSettings(boolean highways, boolean ferries, boolean tolls)
    {
        sharedPreferences.edit().putBoolean(KEY_TEMP_AVOID_HIGHWAYS, highways)
                .putBoolean(KEY_TEMP_AVOID_FERRIES, ferries)
                .putBoolean(KEY_TEMP_AVOID_TOLLS, tolls)
                .putBoolean(KEY_TEMP_SETTINGS_APPLIED, true)
                .apply();
    }

    public void clearTempSettings()
    {
        sharedPreferences.edit().remove(KEY_TEMP_AVOID_HIGHWAYS)
                .remove(KEY_TEMP_AVOID_FERRIES)
                .remove(KEY_TEMP_AVOID_TOLLS)
                .remove(KEY_TEMP_SETTINGS_APPLIED)
                .apply();
    }

    /**
     * Copies all three temporary flags onto the permanent keys and removes only the marker. The
     * temporary value keys stay stored but are no longer read, since every getter checks the
     * marker first. Does nothing when no temporary set is active.
     */
    private void promoteTempSettings()
    {
        if(areTempSettingsApplied())
        {
            boolean highways = sharedPreferences.getBoolean(KEY_TEMP_AVOID_HIGHWAYS, false);
            boolean ferries = sharedPreferences.getBoolean(KEY_TEMP_AVOID_FERRIES, false);
            boolean tolls = sharedPreferences.getBoolean(KEY_TEMP_AVOID_TOLLS, false);

            sharedPreferences.edit().putBoolean(KEY_AVOID_HIGHWAYS, highways)
                    .putBoolean(KEY_AVOID_FERRIES, ferries)
                    .putBoolean(KEY_AVOID_TOLLS, tolls)
                    .remove(KEY_TEMP_SETTINGS_APPLIED)
                    .apply();
        }
    }

    public boolean areTempSettingsApplied()
    {
        return this.sharedPreferences.getBoolean(KEY_TEMP_SETTINGS_APPLIED, false);
    }

    public boolean isAvoidTolls()
    {
        return areTempSettingsApplied()? sharedPreferences.getBoolean(KEY_TEMP_AVOID_TOLLS, false) : sharedPreferences.getBoolean(KEY_AVOID_TOLLS, false);
    }

    public void setAvoidTolls(boolean avoidTolls)
    {
        // Promotion must come first: apply() updates the in-memory preferences at once, so the put
        // below overrides the promoted value for this one flag. Example: temporary tolls=true and
        // highways=true, then setAvoidTolls(false) saves tolls=false and highways=true. With the
        // two lines swapped, promotion would overwrite the new value.
        promoteTempSettings();
        sharedPreferences.edit().putBoolean(KEY_AVOID_TOLLS, avoidTolls).apply();
    }

    public boolean isAvoidHighways()
    {
        return areTempSettingsApplied()? sharedPreferences.getBoolean(KEY_TEMP_AVOID_HIGHWAYS, false) : sharedPreferences.getBoolean(KEY_AVOID_HIGHWAYS, false) ;
    }

    public void setAvoidHighways(boolean avoidHighways)
    {
        promoteTempSettings();
        sharedPreferences.edit().putBoolean(KEY_AVOID_HIGHWAYS, avoidHighways).apply();
    }

    public boolean isAvoidFerries()
    {
        return areTempSettingsApplied()? sharedPreferences.getBoolean(KEY_TEMP_AVOID_FERRIES, false) : sharedPreferences.getBoolean(KEY_AVOID_FERRIES, false);
    }

    public void setAvoidFerries(boolean avoidFerries)
    {
        promoteTempSettings();
        sharedPreferences.edit().putBoolean(KEY_AVOID_FERRIES, avoidFerries).apply();
    }

    /**
     * Returns true when the key has never been written.
     */
    public boolean isMiles()
    {
        return sharedPreferences.getBoolean(KEY_UNITS, true);
    }

    public void setIsMiles(boolean isMiles)
    {
        sharedPreferences.edit().putBoolean(KEY_UNITS, isMiles).apply();
    }
}
