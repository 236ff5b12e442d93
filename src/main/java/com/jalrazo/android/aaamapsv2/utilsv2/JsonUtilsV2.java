/*
 * Converts between LatLong or AddressLocationV2 values and org.json objects using "lat"/"lng"
 * keys, and reads a stream into a string. The converters catch every exception, log it under TAG
 * and return whatever they built so far instead of throwing.
 */
package com.jalrazo.android.aaamapsv2.utilsv2;

import android.util.Log;

import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtilsV2 {
	private static final String TAG = JsonUtilsV2.class.getSimpleName();

	/**
	 * Decodes the stream as UTF-8 text, one char at a time. The stream is not closed.
	 */
	public static String readAll(InputStream stream) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (stream == null) {
			throw new IllegalArgumentException(JsonUtilsV2.class.getName() + ".readAll() was passed a null stream!");
		}
		else {
			int c;
			// Each read returns one decoded char, or -1 at end of stream, which ends the loop.
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			while ((c = reader.read()) >= 0)
				sb.append((char) c);
		}

		return sb.toString();

	}

	public static JSONObject latLongToJson(LatLong latLong) {
		JSONObject tmp = new JSONObject();
		try {

			tmp.put("lat", latLong.latitude);
			tmp.put("lng", latLong.longitude);

		}
		catch (Exception e) {

			Log.e(TAG, "exception: " + e.toString());
		}
		return tmp;
	}

	public static LatLong jsonObjectToLatLong(JSONObject obj) {
		LatLong ll = null;
		try {
			// Returns null if obj is null or either key is missing, since the exception is caught
			// and ll keeps its initial value.
			ll = new LatLong(obj.getDouble("lat"), obj.getDouble("lng"));
		}
		catch (Exception e) {

			Log.e(TAG, "exception: " + e.toString());
		}
		return ll;
	}

	public static JSONArray arrayLatLongToJson(ArrayList<LatLong> array) {
		JSONArray jarr = new JSONArray();
		try {
			// A null list gives an empty array. A null element becomes an empty JSON object,
			// because latLongToJson catches its own error.
			for (int i = 0; i < array.size(); ++i)
				jarr.put(latLongToJson(array.get(i)));
		}
		catch (Exception e) {

			Log.e(TAG, "exception: " + e.toString());
		}
		return jarr;
	}

	public static ArrayList<LatLong> jsonArrayToArrayLatLong(JSONArray jarr) {
		ArrayList<LatLong> array = new ArrayList<LatLong>();
		try {
			// A malformed element adds null, since jsonObjectToLatLong swallows its error. A
			// non-object element makes getJSONObject throw, which ends the loop and keeps only the
			// earlier points.
			for (int i = 0; i < jarr.length(); ++i)
				array.add(jsonObjectToLatLong(jarr.getJSONObject(i)));
		}
		catch (Exception e) {

			Log.e(TAG, "exception: " + e.toString());
		}
		return array;
	}

	public static JSONArray arrayAddressLocationToJson(ArrayList<AddressLocationV2> array) {
		JSONArray arrOut = new JSONArray();
		try {
			for (int i = 0; i < array.size(); ++i)
				arrOut.put(array.get(i).toJson());
		}
		catch (Exception e) {

			Log.e(TAG, "exception: " + e.toString());
		}
		return arrOut;
	}

}
