/*
 * Keeps the current drive-trip route in memory and in a file cache as JSON under its own key. The
 * segment list, selected segment id and pending destination stay in memory only and are never
 * persisted. The FileManager is fetched once in the constructor and reused. When it is null,
 * hasRouteFile returns false, and load, save and clear skip the file without firing any callback.
 * Loads and saves run on AsyncTask threads, and the route field they share is what lets
 * loadRouteFile answer from memory after a save or a successful load.
 */
package com.jalrazo.android.aaamaps.repository.drivetriproute;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.drivetrips.Segment;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is responsible for retrieving, setting, clearing and caching the most recently routed drive destination.
 */
public class DriveTripRouteRepo {

    /**
     * Differs from the key the itinerary repository uses, so the two routes are stored under
     * separate names.
     */
    static private String Key_Current_Drive_Trip_Route = "CurrentDriveTripRoute";
    private Route route;
    private LatLng pendingRouteToLocation;
    private FileManager routeFileCache;
    /**
     * Starts as an empty LinkedList. setSegments replaces the reference, so a null passed in is
     * what getSegments returns afterwards.
     */
    private List<Segment> segments;
    private String selectedSegmentId;

    /**
     * The application context is dereferenced directly and must not be null. The file cache is
     * captured here once and never refreshed.
     */
    public DriveTripRouteRepo(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.segments = new LinkedList<>();
        this.routeFileCache = aaaMapsApplicationContext.getRouteFileCache();
    }

    /**
     * True only with a file cache whose size for the key is positive, so an empty file counts as
     * no route.
     */
    public synchronized boolean hasRouteFile() {
        if (this.routeFileCache != null) {
            return this.routeFileCache.getSize(Key_Current_Drive_Trip_Route) > 0;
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
     * A route already in memory is returned synchronously on the calling thread. Otherwise the
     * callback runs later from onPostExecute. Without a file cache, no callback fires.
     */
    public synchronized void loadRouteFile(Context context, LoadDriveTripRouteCallback callback) {
        if (this.routeFileCache != null) {
            if (!hasRouteCache()) {
                (new FileLoadAsync(context, callback)).execute();
            } else {
                if (callback != null) {
                    callback.onRouteLoaded(getRouteCache());
                }
            }
        }
    }

    /**
     * Sets the in-memory route before the background write, so later loads return it even if the
     * write fails. A null route or context, or a missing file cache, starts nothing.
     */
    public synchronized void saveRoute(Context context, Route route, SaveItineraryRouteCallback callback) throws IOException {

        if (this.routeFileCache != null) {
            if (route != null && context != null) {
                this.route = route;
                (new FileSaveAsync(context, callback)).execute(this.route);
            }
        }
    }

    /**
     * Clears the in-memory route even when there is no file cache to delete from.
     */
    public synchronized void clearRoute() throws IOException {
        this.route = null;
        if (this.routeFileCache != null) {
            this.routeFileCache.deleteFile(Key_Current_Drive_Trip_Route);
        }
    }

    public LatLng getPendingRouteToLocation() {
        return pendingRouteToLocation;
    }

    public void setPendingRouteToLocation(LatLng pendingRouteToLocation) {
        this.pendingRouteToLocation = pendingRouteToLocation;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public String getSelectedSegmentId() {
        return selectedSegmentId;
    }

    public void setSelectedSegmentId(String selectedSegmentId) {
        this.selectedSegmentId = selectedSegmentId;
    }

    private class FileLoadAsync extends AsyncTask<String, String, Route> {
        Context context;
        LoadDriveTripRouteCallback loadDriveTripRouteCallback;

        FileLoadAsync(Context context, LoadDriveTripRouteCallback loadDriveTripRouteCallback) {
            this.context = context;
            this.loadDriveTripRouteCallback = loadDriveTripRouteCallback;
        }

        /**
         * routeFileCache is non-null here because it is set only in the constructor and this task
         * is started only when it is non-null. A null context or malformed JSON yields null.
         */
        protected Route doInBackground(String... params) {

            Route route = null;
            if (context != null) {
                try {
                    byte[] data = routeFileCache.getData(Key_Current_Drive_Trip_Route);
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
         * Without a callback, the loaded route is dropped and the in-memory route is left as it
         * was. With a callback, a null result also clears the in-memory route.
         */
        @Override
        protected void onPostExecute(Route route) {
            super.onPostExecute(route);
            if (loadDriveTripRouteCallback != null) {
                if (route != null) {
                    DriveTripRouteRepo.this.route = route;
                    loadDriveTripRouteCallback.onRouteLoaded(DriveTripRouteRepo.this.route);
                } else {
                    DriveTripRouteRepo.this.route = null;
                    loadDriveTripRouteCallback.onRouteLoadedError();
                }
            }
        }
    }

    private class FileSaveAsync extends AsyncTask<Route, String, Boolean> {
        Context context;
        SaveItineraryRouteCallback saveItineraryRouteCallback;

        FileSaveAsync(Context context, SaveItineraryRouteCallback saveItineraryRouteCallback) {
            this.context = context;
            this.saveItineraryRouteCallback = saveItineraryRouteCallback;
        }

        /**
         * params[0] is the non-null route from saveRoute. Its JSON bytes use the platform default
         * charset, which is how the load path decodes them.
         */
        protected Boolean doInBackground(Route... params) {
            String data = null;
            Gson gson = new Gson();
            data = gson.toJson(params[0]);
            return routeFileCache.putFile(data.getBytes(), Key_Current_Drive_Trip_Route);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (saveItineraryRouteCallback != null) {
                if (saved) {
                    saveItineraryRouteCallback.onRouteSaved();
                } else {
                    saveItineraryRouteCallback.onRouteSavedError();
                }
            }
        }
    }

    /**
     * onRouteLoadedError covers a null context, no stored data and unreadable JSON, but not a
     * missing file cache.
     */
    public interface LoadDriveTripRouteCallback {
        public void onRouteLoaded(Route route);

        public void onRouteLoadedError();
    }

    public interface SaveItineraryRouteCallback {
        public void onRouteSaved();

        public void onRouteSavedError();
    }
}
