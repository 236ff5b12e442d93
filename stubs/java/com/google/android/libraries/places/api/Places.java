/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): the entry point (initialize, createClient).
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here; see
 * PlacesClient for what the stand-in does instead.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

	private static String apiKey;

	private Places() {
	}

	/**
	 * The context is not used here; only the key is kept.
	 */
	public static synchronized void initialize(Context context, String apiKey) {
		if (apiKey == null || apiKey.length() == 0) {
			throw new IllegalArgumentException("API Key must not be null or empty.");
		}
		Places.apiKey = apiKey;
	}

	public static synchronized PlacesClient createClient(Context context) {
		if (apiKey == null) {
			throw new IllegalStateException("Places must be initialized first.");
		}
		return new PlacesClient(apiKey);
	}
}
