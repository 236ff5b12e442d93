/*
 * Stores the current itinerary as Gson JSON in a file cache under a single key. Each method
 * fetches the file cache again from the application context before using it, so a replaced or
 * removed cache takes effect on the next call. Reading, writing and clearing throw IOException
 * when no cache is available, while hasItineraryFile returns false instead. Writes remove
 * duplicates and empty locations first, so later reads return cleaned data.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2;

import android.content.Context;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.google.gson.Gson;

import java.io.IOException;

public class CurrentItineraryRepoV2 {

    /* Constants */
    private static String Key_Current_Itinerary = "CurrentItineraryRepo";

    /* Members */
    private AAAMapsApplicationContext aaaMapsApplicationContext;
    /**
     * Overwritten on every call by getItineraryFileCache, so its value is never carried from one
     * call to the next.
     */
    private FileManager itineraryFileCache;

    /* Constructor */

    public CurrentItineraryRepoV2(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
    }

    /* API */

    public synchronized ItineraryV2 getItinerary() throws IOException {
        // Returns null when nothing is stored. Malformed JSON raises Gson's unchecked
        // JsonSyntaxException, which this method does not catch.
        itineraryFileCache = getItineraryFileCache();

        if (itineraryFileCache == null) {
            throw new IOException("itineraryFileCache is null");
        }

        ItineraryV2 itineraryV2 = null;

        byte[] itineraryFileBytes = itineraryFileCache.getData(Key_Current_Itinerary);
        if (itineraryFileBytes != null) {
            Gson gson = new Gson();
            // Uses the platform default charset, matching json.getBytes() in setItinerary.
            String json = new String(itineraryFileBytes);
            itineraryV2 = gson.fromJson(json, ItineraryV2.class);
        }
        return itineraryV2;
    }

    /**
     * Returns whether a non-empty itinerary file exists in the cache.
     */
    public synchronized boolean hasItineraryFile() {
        boolean isFileExists = false;

        itineraryFileCache = getItineraryFileCache();

        if (itineraryFileCache != null) {
            if (itineraryFileCache.getSize(Key_Current_Itinerary) > 0) {
                isFileExists = true;
            }
        }

        return isFileExists;
    }

    public synchronized void setItinerary(Context context, ItineraryV2 itinerary) throws IOException {

        itineraryFileCache = getItineraryFileCache();

        if (itineraryFileCache == null) {
            throw new IOException("itineraryFileCache is null");
        }

        // A null itinerary or context skips the write silently and leaves the old file in place.
        if (itinerary != null && context != null) {

            // Always clean the local data before writing to cache
            itinerary.removeDuplicates();
            // These cleanups change the caller's itinerary object in place, before it is
            // serialised.
            itinerary.removeEmptyLocations();

            Gson gson = new Gson();
            String json = gson.toJson(itinerary);

            itineraryFileCache.putFile(json.getBytes(), Key_Current_Itinerary);
        }

    }

    /**
     * Deletes the current itinerary file from the cache.
     */
    public synchronized void clearItinerary() throws IOException {
        itineraryFileCache = getItineraryFileCache();

        if (itineraryFileCache == null) {
            throw new IOException("itineraryFileCache is null");
        }

        itineraryFileCache.deleteFile(Key_Current_Itinerary);
    }

    private FileManager getItineraryFileCache() {
        // Reset first so that a null application context gives null rather than the previous
        // cache.
        itineraryFileCache = null;
        if (aaaMapsApplicationContext != null) {
            itineraryFileCache = aaaMapsApplicationContext.getItineraryFileCache();
        }

        return itineraryFileCache;
    }

}
