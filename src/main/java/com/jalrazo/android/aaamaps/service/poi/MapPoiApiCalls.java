/*
 * Each of the three public requests follows one path: it builds a Finder URL and adds query
 * parameters, then hands it to call(), which enqueues a GET on a static OkHttp client. call()
 * reports network errors and non-2xx codes itself and passes a successful body to the request's
 * Parsed subclass. That subclass parses the body with Gson, copies the caller's flags onto the
 * result and calls success; a JsonSyntaxException from the parse becomes failure(body). Region
 * requests send the four camera corners converted to Mercator, while cluster requests send a plain
 * latitude/longitude box. Every listener call happens on OkHttp's worker thread.
 */
package com.jalrazo.android.aaamaps.service.poi;

import android.net.Uri;

import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.geo.MercPoint;
import com.jalrazo.android.aaamaps.model.poi.PoiCardsResponse;
import com.jalrazo.android.aaamaps.model.poi.PoiClusterResponse;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.util.MercatorConverter;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The map's POI requests to the Finder engine: how many POIs of the chosen categories lie in the
 * visible region, the POIs with their card data, and cluster points where there are too many to
 * show one by one. Results arrive on a background thread through the listeners.
 */
public class MapPoiApiCalls {

    private static final String FINDER_URL = "https://gis.routeserver.example/servlet/AAAMobile2017.Engine?reqType=Finder&command=";
    /**
     * Command names appended to the Finder URL; each selects a different engine operation.
     */
    private static final String COUNT_SERVICE_NAME = "POICOUNTWS";
    private static final String CLUSTER_SERVICE_NAME = "POICLUSTERWS";
    private static final String STATIC_EXTENT_SEARCH_SERVICE_NAME = "POIREGIONSEARCHWS";
    private static final String DYNAMIC_EXTENT_SEARCH_SERVICE_NAME = "POIEXPANDREGIONSEARCHWS";

    /**
     * Shared by all requests so the timeouts set below apply to every call.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    static {
        // Set once in the static initializer, before any request can run, so every call gets
        // 20-second connect and read limits instead of the client defaults.
        client.setConnectTimeout(20, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);
    }

    /**
     * Static-only; instances are never created.
     */
    private MapPoiApiCalls() {
    }

    /** The failures every POI request reports. */
    interface FailureListener {
        /**
         * Called when no response arrived at all, such as a connection error or one of the
         * timeouts above.
         */
        void failure(Request request, IOException e);

        /**
         * Called with "HTTP " plus the status code for a non-2xx answer, or with the raw body when
         * it cannot be parsed or the engine's answer is not accepted.
         */
        void failure(String errorMessage);
    }

    public interface MarkerCountResultListener extends FailureListener {
        /**
         * Receives only answers whose status is "SUCCESS".
         */
        void success(PoiCountResponse poiCountResponse);
    }

    public interface MarkerPoiResultListener extends FailureListener {
        void success(PoiCardsResponse poiCardsResponse);

        void success(String message);
    }

    public interface MarkerClusterResultListener extends FailureListener {
        void success(PoiClusterResponse poiClusterResponse);

        void success(String message);
    }

    /** Counts the POIs of the categories inside the camera bounds. */
    public static void getPOIsCountInRegion(final MarkerCountResultListener listener, List<String> categories,
                                            MapCameraBounds mapCameraBounds, String ident, String clubCode) {
        // The count request sends no center, size limit or language; a null clubCode is sent as an
        // empty club parameter rather than left out.
        Uri.Builder url = regionUrl(COUNT_SERVICE_NAME, mapCameraBounds)
                .appendQueryParameter("catCodes", categoryCodes(categories))
                .appendQueryParameter("ident", ident)
                .appendQueryParameter("club", clubCode == null ? "" : clubCode);
        // The anonymous Parsed uses listener for success, while its failures field holds the same
        // listener for call()'s error paths.
        call(url, new Parsed(listener) {
            @Override
            void body(String body) {
                PoiCountResponse response = gson.fromJson(body, PoiCountResponse.class);
                // Even on HTTP 200, a null parse or any status other than "SUCCESS" is reported as
                // failure with the raw body.
                if (response != null && "SUCCESS".equals(response.getStatus())) {
                    listener.success(response);
                } else {
                    listener.failure(body);
                }
            }
        });
    }

