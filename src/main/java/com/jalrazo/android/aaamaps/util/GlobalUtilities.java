/*
 * Static helpers for the map screens: association check, connectivity check, dp-to-pixel scaling,
 * and geographic math over Maps LatLng values. The zoom helpers share maxZoom and maxZoomRadius,
 * which give a base radius at zoom 21 that doubles with each zoom level below it.
 * determineZoomLevelFromRadius maps a radius back to a zoom band. The remaining methods read asset
 * text, test whether a VIEW intent resolves, and replace substrings.
 */
package com.jalrazo.android.aaamaps.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class GlobalUtilities {

	static final double maxZoom = 21.0;
	static final double maxZoomRadius = .3f;


	/**
	 * True only when a context is given and the stored club association equals Globals.CAA,
	 * ignoring case; a null or empty association gives false.
	 */
	public static boolean isAssociationCAA(Context context) {
		if(context != null) {

			String associationName = Club.getInstance(context).getAssociation();

			if(Strings.notEmpty(associationName)) {
				return associationName.toUpperCase().equalsIgnoreCase(Globals.CAA);
			}
		}

		return false;
	}

	/**
	 * Online means an active network exists and reports connected; a network that is only
	 * available does not count.
	 */
	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}


	public static boolean isStringInteger(String stringVal){
		boolean test = false;
		try {
			Integer.parseInt(stringVal);
			test = true;
		} catch (NumberFormatException nfe) {
		}
		return test;
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel; for example, 15dp at density 1.5
	 * gives 22.5 + 0.5 = 23. Returns 0 without a context.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		if(context != null) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}
		return 0;
	}

	/**
	 * Location.distanceBetween puts meters in result[0]. KILOMETERS and MILES scale that value,
	 * while METERS or null returns meters unchanged.
	 */
	public static float getDistanceBetweenPoint(LatLng point1, LatLng point2, DistanceUnits units) {
		float[] result = new float[1];
		Location.distanceBetween(point1.latitude, point1.longitude, point2.latitude, point2.longitude, result);

		if(units == DistanceUnits.KILOMETERS) {
			return result[0] * 0.001f;
		} else if(units == DistanceUnits.MILES) {
			return result[0] * 0.000621371f;
		}

		return result[0];
	}

	public static LatLng getAverageLatLng(List<LatLng> allPoints) {
		float latitude = 0, longitude = 0;

		for(LatLng currentPoint : allPoints) {
			latitude += currentPoint.latitude;
			longitude += currentPoint.longitude;
		}

		return new LatLng(latitude/allPoints.size(), longitude/allPoints.size());
	}

	/**
	 * Bounds just large enough to contain a circle: points offset radius meters north, east, south
	 * and west along the sphere are combined by the builder.
	 */
	public static LatLngBounds getLatLngBounds(LatLng latLng, float radius) {

		return LatLngBounds.builder()
				.include(SphericalUtil.computeOffset(latLng, radius, 0))
				.include(SphericalUtil.computeOffset(latLng, radius, 90))
				.include(SphericalUtil.computeOffset(latLng, radius, 180))
				.include(SphericalUtil.computeOffset(latLng, radius, 270))
				.build();  }

	/**
	 * Sorts the two corners into southwest and northeast whichever order they are passed in, so
	 * the builder always gets the box spanned by the two points.
	 */
	public static LatLngBounds getLatLngBounds(LatLng point1, LatLng point2) {

		double south = 0;
		double north = 0;
		double west = 0;
		double east = 0;

		if (point1.latitude < point2.latitude){
			south = point1.latitude;
			north = point2.latitude;
		} else {
			south = point2.latitude;
			north = point1.latitude;
		}

		if(point1.longitude < point2.longitude){
			west = point1.longitude;
			east = point2.longitude;
		} else {
			west = point2.longitude;
			east = point1.longitude;
		}

		LatLng southwest = new LatLng(south, west);
		LatLng northeast = new LatLng(north, east);

		return LatLngBounds.builder()
				.include(southwest)
				.include(northeast)
				.build();
	}

	/**
	 * Radius doubles per zoom level below 21 from a 0.3 base, then is multiplied by 2, or by 3 at
	 * zoom 13 and above. For example, zoom 13 gives 2^8 * 0.3 * 3, about 230.4.
	 */
	public static float getQueryRadius(double zoom) {
		float multiplier = 2.0f;

		Log.d("MapZoom", "zoom Level:" + zoom);

		if(zoom>=13) {
			multiplier = 3.0f;
		}
		return (float) (Math.pow(2.0d, maxZoom - zoom) * maxZoomRadius) * multiplier;
	}

	/**
	 * Doubling bands, one zoom step per band. For example, radius 5 falls in [4, 8) and gives 13;
	 * below 1 gives 16, and 64 or more gives 9.
	 */
	public static double determineZoomLevelFromRadius(double radius)
	{
		if (radius < 1) {
			return 16.0;
		}

		if (radius < 2) {
			return 15.0;
		}

		if (radius < 4) {
			return 14.0;
		}

		if (radius < 8) {
			return 13.0;
		}

		if (radius < 16) {
			return 12.0;
		}

		if (radius < 32) {
			return 11.0;
		}

		if (radius < 64) {
			return 10.0;
		}

		return 9.0;
	}

	/**
	 * Same doubling as getQueryRadius but scaled by 0.3 instead of 2 or 3; for example, zoom 15
	 * gives 64 * 0.3 * 0.3, about 5.76.
	 */
	public static double getScaledCircleRadius(double zoom) {
		return (Math.pow(2.0d, maxZoom - zoom) * maxZoomRadius) * .3d;
	}

	/**
	 * Concatenates the asset's lines without their line breaks, so multi-line text comes back as a
	 * single line.
	 */
	public static String assetNameToString(Context context, String fileName) throws IOException {
		InputStream in_s = context.getAssets().open(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));
		String text = "";
		String line = "";
		while ((line = reader.readLine()) != null) {
			text += line;
		}

		reader.close();
		return text;
	}

	/**
	 * True when at least one activity can handle ACTION_VIEW for the parsed URI as a
	 * default-category match.
	 */
	public static boolean isIntentSafe(Context context, String filePath){
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean isIntentSafe = activities.size() > 0;
		return isIntentSafe;
	}

	/**
	 * Repeats String.replace until the target no longer occurs, so replacements that form new
	 * occurrences are replaced too. For example, "aaa" with target "aa" and replacement "a"
	 * becomes "aa", then "a".
	 */
	public static String replaceAll(String original, String stringToReplace, String replacementString)
	{
		int iPos = 0;
		String newString = original;
		while (iPos > -1) {
			iPos = newString.indexOf(stringToReplace);
			if (iPos > -1) {
				newString = newString.replace(stringToReplace, replacementString);
			}
		}
		return newString;
	}

}
