package a.renvazo.org.tools;

import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnLocationListener;
import a.renvazo.org.ui.MessageDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * The device's location: updates from the GPS and network providers go into locationLastKnow and to the
 * listener given to start(), until stop().
 */
public class GPSTools implements LocationListener {

	/** The latest fix any screen has received; null when none is known. */
	public static Location locationLastKnow;

	private static GPSTools instance;

	private final LocationManager manager;
	private OnLocationListener listener;
	private boolean started;

	private GPSTools(Context context) {
		// Keeps the application context, so the singleton holds no screen alive.
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static GPSTools getInstance(Context context) {
		if (instance == null) {
			instance = new GPSTools(context);
		}
		return instance;
	}

	/**
	 * Unlike isGPSEnabledNoDialog, this uses the given context's own service and returns false
	 * when that service is absent.
	 */
	public static boolean checkGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean checkLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/** Starts the updates (a null listener only keeps locationLastKnow current). */
	@SuppressWarnings("MissingPermission")
	public void start(OnLocationListener listener, Context context) {
		// The listener is replaced even when updates already run, so a later screen takes over the
		// callbacks.
		this.listener = listener;
		// Without the permission nothing is registered and started stays false. A later call, once
		// permission is granted, then registers.
		if (started || !checkLocationPermission(context)) {
			return;
		}
		started = true;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.isProviderEnabled(provider)) {
				// Updates come at least 10000 ms or 10 m apart. They arrive on the main thread, so
				// the listener may touch views.
				manager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
			}
		}
	}

	/**
	 * Also drops the listener, so after a restart with a null listener only locationLastKnow is
	 * kept current.
	 */
	public void stop() {
		started = false;
		listener = null;
		manager.removeUpdates(this);
	}

	/** Whether GPS is on; when it is off, the screen (an activity) is told to turn it on. */
	public boolean isGPSEnabled(Context context) {
		boolean enabled = isGPSEnabledNoDialog(context);
		// Only an activity can host the dialog. Any other context just gets false.
		if (!enabled && context instanceof Activity) {
			String[] buttons = { context.getString(R.string.MSG_BTN_DISMISS) };
			new MessageDialog(context, "gpsOff", MessageDialog.STYLE_HORIZONTAL_1, "",
					context.getString(R.string.TXT_LBL_TURN_ON_GPS), buttons).show();
		}
		return enabled;
	}

	public boolean isGPSEnabledNoDialog(Context context) {
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** The last fix the providers hold (GPS first), also kept in locationLastKnow; null when there is none. */
	@SuppressWarnings("MissingPermission")
	public Location getLastKnownGPSFix(Context context) {
		if (checkLocationPermission(context)) {
			// GPS comes first: a network fix is used only when GPS holds none. The two fixes are
			// not compared by age.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					locationLastKnow = location;
					return location;
				}
			}
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Set before the listener runs, so the listener can read the new fix here too.
		locationLastKnow = location;
		if (listener != null) {
			listener.onLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (listener != null) {
			listener.onStatusChange(provider, status);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
