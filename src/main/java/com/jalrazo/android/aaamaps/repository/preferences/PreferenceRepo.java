/*
 * Stores two boolean settings in the application's SharedPreferences, each false until set;
 * setters apply asynchronously while reads see the new value at once.
 */
package com.jalrazo.android.aaamaps.repository.preferences;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

public class PreferenceRepo {
    /**
     * Stored values are found by these strings, so changing one strands values saved under the old
     * key.
     */
    private static final String DOWNLOAD_ROUTE_PDF_WIFI_ONLY = "DOWNLOAD_ROUTE_PDF_WIFI_ONLY";
    private static final String IGNORE_SETTINGS = "IGNORE_SETTINGS";
    private SharedPreferences sharedPreferences;

    public PreferenceRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    public boolean isDownloadRoutePDFWIFIOnly() {
        return sharedPreferences.getBoolean(DOWNLOAD_ROUTE_PDF_WIFI_ONLY, false);
    }

    public void setDownloadRoutePDFWIFIOnly(boolean wiFiOnly) {
        sharedPreferences.edit().putBoolean(DOWNLOAD_ROUTE_PDF_WIFI_ONLY, wiFiOnly).apply();
    }

    public boolean isIgnoreSettings() {
        return sharedPreferences.getBoolean(IGNORE_SETTINGS, false);
    }

    /**
     * Each setter opens its own editor, so setting both flags means two separate applies.
     */
    public void setIgnoreSettings(boolean ignoreSettings) {
        sharedPreferences.edit().putBoolean(IGNORE_SETTINGS, ignoreSettings).apply();
    }
}
