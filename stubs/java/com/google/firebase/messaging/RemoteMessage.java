/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging): the data of a push,
 * taken from the extras of the intent that delivers it (FirebaseMessagingService).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data = new HashMap<String, String>();

	public RemoteMessage(Bundle bundle) {
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value != null) {
					// Keeps every extra; the real RemoteMessage leaves out reserved keys.
					data.put(key, value.toString());
				}
			}
		}
	}

	public Map<String, String> getData() {
		return data;
	}
}
