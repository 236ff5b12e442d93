package a.renvazo.org.map;

import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.model.RouteDTO;
import a.renvazo.model.RouteStepDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.SettingsTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google's map web services for the club's screens: the address of a location (reverse geocoding), the places a text
 * names (geocoding), a driving route between two points and a static map image. Each call runs on its own thread; the
 * answer goes to the listener on the UI thread, framed by onStateChange(0) (started) and onStateChange(1) (answered).
 * A failed call answers null, except a route, which reports onStateChange(2). getMap answers the listener of the
 * latest call.
 */
public class MapTools {

	private static final String BASE_URL = "https://maps.googleapis.com/maps/api/";
	private static final String KEY = "key=YOUR_API_KEY";

	/** The route the directions screens show, with the names of its two ends. */
	public static RouteDTO routeDTO = new RouteDTO();

	private static MapTools instance;

	/**
	 * Tasks are posted to the main looper, so listener calls run on the UI thread whichever thread
	 * started the call.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGoogleMapListener listener;

	public static MapTools getInstance() {
		if (instance == null) {
			instance = new MapTools();
		}
		return instance;
	}

	/**
	 * The address of a location, as each component type mapped to {short name, long name}, for example "locality" to
	 * {"Vancouver", "Vancouver"}; null for no location or when the service fails, empty when nothing is there.
	 */
	public void getAddressWithLocation(Context context, final Location location, final OnGoogleMapListener listener) {
		// Stored so that a later getMap answers this listener.
		this.listener = listener;
		run(listener, new Runnable() {
			public void run() {
				Hashtable<String, String[]> address = null;
				// With no location no request is made, and the listener gets null.
				JSONObject answer = location == null ? null
						: get("geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&" + language());
				if (answer != null) {
					address = new Hashtable<String, String[]>();
					JSONArray results = answer.optJSONArray("results");
					// Only the first result's components are read.
					JSONArray components = results == null || results.length() == 0 ? null
							: results.optJSONObject(0).optJSONArray("address_components");
					for (int i = 0; components != null && i < components.length(); i++) {
						JSONObject component = components.optJSONObject(i);
						JSONArray types = component.optJSONArray("types");
						for (int j = 0; types != null && j < types.length(); j++) {
							// When several components share a type, the first one is kept.
							if (!address.containsKey(types.optString(j))) {
								address.put(types.optString(j), new String[] { component.optString("short_name"), component.optString("long_name") });
							}
						}
					}
				}
				final Hashtable<String, String[]> result = address;
				answer(listener, new Runnable() {
					public void run() {
						listener.onAddress(result);
					}
				});
			}
		});
	}

	/**
	 * The places a text names, each {address, "", latitude, longitude, south-west latitude, south-west longitude,
	 * north-east latitude, north-east longitude} (the corners of its view, "" when it has none); null when the service
	 * fails.
	 */
	public void getAddressWithText(Context context, final String text, final OnGoogleMapListener listener) {
		this.listener = listener;
		run(listener, new Runnable() {
			public void run() {
				Vector<String[]> places = null;
				JSONObject answer = get("geocode/json?address=" + encode(text) + "&" + language());
				if (answer != null) {
					places = new Vector<String[]>();
					JSONArray results = answer.optJSONArray("results");
					for (int i = 0; results != null && i < results.length(); i++) {
						JSONObject geometry = results.optJSONObject(i).optJSONObject("geometry");
						JSONObject location = geometry.optJSONObject("location");
						JSONObject view = geometry.optJSONObject("viewport");
						// Index 1 is always "".
						String[] place = { results.optJSONObject(i).optString("formatted_address"), "", location.optString("lat"),
								location.optString("lng"), "", "", "", "" };
						// Without a viewport the four corners stay "".
						if (view != null) {
							place[4] = view.optJSONObject("southwest").optString("lat");
							place[5] = view.optJSONObject("southwest").optString("lng");
							place[6] = view.optJSONObject("northeast").optString("lat");
							place[7] = view.optJSONObject("northeast").optString("lng");
						}
						places.add(place);
					}
				}
				final Vector<String[]> result = places;
				answer(listener, new Runnable() {
					public void run() {
						listener.onAddress(result);
					}
				});
			}
		});
	}

