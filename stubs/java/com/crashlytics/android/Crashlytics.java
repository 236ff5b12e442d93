/*
 * Stand-in for Crashlytics (Fabric's crash reporter; its service is gone and no artifact is served). Nothing is
 * sent anywhere: the calls the app makes are written to the Android log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "non-fatal", throwable);
	}

	public static void setString(String key, String value) {
		Log.i(TAG, "key " + key + "=" + value);
	}

	public static void setUserIdentifier(String identifier) {
		Log.i(TAG, "user id " + identifier);
	}

	public static void setUserName(String name) {
		Log.i(TAG, "user name " + name);
	}

	public static void setUserEmail(String email) {
		Log.i(TAG, "user email " + email);
	}
}
