package com.jalrazo.android.common.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.jalrazo.android.common.R;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A utility class to help manage Google Location services. It uses the Google play services API and queues location listeners until the client is connected
 */
public class AAALocationManager {

	/**
	 * Only the permission log line uses this tag; every other log line uses LOG_TAG.
	 */
	String TAG = AAALocationManager.class.getSimpleName();
	final private int PERMISSIONS_LOCATION_SERVICES = 1;

	private static String LOG_TAG = AAALocationManager.class.getName();
	/**
	 * In milliseconds, so 5000 asks for an update about every 5 seconds; the continuous request
	 * below takes this value.
	 */
	public static final long UPDATE_INTERVAL = 5000; // Defaulting update interval to 5 seconds
	/**
	 * In milliseconds; updates may arrive as often as once a second when other apps ask for
	 * location.
	 */
	private static final long FASTEST_INTERVAL = 1000; // Defaulting fastest interval to 1 second

	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

	/**
	 * Must be an Activity if a connection error is to be resolved, because the failure listener
	 * and error dialog cast it to one.
	 */
	private Context context;					// Context used for the client, dialogs and error resolution

	private GoogleApiClient googleApiClient;	// A Google Api client to query location

	private List<AAALocationListener> registeredLocationListeners;	// Maintain a list of all the registered location listeners
	/**
	 * Listeners asked for before the client connected wait here; onConnected moves them to the
	 * registered list in arrival order.
	 */
	private Queue<AAALocationListener> unregisteredLocationListeners; // Maintain a list of all locations  who are waiting on the client (googleApiClient) to be connected before they register their location listeners

	private LocationRequest continuousLocationRequest; // An instance of continuous location request (i.e location updates continue to be called until the listener is unregistered)
	private LocationRequest singleLocationRequest; // An instance of a single location request (i.e. a listener will only receive one call location)

	private GoogleApiClient.ConnectionCallbacks connectionCallbacks; // Listens for connection events to the API client
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener; // Listens for connection failure events to the API client


	private MaterialDialog locationSettingsDialog; // The AAA Dialog that allows the user to switch on the location settings on their device

	/**
	 * Private constructor that allows a location manager to be built from a builder class
	 * 
	 * @param context A context instance
	 * @param connectionCallbacks An instance of the connection callback listener
	 * @param connectionFailedListener An instance of the connection failed listener
	 */
	private AAALocationManager(final Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context;

		// Setup if it was set
		if(connectionCallbacks != null) {
			this.connectionCallbacks = new ConnectionCallbacks(connectionCallbacks);
		}
		else {
			// With no callbacks supplied, the inner ConnectionCallbacks alone handles onConnected.
			this.connectionCallbacks = new ConnectionCallbacks();
		}

		// Setup if it was set
		if(connectionFailedListener != null) {
			this.connectionFailedListener = connectionFailedListener;
		}
		else {
			this.connectionFailedListener = new OnConnectionFailedListener();
		}

		// Setup Client
		googleApiClient = new GoogleApiClient.Builder(this.context)
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this.connectionCallbacks)
		.addOnConnectionFailedListener(this.connectionFailedListener)
		.build();

		registeredLocationListeners = new ArrayList<AAALocationListener>();
		unregisteredLocationListeners = new LinkedList<AAALocationListener>();

