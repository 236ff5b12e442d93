/*
 * Keeps one drive-trip route both in memory and as Gson JSON in a file cache under a single key.
 * saveRoute sets the in-memory route at once and writes the file on an AsyncTask, then reports
 * through SaveItineraryRouteCallback. loadRouteFile answers from memory when a route is held;
 * otherwise it reads and parses the file in the background and passes the route, or an error, to
 * LoadDriveTripRouteCallback on the main thread. clearRoute drops both copies. The segments, the
 * selected segment id and the pending destination are plain holders that are never written to the
 * file.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.drivetriproutev2;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.jalrazo.android.aaamapsv2.modelsv2.drivetripsv2.SegmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple repo to manage saving the drive trip route
 *
 */
public class DriveTripRouteRepoV2 {

    /* Constants */
    private static String Key_Current_Drive_Trip_Route = "CurrentDriveTripRoute";

    /* Members */
    private List<SegmentV2> segments = new LinkedList<>();
    private String selectedSegmentId;
    /**
     * Taken from the application context once, at construction. When it is null, loads and saves
     * do nothing and no callback fires.
     */
    private FileManager routeFileCache;
    /**
     * In-memory copy of the last saved or loaded route. While it is non-null, loadRouteFile
     * returns it without reading the file.
     */
    private RouteV2 route;

    /**
     * Destination kept for a later routing request. Nothing here persists it.
     */
    private LatLng pendingRouteToLocation;

    public DriveTripRouteRepoV2(AAAMapsApplicationContext context) {
        this.routeFileCache = context.getRouteFileCache();
    }

    /**
     * True only when the cache exists and the stored entry is larger than zero, so an empty entry
     * counts as no file.
     */
    public synchronized boolean hasRouteFile() {
        boolean isFileExists = false;
        if (routeFileCache != null) {
            if (routeFileCache.getSize(Key_Current_Drive_Trip_Route) > 0) {
                isFileExists = true;
            }
        }
        return isFileExists;
    }

    private synchronized boolean hasRouteCache() {
        return route != null;
    }

    private synchronized RouteV2 getRouteCache() {
        return route;
    }

    /**
     * With a route in memory, the callback runs synchronously before this method returns;
     * otherwise it runs later, from the task's onPostExecute. With no file cache, neither callback
     * is ever called.
     */
    public synchronized void loadRouteFile(Context context, LoadDriveTripRouteCallback loadDriveTripRouteCallback) {

        if (routeFileCache != null) {

            if (!hasRouteCache()) {
                new FileLoadAsync(context, loadDriveTripRouteCallback).execute();
            } else {
                if (loadDriveTripRouteCallback != null) {
                    loadDriveTripRouteCallback.onRouteLoaded(getRouteCache());
                }
            }
        }
    }

    /**
     * Saves the parameter route by setting the {@link #route} and saving asynchronously to a cache file.
     * When the save finishes, the {@param saveItineraryRouteCallback} will be called.
     */
    public synchronized void saveRoute(Context context, RouteV2 route, SaveItineraryRouteCallback saveItineraryRouteCallback) throws IOException {

        if (routeFileCache != null && route != null && context != null) {
            // Memory is updated before the write starts, so a loadRouteFile call straight after
            // this returns the new route even if the write later reports an error.
            this.route = route;

            new FileSaveAsync(context, saveItineraryRouteCallback).execute(route);
        }

    }

    /**
     * The in-memory route is cleared even when there is no file cache; the file is deleted only
     * when a cache exists.
     */
    public synchronized void clearRoute() throws IOException {
        this.route = null;
        if (routeFileCache != null) {
            routeFileCache.deleteFile(Key_Current_Drive_Trip_Route);
        }
    }

    public interface LoadDriveTripRouteCallback {
        void onRouteLoaded(RouteV2 route);
        void onRouteLoadedError();
    }

    public interface SaveItineraryRouteCallback {
        void onRouteSaved();
        void onRouteSavedError();
    }

    /**
     * Reads and parses the route off the main thread. Its context is only checked for null and is
     * not otherwise used.
     */
    private class FileLoadAsync extends AsyncTask<String, String, RouteV2> {

        Context context;
        LoadDriveTripRouteCallback loadDriveTripRouteCallback;

        public FileLoadAsync(Context context, LoadDriveTripRouteCallback loadDriveTripRouteCallback) {
            this.context = context;
            this.loadDriveTripRouteCallback = loadDriveTripRouteCallback;
        }

        @Override
        protected RouteV2 doInBackground(String... params) {
            RouteV2 saved = null;
            // A null context makes the task return null, which onPostExecute reports as a load
            // error.
            if (context != null) {
                try {
                    byte[] gzipFileBytes = routeFileCache.getData(Key_Current_Drive_Trip_Route);
                    if (gzipFileBytes != null) {
                        Gson gson = new Gson();
                        // Decodes with the platform default charset, matching json.getBytes() in
                        // FileSaveAsync.
                        String json = new String(gzipFileBytes);
                        saved = gson.fromJson(json, RouteV2.class);
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is logged and turned into a null result, which reaches the
                    // caller as onRouteLoadedError.
                    e.printStackTrace();
                }
            }
            return saved;
        }

        @Override
        protected void onPostExecute(RouteV2 result) {
            super.onPostExecute(result);
            // The in-memory route is set on success and cleared on failure, but only when a
            // callback was supplied.
            if (loadDriveTripRouteCallback != null) {
                if (result != null) {
                    // save to cache
                    route = result;

                    loadDriveTripRouteCallback.onRouteLoaded(route);
                } else {
                    route = null;
                    loadDriveTripRouteCallback.onRouteLoadedError();
                }
            }
        }
    }

    /**
     * Serialises the route handed to execute() by saveRoute, and uses the result of putFile to
     * pick which callback to call.
     */
    private class FileSaveAsync extends AsyncTask<RouteV2, String, Boolean> {

        Context context;
        SaveItineraryRouteCallback saveItineraryRouteCallback;

        public FileSaveAsync(Context context, SaveItineraryRouteCallback saveItineraryRouteCallback) {
            this.context = context;
            this.saveItineraryRouteCallback = saveItineraryRouteCallback;
        }

        @Override
        protected Boolean doInBackground(RouteV2... params) {
            Gson gson = new Gson();
            String json = gson.toJson(params[0]);
            return routeFileCache.putFile(json.getBytes(), Key_Current_Drive_Trip_Route);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (saveItineraryRouteCallback != null) {
                if (result) {
                    saveItineraryRouteCallback.onRouteSaved();
                } else {
                    saveItineraryRouteCallback.onRouteSavedError();
                }
            }
        }
    }

    public LatLng getPendingRouteToLocation() {
        return pendingRouteToLocation;
    }

    public void setPendingRouteToLocation(LatLng pendingRouteToLocation) {
        this.pendingRouteToLocation = pendingRouteToLocation;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change this repository's
     * state.
     */
    public List<SegmentV2> getSegments() {
        return segments;
    }

    /**
     * Stores the reference as given; a null argument makes getSegments return null.
     */
    public void setSegments(List<SegmentV2> segments) {
        this.segments = segments;
    }

    public String getSelectedSegmentId() {
        return selectedSegmentId;
    }

    public void setSelectedSegmentId(String selectedSegmentId) {
        this.selectedSegmentId = selectedSegmentId;
    }
}
