/*
 * Stand-in for Google Play services / the Places SDK: the one way both Places stand-ins (the old
 * com.google.android.gms.location.places API and this SDK) reach Google's place data. The real SDKs talk to
 * Google's servers through Play services on the device, which cannot be had here; the stand-ins ask the Google
 * Places Web Service instead (autocomplete/json and details/json at maps.googleapis.com, which stubs/hosts points
 * at the stand-in server) with HttpURLConnection, and return its JSON answer.
 */
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class PlacesWebService {

	private static final String BASE = "https://maps.googleapis.com/maps/api/place/";
	private static final double EARTH_RADIUS = 6371008.8;

	private PlacesWebService() {
	}

	/**
	 * GET autocomplete/json: input, biased to the circle around the bounds (when given), limited to a country (when
	 * given). The answer holds "status" and "predictions".
	 */
	public static JSONObject autocomplete(String key, String input, LatLngBounds bias, String country)
			throws IOException {
		StringBuilder query = new StringBuilder("autocomplete/json?input=").append(encode(input));
		if (bias != null) {
			LatLng center = bias.getCenter();
			double radius = Math.max(distance(center, bias.southwest), distance(center, bias.northeast));
			query.append("&location=").append(center.latitude).append(',').append(center.longitude)
					.append("&radius=").append(Math.round(radius));
		}
		if (country != null && country.length() > 0) {
			query.append("&components=").append(encode("country:" + country));
		}
		return get(query.append("&key=").append(encode(key)).toString());
	}

	/** GET details/json of one place. The answer holds "status" and "result". */
	public static JSONObject details(String key, String placeId) throws IOException {
		return get("details/json?place_id=" + encode(placeId) + "&key=" + encode(key));
	}

	/** Whether the status of an answer means it holds results, possibly none. */
	public static boolean isOk(JSONObject answer) {
		String status = answer.optString("status");
		return "OK".equals(status) || "ZERO_RESULTS".equals(status);
	}

	/** The place's point from a details result. */
	public static LatLng latLng(JSONObject result) {
		JSONObject location = result.optJSONObject("geometry").optJSONObject("location");
		return new LatLng(location.optDouble("lat"), location.optDouble("lng"));
	}

	/** The API key the app declares in its manifest (com.google.android.geo.API_KEY), else its google_maps_key. */
	public static String keyOf(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("com.google.android.geo.API_KEY") != null) {
				return info.metaData.getString("com.google.android.geo.API_KEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// fall through to the string resource
		}
		int id = context.getResources().getIdentifier("google_maps_key", "string", context.getPackageName());
		return id != 0 ? context.getString(id) : "";
	}

	private static JSONObject get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + BASE + path);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} catch (JSONException e) {
			throw new IOException("not JSON from " + BASE + path, e);
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
