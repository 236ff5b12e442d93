/*
 * Stand-in for Google Play services (common.api): the client through which the app reaches Play services APIs.
 * The real Play services run as a service on the device, which cannot be had here; the stand-in always connects:
 * connect() posts onConnected to the ConnectionCallbacks on the main looper, and a client built with
 * enableAutoManage connects when its activity starts and disconnects when it stops, as the real one does.
 */
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context;
		connectionCallbacks.addAll(builder.connectionCallbacks);
		failedListeners.addAll(builder.failedListeners);
	}

	/** The context the client was built with (the stand-in's APIs reach the platform through it). */
	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return; // disconnected meanwhile
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** A listener already registered is not added twice. */
	public void registerConnectionCallbacks(final ConnectionCallbacks callbacks) {
		if (!connectionCallbacks.contains(callbacks)) {
			connectionCallbacks.add(callbacks);
		}
		if (connected) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (connected) {
						callbacks.onConnected(null);
					}
				}
			});
		}
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
		connectionCallbacks.remove(callbacks);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		if (!failedListeners.contains(listener)) {
			failedListeners.add(listener);
		}
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		failedListeners.remove(listener);
	}

	public interface ConnectionCallbacks {

		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private FragmentActivity autoManageActivity;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API is ignored here, while Play services builds a client for each API added.
		 */
		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * clientId is ignored here; Play services throws on a second auto-managed client with the
		 * same id in one activity.
		 */
		public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
			this.autoManageActivity = activity;
			if (listener != null) {
				failedListeners.add(listener);
			}
			return this;
		}

		public GoogleApiClient build() {
			final GoogleApiClient client = new GoogleApiClient(this);
			if (autoManageActivity != null) {
				autoManageActivity.getLifecycle().addObserver(new GenericLifecycleObserver() {
					@Override
					public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
						if (event == Lifecycle.Event.ON_START) {
							client.connect();
						} else if (event == Lifecycle.Event.ON_STOP) {
							client.disconnect();
						}
					}
				});
			}
			return client;
		}
	}
}
