/*
 * Stand-in for Google Play services (common): checks that Play services are on the device.
 * The real Play services run as a service on the device, which cannot be had here; the stand-in is always there
 * (SUCCESS), so there is never an error dialog to show.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No dialog: the stand-in never has an error a user could resolve. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
