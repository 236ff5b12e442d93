/*
 * Shadows WebView so that no page script ever runs: loading data or an http(s) URL only reports
 * the page as finished, a javascript:doRoute(...) URL is answered in Java, and the public open/tap
 * methods call the app's registered interfaces directly.
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host (Robolectric): the JavaScript of the pages the maps SDK shows in a WebView. Robolectric's
 * WebView runs none, so this does what the pages' scripts do, through the same JavaScript interface objects the app
 * registers. Installed for every run by src/test/resources/robolectric.properties.
 * - The routing page (assets googleRouter*.html): a WebView that loaded it has its page finished; its doRoute(request)
 *   asks the stand-in server's Google directions (maps.googleapis.com) and hands the route, converted as the page
 *   converts it, to androidRouteListener.sendResult on another thread, as a WebView's bridge does.
 * - The drive trips and travel guides components (served by the stand-in server): their data is read from the server
 *   and handed to Android.dt_* and Android.tg_* as the pages hand it when the member opens a trip, a guide or a POI.
 */
@Implements(WebView.class)
public class Pages extends ShadowWebView {

    /** The last request the app made of the routing page (doRoute's argument). */
    public static volatile String lastRouteRequest;

    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        finished(baseUrl);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // Only this one script is recognised. Any other javascript: URL is only recorded by the
        // shadow and does nothing else, whereas a WebView would run it. A file: or asset URL gets
        // no page-finished report here either.
        if (url.startsWith("javascript:doRoute(")) {
            final String request = url.substring("javascript:doRoute(".length(), url.length() - 1);
            lastRouteRequest = request;
            final Object listener = getJavascriptInterface("androidRouteListener");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    call(listener, "sendResult", route(request));
                }
            }).start();
        } else if (url.startsWith("http")) {
            finished(url);
        }
    }

    /** The page has loaded: the client hears it on the main thread, as from a WebView. */
    private void finished(final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both callbacks come back to back in one task posted to the main looper, with a
                // null favicon, and only to the client set when that task runs. No other
                // WebViewClient method is called, unlike a WebView, which reports the load as it
                // progresses.
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageStarted(realWebView, url, null);
                    client.onPageFinished(realWebView, url);
                }
            }
        });
    }

    // ---- the routing page

    /** doRoute's request (a JavaScript object literal) as Google directions parameters, and the page's route JSON. */
    static String route(String literal) {
        JsonReader reader = new JsonReader(new StringReader(literal.replaceAll("new Date\\((\\d+)\\)", "$1")));
        reader.setLenient(true);
        JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
        List<JsonObject> stops = new ArrayList<JsonObject>();
        List<Boolean> vias = new ArrayList<Boolean>();
        stops.add(request.getAsJsonObject("origin"));
        vias.add(false);
        StringBuilder waypoints = new StringBuilder();
        for (JsonElement element : request.getAsJsonArray("waypoints")) {
            JsonObject waypoint = element.getAsJsonObject();
            boolean via = waypoint.has("stopover") && !waypoint.get("stopover").getAsBoolean();
            stops.add(waypoint.getAsJsonObject("location"));
            vias.add(via);
            waypoints.append(waypoints.length() > 0 ? "|" : "").append(via ? "via:" : "").append(place(waypoint.getAsJsonObject("location")));
        }
        stops.add(request.getAsJsonObject("destination"));
        vias.add(false);
        boolean imperial = request.get("unitSystem").getAsString().endsWith("IMPERIAL");
        String mode = request.get("travelMode").getAsString();
        StringBuilder avoid = new StringBuilder();
        for (String option : new String[]{"Highways", "Tolls", "Ferries"}) {
            if (request.has("avoid" + option) && request.get("avoid" + option).getAsBoolean()) {
                avoid.append(avoid.length() > 0 ? "|" : "").append(option.toLowerCase(Locale.ROOT));
            }
        }
        try {
            String query = "origin=" + encode(place(stops.get(0))) + "&destination=" + encode(place(stops.get(stops.size() - 1)))
                    + "&waypoints=" + encode(waypoints.toString()) + "&avoid=" + encode(avoid.toString())
                    + "&mode=" + mode.substring(mode.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)
                    + "&units=" + (imperial ? "imperial" : "metric") + "&key=YOUR_API_KEY";
            if (request.has("drivingOptions")) {
                query += "&departure_time=" + request.getAsJsonObject("drivingOptions").get("departureTime").getAsLong() / 1000;
            }
            JsonObject result = JsonParser.parseString(get("https://maps.googleapis.com/maps/api/directions/json?"
                    + query.replace("&waypoints=&", "&").replace("&avoid=&", "&"))).getAsJsonObject();
            if (!"OK".equals(result.get("status").getAsString()) || result.getAsJsonArray("routes").size() == 0) {
                return "{\"status\":\"failed\"}";
            }
            return convert(result.getAsJsonArray("routes").get(0).getAsJsonObject(), stops, vias, imperial).toString();
        } catch (IOException e) {
            return "{\"status\":\"failed\"}";
        }
    }

    private static String place(JsonObject stop) {
        return stop.has("address") ? stop.get("address").getAsString() : stop.get("lat").getAsString() + "," + stop.get("lng").getAsString();
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * The page's route: one segment per stopover leg (the legs of the server, which splits at vias too, are joined
     * between stopovers), and per step its narrative, maneuver and point, the legs' paths as [lng, lat] pairs.
     */
    private static JsonObject convert(JsonObject route, List<JsonObject> stops, List<Boolean> vias, boolean imperial) {
        JsonObject out = new JsonObject();
        JsonArray segments = new JsonArray();
        JsonArray narrative = new JsonArray();
        JsonArray maneuvers = new JsonArray();
        JsonArray maneuverPts = new JsonArray();
        JsonArray routePts = new JsonArray();
        JsonArray legs = route.getAsJsonArray("legs");
        boolean splitAtVias = legs.size() == stops.size() - 1;
        boolean ferries = false;
        long meters = 0;
        long seconds = 0;
        int stop = 0;
        int leg = 0;
        JsonObject[] points = new JsonObject[stops.size()];
        while (leg < legs.size()) {
            int first = stop;
            long legMeters = 0;
            long legSeconds = 0;
            int steps = 0;
            JsonArray path = new JsonArray();
            do {
                JsonObject l = legs.get(leg++).getAsJsonObject();
                points[stop] = l.getAsJsonObject("start_location");
                stop++;
                points[stop] = l.getAsJsonObject("end_location");
                for (JsonElement element : l.getAsJsonArray("steps")) {
                    JsonObject step = element.getAsJsonObject();
                    String maneuver = step.has("maneuver") ? step.get("maneuver").getAsString() : "";
                    narrative.add(step.get("html_instructions").getAsString() + "\n<DISTANCE>"
                            + step.getAsJsonObject("distance").get("text").getAsString() + "</DISTANCE>");
                    maneuvers.add(maneuver);
                    maneuverPts.add(pair(step.getAsJsonObject("start_location")));
                    ferries |= maneuver.startsWith("ferry");
                    for (double[] p : decode(step.getAsJsonObject("polyline").get("points").getAsString())) {
                        JsonArray pt = new JsonArray();
                        pt.add(p[1]);
                        pt.add(p[0]);
                        path.add(pt);
                    }
                    steps++;
                }
                legMeters += l.getAsJsonObject("distance").get("value").getAsLong();
                legSeconds += l.getAsJsonObject("duration").get("value").getAsLong();
                if (!splitAtVias) {
                    while (vias.get(stop)) {
                        stop++;
                        points[stop] = l.getAsJsonObject("end_location");
                    }
                }
            } while (splitAtVias && vias.get(stop));
            JsonArray segment = new JsonArray();
            segment.add(String.valueOf(first));
            segment.add(String.valueOf(stop));
            segment.add(String.valueOf(steps));
            segment.add(distanceText(legMeters, imperial));
            segment.add(durationText(legSeconds));
            segments.add(segment);
            routePts.add(path);
            meters += legMeters;
            seconds += legSeconds;
        }
        JsonArray locObjs = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            JsonObject loc = new JsonObject();
            String address = stops.get(i).has("address") ? stops.get(i).get("address").getAsString()
                    : i == 0 ? legs.get(0).getAsJsonObject().get("start_address").getAsString()
                    : i == stops.size() - 1 ? legs.get(legs.size() - 1).getAsJsonObject().get("end_address").getAsString() : "";
            loc.addProperty("name", address);
            loc.addProperty("singleLineAddress", address);
            loc.addProperty("rLat", points[i].get("lat").getAsString());
            loc.addProperty("rLong", points[i].get("lng").getAsString());
            loc.addProperty("via", String.valueOf(vias.get(i)));
            locObjs.add(loc);
        }
        boolean tolls = false;
        for (JsonElement warning : route.getAsJsonArray("warnings")) {
            tolls |= warning.getAsString().toLowerCase(Locale.ROOT).contains("toll");
        }
        out.addProperty("status", "OK");
        out.addProperty("summary", route.get("summary").getAsString());
        out.addProperty("copyrights", route.get("copyrights").getAsString());
        out.add("warnings", route.getAsJsonArray("warnings"));
        out.addProperty("hasTolls", String.valueOf(tolls));
        out.addProperty("hasFerries", String.valueOf(ferries));
        out.add("segments", segments);
        out.add("locObjs", locObjs);
        out.add("narrative", narrative);
        out.add("maneuvers", maneuvers);
        out.add("maneuverPts", maneuverPts);
        out.add("routePts", routePts);
        out.addProperty("distance", distanceText(meters, imperial));
        out.addProperty("time", durationText(seconds));
        return out;
    }

    private static JsonArray pair(JsonObject latLng) {
        JsonArray pair = new JsonArray();
        pair.add(latLng.get("lng").getAsDouble());
        pair.add(latLng.get("lat").getAsDouble());
        return pair;
    }

    static String durationText(long seconds) {
        long minutes = Math.round(seconds / 60.0);
        long hours = minutes / 60;
        minutes = minutes % 60;
        String text = minutes + (minutes == 1 ? " Minute" : " Minutes");
        return hours == 0 ? text : hours + (hours == 1 ? " Hour " : " Hours ") + text;
    }

    static String distanceText(long meters, boolean imperial) {
        return imperial ? String.format(Locale.US, "%.1f Miles", meters / 1609.344)
                : String.format(Locale.US, "%.1f Kilometers", meters / 1000.0);
    }

    /** Google's encoded polyline as [lat, lng] points. */
    private static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<double[]>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    // ---- the drive trips and travel guides components

    private static final String DRIVE_TRIPS = "http://gis.example/components/drivetrips_versioned/v20180313/";
    private static final String TRAVEL_GUIDES = "http://gis.travelclub.example/components/travelguides_versioned/v20161101/";

    /** The drive trips page opens a trip: its overview page, then the trip (Android.dt_pageChanged, dt_driveTripShown). */
    public static void openDriveTrip(WebView page, String driveTripId) throws IOException {
        JsonObject trip = JsonParser.parseString(get(DRIVE_TRIPS + "api/trip?id=" + encode(driveTripId))).getAsJsonObject();
        // These calls, like those of tapDriveTripPoi, driveTripDirections and openTravelGuide, run
        // on the caller's own thread. A WebView's bridge calls interface methods on a background
        // thread of its own.
        Object android = shadowOf(page).getJavascriptInterface("Android");
        call(android, "dt_driveTripModuleLoaded");
        call(android, "dt_pageChanged", "{\"header\":" + trip.get("title") + ",\"page\":\"DRIVETRIPOVERVIEW\",\"pageAnchor\":\"\"}");
        call(android, "dt_driveTripShown", trip.toString());
    }

    /** A leg's page, then a tap on one of its points of interest (Android.dt_legShown, dt_poiClicked). */
    public static void tapDriveTripPoi(WebView page, int leg, String type, String id) {
        Object android = shadowOf(page).getJavascriptInterface("Android");
        call(android, "dt_legShown", String.valueOf(leg));
        call(android, "dt_poiClicked", type, id);
    }

    /** The Directions link of a leg, or of the whole trip for null (Android.dt_convertToDirections). */
    public static void driveTripDirections(WebView page, Integer leg) {
        call(shadowOf(page).getJavascriptInterface("Android"), "dt_convertToDirections", leg == null ? "undefined" : String.valueOf(leg));
    }

    /** The travel guides page opens a guide: its page (Android.tg_pageChanged), then a tab (tg_tabShown). */
    public static void openTravelGuide(WebView page, String guideId, String tab) throws IOException {
        Object android = shadowOf(page).getJavascriptInterface("Android");
        call(android, "tg_pageChanged", get(TRAVEL_GUIDES + "api/page?guide=" + encode(guideId)));
        call(android, "tg_tabShown", get(TRAVEL_GUIDES + "api/tab?guide=" + encode(guideId) + "&tab=" + encode(tab)));
    }

    /** Calls the interface's method (public methods of a private class) with these strings. */
    static void call(Object target, String name, String... args) {
        try {
            // Any method declared by the target's own class with this name and argument count is
            // invoked, annotated with @JavascriptInterface or not, and methods inherited from a
            // superclass are not found. For apps targeting API 17 or later, a WebView exposes only
            // public methods carrying that annotation.
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    method.invoke(target, (Object[]) args);
                    return;
                }
            }
            throw new AssertionError("no " + name + " on " + target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