	/**
	 * The driving route from start to end (latitudes and longitudes as text) with its steps, bounds and totals
	 * (seconds, metres); null when no road joins them, onStateChange(2) when the service fails.
	 */
	public void getRoute(Context context, final String startLat, final String startLng, final String endLat, final String endLng,
			final OnGoogleMapListener listener) {
		this.listener = listener;
		run(listener, new Runnable() {
			public void run() {
				final JSONObject answer = get("directions/json?origin=" + startLat + "," + startLng + "&destination=" + endLat + ","
						+ endLng + "&mode=driving&units=metric&" + language());
				// A failed call reaches the listener only as onStateChange(2), with no onRouteDTO
				// and no onStateChange(1).
				if (answer == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onStateChange(2);
						}
					});
					return;
				}
				// An answer with no routes (ZERO_RESULTS or NOT_FOUND) is handed on as
				// onRouteDTO(null).
				final RouteDTO route = route(answer);
				answer(listener, new Runnable() {
					public void run() {
						listener.onRouteDTO(route);
					}
				});
			}
		});
	}

	private static RouteDTO route(JSONObject answer) {
		JSONArray routes = answer.optJSONArray("routes");
		if (routes == null || routes.length() == 0) {
			return null;
		}
		// Only the first route is read.
		JSONObject route = routes.optJSONObject(0);
		JSONArray legs = route.optJSONArray("legs");
		HashMap<String, String> bounds = new HashMap<String, String>();
		// The north-east corner is stored under the keys "northwestLat" and "northwestLon".
		bounds.put("southwestLat", route.optJSONObject("bounds").optJSONObject("southwest").optString("lat"));
		bounds.put("southwestLon", route.optJSONObject("bounds").optJSONObject("southwest").optString("lng"));
		bounds.put("northwestLat", route.optJSONObject("bounds").optJSONObject("northeast").optString("lat"));
		bounds.put("northwestLon", route.optJSONObject("bounds").optJSONObject("northeast").optString("lng"));
		HashMap<String, String> totals = new HashMap<String, String>();
		List<RouteStepDTO> steps = new ArrayList<RouteStepDTO>();
		// The totals sum every leg: legs of 600 s / 5000 m and 300 s / 2500 m give 900 and 7500.
		long duration = 0;
		long distance = 0;
		for (int i = 0; i < legs.length(); i++) {
			JSONObject leg = legs.optJSONObject(i);
			duration += leg.optJSONObject("duration").optLong("value");
			distance += leg.optJSONObject("distance").optLong("value");
			JSONArray legSteps = leg.optJSONArray("steps");
			for (int j = 0; j < legSteps.length(); j++) {
				JSONObject step = legSteps.optJSONObject(j);
				steps.add(new RouteStepDTO(step.optJSONObject("distance").optString("value"),
						step.optJSONObject("start_location").optString("lat"), step.optJSONObject("start_location").optString("lng"),
						step.optJSONObject("end_location").optString("lat"), step.optJSONObject("end_location").optString("lng"),
						step.optJSONObject("polyline").optString("points"), step.optString("html_instructions")));
			}
		}
		// The start is the first leg's start and the end is the last leg's end.
		totals.put("startLocationLat", legs.optJSONObject(0).optJSONObject("start_location").optString("lat"));
		totals.put("startLocationLon", legs.optJSONObject(0).optJSONObject("start_location").optString("lng"));
		totals.put("endLocationLat", legs.optJSONObject(legs.length() - 1).optJSONObject("end_location").optString("lat"));
		totals.put("endLocationLon", legs.optJSONObject(legs.length() - 1).optJSONObject("end_location").optString("lng"));
		totals.put("totalDuration", String.valueOf(duration));
		totals.put("totalDistance", String.valueOf(distance));
		RouteDTO dto = new RouteDTO(bounds, totals, steps);
		dto.setOverview_polyline(route.optJSONObject("overview_polyline").optString("points"));
		return dto;
	}

	/** A width x height map image around the point, with a marker on it, for onStaticMap(type, image or null). */
	public void getMap(final int type, final double latitude, final double longitude, final int width, final int height) {
		// Read when getMap starts: the listener of the latest address or route call.
		final OnGoogleMapListener listener = this.listener;
		run(listener, new Runnable() {
			public void run() {
				// Zoom is 15, with the marker at the center. A width of 320 and height of 240 give
				// "size=320x240".
				final Bitmap map = Globals.retrieveImageFromServer(BASE_URL + "staticmap?center=" + latitude + "," + longitude
						+ "&zoom=15&size=" + width + "x" + height + "&markers=" + latitude + "," + longitude + "&" + KEY);
				answer(listener, new Runnable() {
					public void run() {
						listener.onStaticMap(type, map);
					}
				});
			}
		});
	}

	/** Runs a call off the UI thread after telling the listener it started. */
	private void run(final OnGoogleMapListener listener, Runnable call) {
		// With a null listener the call still runs, but its answer is dropped (see answer).
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onStateChange(0);
				}
			});
		}
		new Thread(call).start();
	}

	/** Hands the answer to the listener on the UI thread, then tells it the call ended. */
	private void answer(final OnGoogleMapListener listener, final Runnable result) {
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					result.run();
					// onStateChange(1) comes right after the result, in the same UI-thread task.
					listener.onStateChange(1);
				}
			});
		}
	}

	private static String language() {
		// Every call but getMap gets the key through here; getMap adds it itself.
		return "language=" + (SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN ? "en" : "fr") + "&" + KEY;
	}

	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			// This falls back to the raw text; encoding to UTF-8 is not expected to fail.
			return text;
		}
	}

	/** The service's answer, or null when it can't be reached or its status is an error. */
	private static JSONObject get(String call) {
		String body = JSONConnection.request("GET", BASE_URL + call, null, null, null);
		if (body == null) {
			return null;
		}
		try {
			JSONObject answer = new JSONObject(body);
			String status = answer.optString("status");
			// ZERO_RESULTS and NOT_FOUND count as answers with nothing in them, so callers give
			// empty results (a null route). Any other status returns null without a log line.
			return status.equals("OK") || status.equals("ZERO_RESULTS") || status.equals("NOT_FOUND") ? answer : null;
		} catch (JSONException e) {
			Globals.Log("MapTools", call + " failed: " + e);
			return null;
		}
	}
}
