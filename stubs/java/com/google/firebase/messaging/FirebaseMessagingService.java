/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging; it needs Google Play
 * services and Google's servers). No push reaches the device here: a message is delivered the way the platform hands
 * it to the app's service, as an intent with the action com.google.firebase.MESSAGING_EVENT whose extras are the
 * message's data; the service passes it to onMessageReceived. A token intent (action
 * com.google.firebase.messaging.NEW_TOKEN, extra "token") goes to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		} else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
			onNewToken(intent.getStringExtra("token"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
