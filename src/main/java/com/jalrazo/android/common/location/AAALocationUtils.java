package com.jalrazo.android.common.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

public class AAALocationUtils {

	private AAALocationUtils() {}

	// Error Codes
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;	// End Errors

	/**
	 * Check that Google Play services is available
	 * 
	 * @return A value that determines whether the device Google play services available
	 */
	public static boolean isGooglePlayServicesAvailable(Activity activity) {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		}
		else {
			// Google Play services was not available for some reason
			showErrorDialog(resultCode, activity);
			return false;
		}
	}

	/**
	 * A method used to show a dialog asking the user to take some action due to the google play services not being available for some reason
	 * 
	 * @param errorCode The code passed in to the method from the result of a call to isGooglePlayServicesAvailable(Activity)
	 * @param context The context in which an error dialog might appear
	 */
	public static void showErrorDialog(int errorCode, final Context context) {

		// Casts to Activity, so a non-Activity context throws before the instanceof check in the
		// cancel listener is reached.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity)context, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		// A null dialog means the error has no dialog to show; the method then returns silently.
		if(errorDialog != null) {
			errorDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if(context instanceof Activity) {
								((Activity)context).finish();	// End Application
								// Cancelling the error dialog finishes the activity and ends the
								// whole process, not only this screen.
								System.exit(0);	// Exit Application
							}
						}
					}
					);
			errorDialog.show();
		}
	}

	/**
	 * A method used to determine if the device has any provider enabled (e.g GPS provider, network provider, etc)
	 * 
	 * @param context The context in which the information is required
	 * @return True if any provider is enabled, false if none of them are enabled
	 */
	public static boolean anyLocationProvidersEnabled(Context context) {

		// Short-circuits, so the network provider is checked only when GPS is off.
		return (isGpsProviderEnabled(context) || isNetworkProviderEnabled(context));

	}

	/**
	 * A method used to determine if the device has location services enabled (i.e If the setting is turned ON)
	 * 
	 * @param context The context in which the information is required
	 * @return True if the gps provider is enabled, false if it isn't enabled
	 */
	public static boolean isGpsProviderEnabled(Context context) {
		return isProviderEnabled(LocationManager.GPS_PROVIDER, context);

	}

	/**
	 * A method used to determine if the device has the network location service enabled (i.e If the setting is turned ON)
	 * 
	 * @param context The context in which the information is required
	 * @return True if the network provider is enabled, false if it isn't enabled
	 */
	public static boolean isNetworkProviderEnabled(Context context) {
		return isProviderEnabled(LocationManager.NETWORK_PROVIDER, context);
	}

	/**
	 * A private method used to validate queries regarding whether a provider is enabled
	 * 
	 * @param provider The provider one is interested in. GPS_Provider, NETWORK_PROVIDER, etc.
	 * @param context The context in which the information is required
	 * @return True if the {@code provider} is enabled, false if it isn't enabled
	 */
	private static boolean isProviderEnabled(String provider, Context context) {
		if(provider == null) {
			return false;
		}
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The provider check reads the device setting only; it says nothing about permission or
		// whether a fix is available.
		return locationManager.isProviderEnabled(provider.toString());
	}
	
	/**
	 * A method used to determine the physical distance between two points on the surface of the earth
	 * 
	 * @param latLngPoint1 The first point on the earth
	 * @param latLngoint2 The second point on the earth
	 * @return The physical distance between the two points, in miles
	 */
	public static double distance(LatLng latLngPoint1, LatLng latLngoint2) {
		
		double lat1 = latLngPoint1.latitude;
		double lat2 = latLngoint2.latitude;
		double lon1 = latLngPoint1.longitude;
		double lon2 = latLngoint2.longitude;
		
		 // The haversine formula works out the great-circle distance in kilometres from this mean
		 // radius.
		 double earthRadius = 6371; //kilometers
		 double dLat = Math.toRadians(lat2-lat1);
		 double dLng = Math.toRadians(lon2-lon1);
		 double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
		            Math.sin(dLng/2) * Math.sin(dLng/2);
		 // c is the central angle in radians; for example, two points one degree of latitude apart
		 // give about 111.2 km.
		 double c = 2 * Math.asin(Math.sqrt(a));
		 // Dividing by 1.60934 turns km into miles, so 111.2 km becomes about 69.1 miles.
		 double dist = (earthRadius * c)/1.60934; // kilometers to miles

		    return dist;
		
	}

}
