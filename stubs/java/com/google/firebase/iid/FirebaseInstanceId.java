/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google Play services and
 * Google's servers. No network: getToken() makes one random token per install the first time it is asked and keeps it
 * in the app's SharedPreferences ("standin.firebase.iid"); deleteInstanceId() drops it, so the next getToken() makes a
 * new one. The application is the one Android (or Robolectric) is running.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFS = "standin.firebase.iid";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId instance;

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The token of this install, made on the first call. */
	public synchronized String getToken() {
		// Never null here; the real getToken() returns null until a token has been fetched.
		SharedPreferences prefs = prefs();
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	/** Forgets the token of this install; the next getToken() makes a new one. */
	public synchronized void deleteInstanceId() throws IOException {
		prefs().edit().remove(KEY_TOKEN).commit();
	}
}
