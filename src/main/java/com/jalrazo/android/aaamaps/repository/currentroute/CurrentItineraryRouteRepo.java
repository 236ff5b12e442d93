/*
 * Holds the current itinerary route in memory and mirrors it as JSON in a file cache under a fixed
 * key, reading and writing the file on AsyncTask background threads. Each file operation first
 * re-fetches the FileManager from the application context, and fails or does nothing when there is
 * none. The route field is shared with both tasks: saveRoute sets it before writing, a successful
 * load fills it, and clearRoute empties it. Once it is set, loadRouteFile answers from memory.
 */
package com.jalrazo.android.aaamaps.repository.currentroute;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class CurrentItineraryRouteRepo {

    private AAAMapsApplicationContext aaaMapsApplicationContext;
    static private String Key_Current_Itinerary_Route = "CurrentItineraryRouteRepo";
    /**
     * When non-null, loadRouteFile returns this instead of reading the file.
     */
    private Route route;
    /**
     * Kept only in memory and never written to the file cache.
     */
    private LatLng pendingRouteToLocation;
    private FileManager routeFileCache;

    public CurrentItineraryRouteRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
    }


    /**
     * True only when a file cache exists and reports a positive size for the key, so an empty
     * stored file counts as no route.
     */
    public synchronized boolean hasRouteFile() {
        this.routeFileCache = getRouteFileCache();
        if (this.routeFileCache != null) {
            return this.routeFileCache.getSize(Key_Current_Itinerary_Route) > 0;
        } else {
            return false;
        }
    }

    private synchronized boolean hasRouteCache() {
        return this.route != null;
    }

    private synchronized Route getRouteCache() {

        return this.route;
    }


    /**
     * With a route in memory, the callback fires at once on the calling thread. Otherwise it fires
     * later from the task's onPostExecute. With no file cache, onRouteLoadedError fires
     * immediately.
     */
    public synchronized void loadRouteFile(Context context, LoadItineraryRouteCallback callback) {
        this.routeFileCache = getRouteFileCache();
        if (this.routeFileCache != null) {
            if (!hasRouteCache()) {
                (new FileLoadAsync(context,callback)).execute();
            } else {
                if (callback != null) {
                    callback.onRouteLoaded(getRouteCache());
                }
            }
        } else {
            if (callback != null) {
                callback.onRouteLoadedError();
            }
        }
    }

    /**
     * The route goes into memory before the write starts, so loads issued in the meantime see it
     * even if the write fails. A null route or context starts nothing and fires no callback.
     */
    public synchronized void saveRoute(Context context, Route route, SaveItineraryRouteCallback callback) throws IOException {

        this.routeFileCache = getRouteFileCache();
        if (this.routeFileCache != null) {
            if (route != null && context != null) {
                this.route = route;
                (new FileSaveAsync(context, callback)).execute(this.route);
            }
        } else {
            if (callback != null) {
                callback.onRouteSavedError();
            }
        }
    }

    /**
     * Clears memory first, then deletes the stored file if a file cache exists. The pending
     * destination is kept.
     */
    public synchronized void clearRoute() throws IOException {
        this.route = null;
        this.routeFileCache = getRouteFileCache();
        if (this.routeFileCache != null) {
            this.routeFileCache.deleteFile(Key_Current_Itinerary_Route);
        }
    }

     public LatLng getPendingRouteToLocation(){
        return pendingRouteToLocation;
     }

     public void setPendingRouteToLocation(LatLng latLng){
        this.pendingRouteToLocation = latLng;
     }

    /**
     * Re-reads the FileManager on every call and stores it in routeFileCache, leaving it null when
     * the application context is null.
     */
    private FileManager getRouteFileCache(){
        this.routeFileCache = null;
        if (aaaMapsApplicationContext != null) {
            this.routeFileCache = aaaMapsApplicationContext.getRouteFileCache();
        }
        return this.routeFileCache;

    }


    private class FileLoadAsync extends AsyncTask<String, String, Route> {

        Context context;
        LoadItineraryRouteCallback loadItineraryRouteCallback;

        public FileLoadAsync(Context context, LoadItineraryRouteCallback loadItineraryRouteCallback) {
            this.context = context;
            this.loadItineraryRouteCallback = loadItineraryRouteCallback;
        }

        /**
         * Decodes the bytes with the platform default charset, which matches the save path.
         * Malformed JSON is logged and yields null, which onPostExecute reports as an error.
         */
        protected Route doInBackground(String... params) {
            routeFileCache = getRouteFileCache();
            Route route = null;
            if (context != null && routeFileCache != null) {

                try {
                    byte[] data = routeFileCache.getData(Key_Current_Itinerary_Route);
                    if (data != null) {
                        Gson gson = new Gson();
                        route = gson.fromJson(new String(data), Route.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
            return route;
        }

        /**
         * Runs on the main thread. With a callback, a null result also clears the in-memory route.
         * Without one, only a non-null result is stored and any existing route is kept.
         */
        @Override
        protected void onPostExecute(Route route) {
            super.onPostExecute(route);
            if (loadItineraryRouteCallback != null) {
                if (route != null) {
                    CurrentItineraryRouteRepo.this.route = route;
                    loadItineraryRouteCallback.onRouteLoaded(CurrentItineraryRouteRepo.this.route);
                }else{
                    CurrentItineraryRouteRepo.this.route = null;
                    loadItineraryRouteCallback.onRouteLoadedError();
                }
            } else {
                if (route != null) {
                    CurrentItineraryRouteRepo.this.route = route;
                }
            }
        }
    }

    private class FileSaveAsync extends AsyncTask<Route, String, Boolean> {
        Context context;
        SaveItineraryRouteCallback saveItineraryRouteCallback;

        public FileSaveAsync(Context context, SaveItineraryRouteCallback saveItineraryRouteCallback) {
            this.context = context;
            this.saveItineraryRouteCallback = saveItineraryRouteCallback;
        }

        /**
         * params[0] is the route from saveRoute and is never null there. The boolean from putFile
         * becomes the result passed to onPostExecute.
         */
        protected Boolean doInBackground(Route... params) {
            String data = null;

            Gson gson = new Gson();
            data = gson.toJson(params[0]);

            routeFileCache = getRouteFileCache();
            if (routeFileCache != null) {
                return routeFileCache.putFile(data.getBytes(), Key_Current_Itinerary_Route);
            }else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (saveItineraryRouteCallback != null) {
                if(saved){
                    saveItineraryRouteCallback.onRouteSaved();
                }else{
                    saveItineraryRouteCallback.onRouteSavedError();
                }

            }
        }
    }

    /**
     * onRouteLoadedError covers a missing file cache, a null context, no stored data and
     * unreadable JSON.
     */
    public interface LoadItineraryRouteCallback {
        public void onRouteLoaded(Route route);

        public void onRouteLoadedError();
    }

    public interface SaveItineraryRouteCallback {
        public void onRouteSaved();

        public void onRouteSavedError();
    }

}