		// Setup Continuous Location Requests
		continuousLocationRequest = LocationRequest.create();
		continuousLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		continuousLocationRequest.setInterval(UPDATE_INTERVAL);
		continuousLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Set up a Single time Location request
		singleLocationRequest = LocationRequest.create();
		// One update only; getLocation gives this shared request to the listener, in place of
		// any request it holds.
		singleLocationRequest.setNumUpdates(1);
		singleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// A dialog showing that location is disabled
		locationSettingsDialog = new MaterialDialog.Builder(this.context)
		.title(R.string.location_services)
		.content(R.string.location_services_message)
		.positiveText(R.string.enable)
		.negativeText(R.string.cancel)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings; nothing here reacts when the user returns,
				// so listeners start only on the next get call.
				AAALocationManager.this.context.startActivity(intent);
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				dialog.dismiss();
			}
		})
		.build();		
	}

	/**
	 * Convenience method. Represents a one time location update request. If a location exists in a client cache, it is returned immediately
	 * 
	 * @param singleTimeListener An instance of a single time location listener
	 */
	public void getLocation(AAALocationListener singleTimeListener) {
		// The listener takes the shared single request; a request of the caller's is replaced on
		// the listener, not changed, so it can still be used for continuous updates.
		Log.v(LOG_TAG, "Get single location called"); // Log

		// Defaulting to a single time location request
		singleTimeListener.setLocationRequest(singleLocationRequest);

		// Checking if the location settings are turned off. If they are, show user the dialog to turn them on.
		// TODO Show user another dialog (if they haven't turned this dialog off already) that explains how this functionality allows the app to work
		if(AAALocationUtils.anyLocationProvidersEnabled(context) == true) {

			// Listeners queued while unconnected are started in onConnected, where each is
			// registered with its own request.
			if(googleApiClient.isConnected()) {

				// Use the Last cached location if possible
				if (PermissionsUtil.hasLocationPermissions(context)) {
					Log.d(TAG, "RunTimePermissions: LocationPermissions is already granted!");
					// A cached fix is handed over at once and the listener is not registered, so
					// no update request is made.
					Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
					if(lastKnownLocation != null) {
						singleTimeListener.onLocationChanged(lastKnownLocation);
					}
					else {
						// The contains check stops duplicates in the list that pause and resume
						// walk over.
						if(registeredLocationListeners.contains(singleTimeListener) == false) {
							registeredLocationListeners.add(singleTimeListener);
						}
						// Without location permission nothing in this branch runs and the listener
						// gets no callback.
						LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, singleLocationRequest, singleTimeListener);
					}
				}

			}
			else {
				// Queue up location listener to be turned on later
				unregisteredLocationListeners.add(singleTimeListener);
			}
		}
		else {
			// Nothing is queued when all providers are off, so the caller must call again after
			// the user enables location.
			showLocationSettingsDialog();

		}
	}

	public Location getLastKnownLocation(){
		return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
	}

	/**
	 * A private method used to show the location settings dialog
	 */
	private void showLocationSettingsDialog() {
		// Guards against stacking a second copy of the dialog on repeated calls.
		if(locationSettingsDialog.isShowing() == false) {
			locationSettingsDialog.show();
		}
	}

	/**
	 * A private method used to hide the location settings dialog
	 */
	private void dissmissLocationSettingsDialog() {
		locationSettingsDialog.dismiss();
	}

	/**
	 * Convenience method. Represents a continuous location update request
	 * 
	 * @param continuousLocationListener An instance of a location listener
	 */
	public void getContinuousLocation(AAALocationListener continuousLocationListener) {
		Log.v(LOG_TAG, "Get Continuous location called"); // Log

		// Defaulting to the continuous location update settings if none were provided, or the
		// listener holds the single request from an earlier getLocation
		if(continuousLocationListener.getLocationRequest() == null || continuousLocationListener.getLocationRequest() == singleLocationRequest) {
			continuousLocationListener.setLocationRequest(continuousLocationRequest);
		}
		
		// Checking if the location settings are turned off. If they are, show user the dialog to turn them on.
		// TODO Show user another dialog (if they haven't turned this dialog off already) that explains how this functionality allows the app to work
		if(AAALocationUtils.anyLocationProvidersEnabled(context) == true) {

			if(googleApiClient.isConnected()) {
				// The listener is added even without permission, so a later resume can register it
				// once permission is granted.
				if(registeredLocationListeners.contains(continuousLocationListener) == false) {
					registeredLocationListeners.add(continuousLocationListener);
				}
				if (PermissionsUtil.hasLocationPermissions(context)) {
					// Registers with the shared continuous request, not the listener's own; resume
					// uses the listener's own request.
					LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, continuousLocationRequest, continuousLocationListener);
				}
			}
			else {
				// Queue up location listener to be turned on later
				unregisteredLocationListeners.add(continuousLocationListener);
			}
		}
		else {
			showLocationSettingsDialog();
		}
	}

	/**
	 * Allows a client to be disconnected from listening to location updates.
	 */
	public void disconnect() {
		Log.i(LOG_TAG, "Calling disconnect"); // Log

		// Dismiss the dialog and unregister the location listeners
		pause();

		// Unregister connection callback listeners & disconnect the google api client
		if(googleApiClient.isConnected()) {
			googleApiClient.unregisterConnectionCallbacks(this.connectionCallbacks);
			googleApiClient.unregisterConnectionFailedListener(this.connectionFailedListener);
			// pause has already removed these updates, so this second removal finds nothing left.
			unRegisterLocationListeners();
			googleApiClient.disconnect();		
		}

		// Empty out the the list of locations listeners
		registeredLocationListeners.clear();
		// Clearing both lists means a later connect starts with no listeners; callers must ask for
		// location again.
		unregisteredLocationListeners.clear();
	}

	/**
	 * A method used to remove location updates for all registered Location Listeners from the client (googleApiClient).
	 * The listeners stay in registeredLocationListeners so they can be registered again on resume
	 */
	private void unRegisterLocationListeners() {

		Log.i(LOG_TAG, "Calling unRegisterLocationListeners"); // Log

		if(googleApiClient.isConnected()) {

			// Remove ALL of the listeners from the client
			for(LocationListener locationListener : registeredLocationListeners) {
				// Listeners stay in the list, so resume can register them again with their own
				// requests.
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
			}
		}
		else {
			Log.d(LOG_TAG, "Cannot unregister location listeners if the client is not connected");
		}
	}

	/**
	 * A method used to dismiss the location settings dialog and pause any location updates
	 */
	public void pause() {
		Log.i(LOG_TAG, "Calling pause"); // Log

		// Dismissed on every pause, so the dialog never outlives the screen's foreground state.
		dissmissLocationSettingsDialog();
		unRegisterLocationListeners();		
	}

	/**
	 * A method used to register connection callback listeners, connect the client and reconnect any disconnected location listeners that were registered to the client
	 */
	public void connect(){
		Log.i(LOG_TAG, "Calling connect"); // Log
		// Register connection callback listeners & connect the google api client
		googleApiClient.registerConnectionCallbacks(connectionCallbacks);
		googleApiClient.registerConnectionFailedListener(connectionFailedListener);

		// Only connects when not already connected; onConnected fires later, not during this call.
		if(googleApiClient.isConnected() == false) {
			googleApiClient.connect();	// This will trigger the callbacks					
		}

		// Re-registered any disconnected location listeners to the google api client
		resume();
	}

	/**
	 * Allows location listeners that were unregistered on pause to be resumed
	 */
	public void resume(){
		Log.i(LOG_TAG, "Calling connect"); // Log
		// Reregister the location listeners with the client
		registerLocationListeners();
	}

	/**
	 * A method used to request location updates with the client (googleApiClient) for every listener in registeredLocationListeners,
	 * using each listener's own location request
	 */
	private void registerLocationListeners() {
		Log.i(LOG_TAG, "Calling reRegisterLocationListeners"); // Log
		if(googleApiClient.isConnected()) {
			// Register all the listeners with the client
			for(AAALocationListener locationListener : registeredLocationListeners) {
				if (PermissionsUtil.hasLocationPermissions(context)) {
					// Each listener's own request is used, so single listeners registered here get
					// one update and continuous ones keep their interval.
					LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationListener.getLocationRequest(), locationListener);
				}
			}
		}
		else {
			Log.d(LOG_TAG, "Cannot register location listeners if the client is not connected");
		}
	}

	/**
	 * This private class listens for connection failure callbacks. These callbacks usually indicate that Google Play services is either not installed, or out of date.
	 */
	private class OnConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

		/**
		 *
		 * @param result If the error has a resolution, starts a Google Play services activity that can resolve error.
		 */
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (result.hasResolution()) {
				try {
					// Start an Activity that tries to resolve the error
					result.startResolutionForResult((Activity) context, AAALocationUtils.CONNECTION_FAILURE_RESOLUTION_REQUEST);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			else {
				// Show a dialog using GooglePlayServicesUtil.getErrorDialog
				AAALocationUtils.showErrorDialog(result.getErrorCode(), context);
			}
			Log.d(LOG_TAG, "Google Location API failed to connect with error code:" + result.getErrorCode()); // Logging
		}
	}

	/**
	 * This private class listens for connection callbacks from GooglePlayServices client.
	 * These callbacks indicate when Google Play services is connected to the client or when the connection is suspended.
	 */
	private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

		private GoogleApiClient.ConnectionCallbacks cascadingCallbacks; // Optional callbacks supplied through the builder

		ConnectionCallbacks() {
			this(null);
		}

		ConnectionCallbacks(GoogleApiClient.ConnectionCallbacks cascadingCallbacks) {
			this.cascadingCallbacks = cascadingCallbacks;
		}

		/**
		 *  onConnected is called when the client (googleApiClient) is connected.
		 *  It moves the queued listeners to the registered list and registers all of them with the client
		 */
		@Override
		public void onConnected(Bundle bundle) {
			Log.i(LOG_TAG, "Connected to the Google Location Api"); // Answers from google play services API

			// Size is read once so only listeners queued before this point are drained.
			int unregisteredLocationListenersSize = unregisteredLocationListeners.size();
			for(int i = 0; i < unregisteredLocationListenersSize; i++) {
				AAALocationListener locationListener = (AAALocationListener)unregisteredLocationListeners.remove();
				if(registeredLocationListeners.contains(locationListener) == false) {
					// Duplicates are skipped, since a listener queued twice would otherwise be
					// registered twice.
					registeredLocationListeners.add(locationListener);
				}
			}

			// Register all the listeners in registeredLocationListeners with the client
			registerLocationListeners();

			if(cascadingCallbacks != null) {
				cascadingCallbacks.onConnected(bundle);
			}
		}

		/**
		 * Invoked when the connection to Google Play services is lost. The callback parameter cause can be one of the following constants:
		 *		CAUSE_SERVICE_DISCONNECTED: The Google Play services has been disconnected
		 *		CAUSE_NETWORK_LOST: The Network has been lost.
		 *
		 * @param cause One of the following values: CAUSE_SERVICE_DISCONNECTED, CAUSE_NETWORK_LOST.
		 */
		@Override
		public void onConnectionSuspended(int cause) {
			// Logs and passes the event on; listeners are registered again by onConnected when the client reconnects.
			if(cascadingCallbacks != null) {
				cascadingCallbacks.onConnectionSuspended(cause);
			}
			switch (cause) {

			case ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:	// Location Service Disconnection
				Log.d(LOG_TAG, "Google Location API was suspended due to Location Service Disconnection"); // Answers from google play services API
				break;
			case ConnectionCallbacks.CAUSE_NETWORK_LOST:	// Network Loss
				Log.d(LOG_TAG, "Google Location API was suspended due to Network Loss"); // Answers from google play services API
				break;
			}			
		}
	}

	/**
	 * This class is used to build an instance of AAALocationManager. AAALocationManager cannot be instantiated without a context.
	 * The listeners are optional; defaults are used when they are not set.
	 * Sample usage:
	 * 	new AAALocationManager
	 * 		.Builder(context)
	 * 		.addConnectionCallBacks(connectionCallbacks)
	 * 		.addOnConnectionFailedListener(connectionFailedListener)
	 * 		.build()
	 */
	public static class Builder {
		private Context context;	// A mandatory context
		private GoogleApiClient.ConnectionCallbacks connectionCallbacks; // The optional (loosely-coupled) connection callbacks
		private GoogleApiClient.OnConnectionFailedListener connectionFailedListener; // The optional(loosely-coupled) connection failure listener

		/**
		 * A constructor that forces you to include a context when building this object
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Optional listener for connection events of the client
		 * 
		 * @param connectionCallbacks An instance of the connectionCallbacks interface. This is an optional cascading listener.
		 * @return A reference to the builder for chaining your calls
		 */
		public Builder addConnectionCallBacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
			this.connectionCallbacks = connectionCallbacks;
			return this;
		}

		/**
		 * Optional listener for connection failures of the client
		 * 
		 * @param connectionFailedListener An instance of the OnConnectionFailedListener interface
		 * 
		 * @return A reference to the builder for chaining your calls
		 */
		public Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
			this.connectionFailedListener = connectionFailedListener;
			return this;
		}

		/**
		 * @return A new AAALocationManager instance
		 */
		public AAALocationManager build() {
			if(context == null) {
				// The only required argument is checked here; null callbacks are allowed and
				// replaced with defaults.
				throw new IllegalArgumentException("Context cannot be null");
			}
			AAALocationManager locationManager = new AAALocationManager(context, connectionCallbacks, connectionFailedListener);
			return locationManager;
		}
	}
}
