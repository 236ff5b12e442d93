package a.renvazo.org.listener;

import a.renvazo.model.RouteDTO;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

/** Receives what MapTools fetches: routes, addresses of a location or of a text, state changes and static maps. */
public interface OnGoogleMapListener {
	void onRouteDTO(RouteDTO route);

	void onAddress(Hashtable<String, String[]> address);

	void onAddress(Vector<String[]> addresses);

	/**
	 * MapTools sends 0 when a call starts, 1 after its answer and 2 when a route call fails.
	 */
	void onStateChange(int state);

	void onStaticMap(int type, Bitmap map);
}