    /**
     * The POIs with card data inside the camera bounds, at most maxPoiCount. An area search zooms
     * to the searched region and shows a bubble of the results; findInArea widens the region
     * until POIs are found.
     */
    public static void getArrayOfPOIsWithCardsInRegion(final MarkerPoiResultListener listener, List<String> categories,
                                                       final MapCameraBounds mapCameraBounds, int maxPoiCount, double zoomLevel,
                                                       String language, final boolean showResultsOnMap, final boolean areaSearch,
                                                       boolean findInArea, String clubCode) {
        // findInArea switches to the expanding-region command; otherwise the fixed-region command
        // is used.
        String service = findInArea ? DYNAMIC_EXTENT_SEARCH_SERVICE_NAME : STATIC_EXTENT_SEARCH_SERVICE_NAME;
        // The local center serves twice: in Mercator form it becomes mercCenterX/Y, and in lat/lng
        // form it is the fallback center of the answer.
        final LatLng center = center(mapCameraBounds);
        MercPoint mercCenter = MercatorConverter.latLon2Merc(center);
        Uri.Builder url = regionUrl(service, mapCameraBounds)
                .appendQueryParameter("mercCenterX", mercCenter.getMercXStr())
                .appendQueryParameter("mercCenterY", mercCenter.getMercYStr())
                .appendQueryParameter("catCodes", categoryCodes(categories))
                .appendQueryParameter("maxPOICount", String.valueOf(maxPoiCount))
                .appendQueryParameter("googleZoomLevel", String.valueOf(zoomLevel))
                .appendQueryParameter("language", language == null ? Locale.getDefault().getLanguage() : language)
                .appendQueryParameter("club", clubCode == null ? "" : clubCode);
        call(url, new Parsed(listener) {
            @Override
            void body(String body) {
                // Unlike the count request, no status is checked here; any non-null parse counts
                // as success.
                PoiCardsResponse response = gson.fromJson(body, PoiCardsResponse.class);
                if (response == null) {
                    listener.failure(body);
                    return;
                }
                // The caller's flags are copied onto the response so that the listener knows how
                // to present it; showBubbleOnResult follows areaSearch.
                response.setShowResultsOnMap(showResultsOnMap);
                response.setAreaSearch(areaSearch);
                response.setShowBubbleOnResult(areaSearch);
                // The engine's center is used only when both Mercator coordinates are present; it
                // is parsed as doubles and converted back to lat/lng.
                if (response.getCenterX() != null && response.getCenterY() != null) {
                    response.setCenterLatLng(MercatorConverter.merc2LatLng(
                            Double.parseDouble(response.getCenterX()), Double.parseDouble(response.getCenterY())));
                } else {
                    // With either coordinate missing, the mean of the four camera corners stands
                    // in.
                    response.setCenterLatLng(center);
                }
                listener.success(response);
            }
        });
    }

    /**
     * Cluster points of the categories inside the box; autoLoadAfter asks the caller to load the
     * POIs themselves once the clusters are drawn.
     */
    public static void getArrayOfClusteredPOIsInRegion(final MarkerClusterResultListener listener, List<String> categories,
                                                       double south, double north, double west, double east,
                                                       String clusterType, int zoomLevel, final boolean autoLoadAfter) {
        // Unlike the region requests, clustering takes an axis-aligned lat/lng box and an integer
        // zoom, and sends no club code or ident.
        Uri.Builder url = Uri.parse(FINDER_URL + CLUSTER_SERVICE_NAME).buildUpon()
                .appendQueryParameter("south", String.valueOf(south))
                .appendQueryParameter("north", String.valueOf(north))
                .appendQueryParameter("west", String.valueOf(west))
                .appendQueryParameter("east", String.valueOf(east))
                .appendQueryParameter("catCodes", categoryCodes(categories))
                .appendQueryParameter("clusterType", clusterType)
                .appendQueryParameter("googleZoomLevel", String.valueOf(zoomLevel));
        call(url, new Parsed(listener) {
            @Override
            void body(String body) {
                // As with cards, any non-null parse is passed on without a status check.
                PoiClusterResponse response = gson.fromJson(body, PoiClusterResponse.class);
                if (response == null) {
                    listener.failure(body);
                    return;
                }
                // autoLoadAfter travels on the response as loadBlankPois, so the listener reads it
                // from the answer rather than keeping its own copy.
                response.setLoadBlankPois(autoLoadAfter);
                listener.success(response);
            }
        });
    }

