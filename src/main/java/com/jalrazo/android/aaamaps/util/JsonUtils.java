/*
 * Converts coordinate and address lists to and from org.json structures, and reads a whole stream
 * as UTF-8 text. LatLong values map to objects with "lat" and "lng" keys, and each list converter
 * calls its single-item converter in list order. Converters log exceptions instead of throwing, so
 * a failure yields a partial or empty result rather than an exception.
 */
package com.jalrazo.android.aaamaps.util;

import android.util.Log;

import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Read in an entire input stream and store it in a string.
     */
    public static String readAll(InputStream stream) throws IOException {
        // A null stream is rejected with IllegalArgumentException. The reader is never closed
        // here, so the caller still owns and must close the stream.
        if (stream == null) {
            throw new IllegalArgumentException(JsonUtils.class.getName() + ".readAll() was passed a null stream!");
        }

        StringBuilder builder = new StringBuilder();

        int read_char;
        // The stream is decoded as UTF-8, one char at a time.
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        while ((read_char = reader.read()) >= 0) {
            builder.append((char) read_char);
        }

        return builder.toString();
    }

    /**
     * A null latlng throws inside the try, is logged, and yields an empty object.
     */
    public static JSONObject latLongToJson(LatLong latlng) {
        JSONObject jsonLatlng = new JSONObject();
        try {
            jsonLatlng.put("lat", latlng.latitude);
            jsonLatlng.put("lng", latlng.longitude);
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
        return jsonLatlng;
    }

    /**
     * Returns null when either key is missing or not numeric; org.json getDouble also accepts
     * numeric strings.
     */
    public static LatLong jsonObjectToLatLong(JSONObject jsonObject) {
        LatLong latlng = null;
        try {
            double lat = jsonObject.getDouble("lat");
            double lng = jsonObject.getDouble("lng");
            latlng = new LatLong(lat, lng);
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
        return latlng;
    }

    /**
     * Keeps list order. A null element becomes an empty object through latLongToJson, and a null
     * list is logged and gives an empty array.
     */
    public static JSONArray arrayLatLongToJson(ArrayList<LatLong> a_latlong) {
        JSONArray jsonArray = new JSONArray();
        try {
            for(int i = 0; i < a_latlong.size(); i++) {
                jsonArray.put(latLongToJson(a_latlong.get(i)));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
        return jsonArray;
    }

    /**
     * An element with bad coordinates adds null to the list, while an entry that is not an object
     * ends the loop and returns the points read before it.
     */
    public static ArrayList<LatLong> jsonArrayToArrayLatLong(JSONArray jsonLatlongArray) {
        ArrayList<LatLong> a_latlong = new ArrayList<LatLong>();
        try {
            for (int i = 0; i < jsonLatlongArray.length(); i++) {
                a_latlong.add(jsonObjectToLatLong(jsonLatlongArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }

        return a_latlong;
    }

    /**
     * Each element serializes itself through toJson; the first exception stops the loop and keeps
     * the elements already added.
     */
    public static JSONArray arrayAddressLocationToJson(ArrayList<AddressLocation> a_locations) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < a_locations.size(); i++) {
                jsonArray.put(a_locations.get(i).toJson());
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }

        return jsonArray;
    }

    /**
     * Builds each address with the AddressLocation JSON constructor; the first failure ends the
     * loop and returns the addresses parsed so far.
     */
    public static ArrayList<AddressLocation> jsonArrayToArrayAddressLocation(JSONArray jsonArray) {
        ArrayList<AddressLocation> a_addr = new ArrayList<AddressLocation>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                AddressLocation addr = new AddressLocation(jsonArray.getJSONObject(i));
                a_addr.add(addr);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }

        return a_addr;
    }
}
