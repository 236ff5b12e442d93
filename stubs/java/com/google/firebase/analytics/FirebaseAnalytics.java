/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics; it needs Google Play services and Google's
 * servers). Nothing is sent anywhere: user properties and events are written to the Android log under the tag
 * "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";

	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "user property " + name + "=" + value);
	}

	/**
	 * Logs any event as given; real Analytics rejects invalid names.
	 */
	public void logEvent(String name, Bundle params) {
		StringBuilder line = new StringBuilder("event ").append(name);
		if (params != null) {
			for (String key : params.keySet()) {
				line.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, line.toString());
	}
}
