/*
 * Saves the recent-addresses object as one JSON string in the application's SharedPreferences,
 * with Gson converting in both directions. Reading returns null when nothing is stored, and
 * storing null or clearing removes the entry.
 */
package com.jalrazo.android.aaamaps.repository.recentaddresses;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.RecentSelectedAddresses;
import com.google.gson.Gson;

public class RecentAddressesRepo {
    private Gson gson = new Gson();
    private static String Key_RecentAddresses = "RecentAddressesRepo";
    private SharedPreferences sharedPreferences;

    public RecentAddressesRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
    }

    public RecentSelectedAddresses getRecentSelectedAddresses() {
        String recentAddressesJson = sharedPreferences.getString(Key_RecentAddresses, null);
        if(recentAddressesJson != null) {
            // Gson builds a new object on every call, so callers must write changes back through
            // the setter; malformed JSON makes fromJson throw JsonSyntaxException.
            return  gson.fromJson(recentAddressesJson, RecentSelectedAddresses.class);
        }
        return null;
    }

    public void setRecentSelectedAddresses(RecentSelectedAddresses recentSelectedAddresses) {
        if(recentSelectedAddresses != null) {
            String recentAddressesJson = gson.toJson(recentSelectedAddresses);
            sharedPreferences.edit().putString(Key_RecentAddresses, recentAddressesJson).apply();
        } else {
            // SharedPreferences treats a null string as removing the key, so the next read returns
            // null.
            sharedPreferences.edit().putString(Key_RecentAddresses, null).apply();
        }
    }

    public void clearRecentSelectedAddresses() {
        setRecentSelectedAddresses(null);
    }
}
