package a.renvazo.org.listener;

import android.location.Location;

/** Receives the fixes and provider status changes GPSTools reports. */
public interface OnLocationListener {
	void onLocation(Location location);

	/**
	 * Status changes only; fixes come through onLocation.
	 */
	void onStatusChange(String provider, int status);
}
