/*
 * Reads and writes the app's language setting in the application's SharedPreferences.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMaps;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

// Custom app settings
public class AppPreferencesV2 {

    public static String englishCode = AAAMaps.LANGUAGE_EN;
    public static String frenchCode = AAAMaps.LANGUAGE_FR;
    /**
     * Returned by getSettingLanguage when no language has been stored, so callers can tell "never
     * chosen" apart from englishCode or frenchCode.
     */
    public static String defaultLanguageCode = "DEFAULT_LANGUAGE";



    public static boolean memberFeaturesOn = true;

    private SharedPreferences mSharedPreferences;

    private String APP_SETTING_LANGUAGE = "APP_SETTING_LANGUAGE";

    public AppPreferencesV2(AAAMapsApplicationContext aaaMapsApplicationContext) {

        mSharedPreferences = aaaMapsApplicationContext.getSharedPreferences();

    }

    public String getSettingLanguage() {
        return mSharedPreferences.getString( APP_SETTING_LANGUAGE, defaultLanguageCode );
    }
    public void setSettingLanguage(String countryCode) {
        // Stores whatever string is given, with apply(), so the write reaches disk in the
        // background.
        mSharedPreferences.edit().putString( APP_SETTING_LANGUAGE, countryCode ).apply();
    }



}
