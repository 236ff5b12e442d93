/*
 * Stand-in for Google Play services (location): the fused location provider.
 * The real one runs in Play services on the device, which cannot be had here; this one hands on to the platform
 * LocationManager of the client's context (under Robolectric its shadow is the device): getLastLocation gives the
 * newest last known location of the GPS and network providers, requestLocationUpdates delivers that manager's
 * updates from both providers to the listener (on the calling thread's looper, as many as the request asks for),
 * and removeLocationUpdates stops them.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class FusedLocationProviderApi {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = manager(client);
		Location best = null;
		for (String provider : PROVIDERS) {
			if (!manager.getAllProviders().contains(provider)) {
				continue;
			}
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime()
					|| (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy()))) {
				best = location;
			}
		}
		return best;
	}

	public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
			final LocationListener listener) {
		removeLocationUpdates(client, listener);
		final LocationManager manager = manager(client);
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			private int delivered;

			@Override
			public void onLocationChanged(Location location) {
				if (delivered >= request.getNumUpdates()) {
					return;
				}
				delivered++;
				if (delivered >= request.getNumUpdates()) {
					removeLocationUpdates(client, listener);
				}
				listener.onLocationChanged(location);
			}
		};
		synchronized (listeners) {
			listeners.put(listener, platformListener);
		}
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		for (String provider : PROVIDERS) {
			if (manager.getAllProviders().contains(provider)) {
				// Only the interval reaches the platform; the request's priority and fastest
				// interval are dropped here, while Play services uses both.
				manager.requestLocationUpdates(provider, request.getInterval(), 0f, platformListener, looper);
			}
		}
		return done();
	}

	public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener platformListener;
		synchronized (listeners) {
			platformListener = listeners.remove(listener);
		}
		if (platformListener != null) {
			manager(client).removeUpdates(platformListener);
		}
		return done();
	}

	private static PendingResult<Status> done() {
		return new PendingResult<Status>(new Callable<Status>() {
			@Override
			public Status call() {
				return new Status(CommonStatusCodes.SUCCESS);
			}
		}) {
			@Override
			protected Status createFailedResult(Status status) {
				return status;
			}
		};
	}
}
