/*
 * Keeps the current itinerary route both in memory and as Gson JSON in a file from the
 * application's route FileManager. A load returns the in-memory copy when there is one and
 * otherwise reads the file on an AsyncTask. A save updates memory at once and writes the file on
 * another AsyncTask, and both tasks report to their callbacks on the main thread. A generation
 * counter, bumped by every save and clear, lets a load that finishes after either one drop its
 * file result in favour of the current in-memory route. Setting a pending destination clears the
 * stored itinerary.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

/**
 * Used to store the user's current itinerary persistently, so it can be referenced later.
 */
public class CurrentItineraryRouteRepoV2 {

    private RouteV2 route;
    private LatLng pendingRouteToLocation;
    private FileManager routeFileCache;
    /**
     * Incremented by saveRoute and clearRoute; FileLoadAsync compares its snapshot with this value
     * to spot writes made while it was reading.
     */
    private int routeGeneration;

    private AAAMapsApplicationContext aaaMapsApplicationContext;

    private static String Key_Current_Itinerary_Route = "CurrentItineraryRouteRepo";

    public CurrentItineraryRouteRepoV2(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
    }

    public synchronized boolean hasRouteFile() {
        routeFileCache = getRouteFileCache();
        // True only when a FileManager is available and it reports a non-empty file for the route
        // key.
        return this.routeFileCache != null ? (routeFileCache.getSize( Key_Current_Itinerary_Route) > 0) : false;
    }

    private synchronized boolean hasRouteCache() {
        return this.route != null;
    }

    private synchronized RouteV2 getRouteCache() {
        return this.route;
    }


    public interface LoadItineraryRouteCallback {
        void onRouteLoaded(RouteV2 route);
        void onRouteLoadedError();
    }
    /**
     * With no FileManager the error callback fires at once, and with a cached route onRouteLoaded
     * fires at once, both on the caller's thread; otherwise the result arrives later from
     * FileLoadAsync.
     */
    public synchronized void loadRouteFile(Context context, LoadItineraryRouteCallback callback) {
        routeFileCache = getRouteFileCache();

        if (routeFileCache != null) {

            if (hasRouteCache() == false) {
                new FileLoadAsync(context, callback).execute();
            } else {
                if (callback != null) {
                    callback.onRouteLoaded( getRouteCache() );
                }
            }

        } else {
            if (callback != null) {
                callback.onRouteLoadedError();
            }
        }
    }

    public interface SaveItineraryRouteCallback {
        void onRouteSaved();
        void onRouteSavedError();
    }
    public synchronized void saveRoute(Context context, RouteV2 route, SaveItineraryRouteCallback callback) throws IOException {
        routeFileCache = getRouteFileCache();

        if (routeFileCache != null) {
            // A null route or context does nothing, and neither callback is called.
            if ((route != null) && (context != null)) {
                // Memory is updated before the file write finishes, so a load started now is
                // answered from this route rather than from disk.
                this.route = route;
                routeGeneration++;
                new FileSaveAsync(context, callback).execute( route );
            }
        } else {
            if (callback != null) {
                callback.onRouteSavedError();
            }
        }
    }

    public synchronized void clearRoute() throws IOException {
        this.route = null;
        // Bumping the generation makes any load still running discard the file it read rather than
        // restore the cleared route.
        routeGeneration++;
        routeFileCache = getRouteFileCache();
        if (routeFileCache != null) {
            routeFileCache.deleteFile( Key_Current_Itinerary_Route );
        }
    }



    public LatLng getPendingRouteToLocation() {
        return pendingRouteToLocation;
    }
    public void setPendingRouteToLocation(LatLng pendingRouteToLocation) {

        // Always drop the existing itinerary when there's a pending route to location.
        if (pendingRouteToLocation != null) {
            try {
                clearRoute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.pendingRouteToLocation = pendingRouteToLocation;
    }

    ////
    // SECTION PRIVATE METHODS
    ////
    private FileManager getRouteFileCache() {
        // Fetches the FileManager anew on each call and also stores it in routeFileCache, so the
        // field reflects the latest lookup, null included.
        FileManager cache = null;
        if (aaaMapsApplicationContext != null) {
            cache = aaaMapsApplicationContext.getRouteFileCache();
        }
        routeFileCache = cache;
        return cache;
    }

    private class FileLoadAsync extends AsyncTask<String, String, RouteV2> {

        LoadItineraryRouteCallback loadItineraryRouteCallback;
        Context context;
        /**
         * Snapshot taken when the task is created, inside the synchronized loadRouteFile.
         */
        int loadGeneration = routeGeneration;

        public FileLoadAsync(Context context, LoadItineraryRouteCallback loadItineraryRouteCallback) {

            this.context = context;
            this.loadItineraryRouteCallback = loadItineraryRouteCallback;

        }

        @Override
        protected RouteV2 doInBackground(String... strings) {

            RouteV2 loadRoute = null;

            routeFileCache = getRouteFileCache();

            if ((context != null) && (routeFileCache != null)) {
                try {

                    byte[] routeData = routeFileCache.getData( Key_Current_Itinerary_Route );
                    if (routeData != null) {
                        Gson gson = new Gson();
                        // The bytes are decoded with the platform default charset. Malformed JSON
                        // is caught below and leaves loadRoute null, which is reported as a load
                        // error.
                        loadRoute = gson.fromJson( new String( routeData ), RouteV2.class );
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            return loadRoute;
        }

        @Override
        protected void onPostExecute(RouteV2 route) {
            super.onPostExecute( route );

            // Example: a load starts at generation 2, and saveRoute moves it to 3 before the read
            // ends. The file content is ignored and the route just saved is delivered instead;
            // after a clearRoute, the null cache gives onRouteLoadedError.
            if (loadGeneration != routeGeneration) {
                route = getRouteCache();
            }

            if (loadItineraryRouteCallback != null) {
                if (route != null) {
                    CurrentItineraryRouteRepoV2.this.route = route;
                    loadItineraryRouteCallback.onRouteLoaded(CurrentItineraryRouteRepoV2.this.route);

                } else {
                    CurrentItineraryRouteRepoV2.this.route = null;
                    loadItineraryRouteCallback.onRouteLoadedError();
                }
            } else {
                // Without a callback, a loaded route is still cached, but a failed load leaves any
                // existing cache in place.
                if (route != null) {
                    CurrentItineraryRouteRepoV2.this.route = route;
                }
            }
        }
    }

    private class FileSaveAsync extends AsyncTask<RouteV2, String, Boolean> {

        SaveItineraryRouteCallback saveItineraryRouteCallback;
        Context context;

        public FileSaveAsync(Context context, SaveItineraryRouteCallback saveItineraryRouteCallback) {

            this.context = context;
            this.saveItineraryRouteCallback = saveItineraryRouteCallback;

        }

        @Override
        protected Boolean doInBackground(RouteV2... routes) {

            boolean success = false;

            Gson gson = new Gson();
            String jsonRoute = gson.toJson( routes[0] );

            routeFileCache = getRouteFileCache();

            if (routeFileCache != null) {
                // putFile's boolean result is passed to onPostExecute, which uses it to choose the
                // callback.
                success = routeFileCache.putFile( jsonRoute.getBytes(), Key_Current_Itinerary_Route );
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute( success );

            if (saveItineraryRouteCallback != null) {
                if (success) {
                    saveItineraryRouteCallback.onRouteSaved();
                } else {
                    saveItineraryRouteCallback.onRouteSavedError();
                }
            }
        }
    }

}