    /**
     * Pairs a request's body handler with the listener that receives its failures, so call() can
     * report errors without knowing which of the three listener types it holds.
     */
    private abstract static class Parsed {
        final FailureListener failures;

        Parsed(FailureListener failures) {
            this.failures = failures;
        }

        abstract void body(String body);
    }

    /**
     * Runs in this order: build the request, enqueue it, then on the worker thread route a network
     * error, a bad status or a parse error to failures, and a good body to parsed.body().
     */
    private static void call(Uri.Builder url, final Parsed parsed) {
        final Request request = new Request.Builder().url(url.build().toString()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                parsed.failures.failure(failed, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is consumed before the status is checked; on a non-2xx answer it is
                // dropped and only the code is reported, such as "HTTP 503".
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    parsed.failures.failure("HTTP " + response.code());
                    return;
                }
                // Only JsonSyntaxException is mapped to failure(body); any other exception thrown
                // inside body() is not caught here.
                try {
                    parsed.body(body);
                } catch (JsonSyntaxException e) {
                    parsed.failures.failure(body);
                }
            }
        });
    }

    /** The corners in the engine's order: a = far left, b = far right, c = near right, d = near left. */
    private static Uri.Builder regionUrl(String service, MapCameraBounds bounds) {
        // Each corner is converted on its own, so a tilted or rotated camera sends a general
        // quadrilateral rather than a rectangle.
        MercPoint a = MercatorConverter.latLon2Merc(bounds.getFarLeft());
        MercPoint b = MercatorConverter.latLon2Merc(bounds.getFarRight());
        MercPoint c = MercatorConverter.latLon2Merc(bounds.getNearRight());
        MercPoint d = MercatorConverter.latLon2Merc(bounds.getNearLeft());
        return Uri.parse(FINDER_URL + service).buildUpon()
                .appendQueryParameter("aX", a.getMercXStr()).appendQueryParameter("aY", a.getMercYStr())
                .appendQueryParameter("bX", b.getMercXStr()).appendQueryParameter("bY", b.getMercYStr())
                .appendQueryParameter("cX", c.getMercXStr()).appendQueryParameter("cY", c.getMercYStr())
                .appendQueryParameter("dX", d.getMercXStr()).appendQueryParameter("dY", d.getMercYStr());
    }

    private static LatLng center(MapCameraBounds bounds) {
        // A plain mean of the four corners; for example, corner latitudes 10, 10, 20 and 20 give
        // 15.
        double lat = (bounds.getFarLeft().latitude + bounds.getFarRight().latitude
                + bounds.getNearLeft().latitude + bounds.getNearRight().latitude) / 4;
        double lng = (bounds.getFarLeft().longitude + bounds.getFarRight().longitude
                + bounds.getNearLeft().longitude + bounds.getNearRight().longitude) / 4;
        return new LatLng(lat, lng);
    }

    /** "CAT004,CAT002," as the engine takes them. */
    private static String categoryCodes(List<String> categories) {
        // An empty list yields an empty catCodes value, and a null list throws
        // NullPointerException in the loop.
        StringBuilder codes = new StringBuilder();
        for (String category : categories) {
            codes.append(category).append(',');
        }
        return codes.toString();
    }
}
