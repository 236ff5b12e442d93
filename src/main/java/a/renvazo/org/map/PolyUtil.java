package a.renvazo.org.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** The route line of a directions answer: hands on to the Google Maps Android utility library (android-maps-utils). */
public class PolyUtil {

	/** The points of a line in Google's encoded polyline format. */
	public static List<LatLng> decode(String encodedPath) {
		// An empty path gives an empty list; the points come in path order.
		return com.google.maps.android.PolyUtil.decode(encodedPath);
	}
}
