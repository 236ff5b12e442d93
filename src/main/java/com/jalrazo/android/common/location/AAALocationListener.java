package com.jalrazo.android.common.location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Base for listeners handled by AAALocationManager; the manager reads the request held here when
 * it registers the listener again on resume or connect.
 */
public abstract class AAALocationListener implements LocationListener {

	private LocationRequest locationRequest;

	/** 
	 * @return Returns the locationRequest.
	 */
	public LocationRequest getLocationRequest() {
		return locationRequest;
	}

	/**
	 * A call to set the desired LocationRequest parameters.
	 * Specify if a Continuous or Single location update is desired
	 * 
	 * @param locationRequest The locationRequest to set.
	 */
	public void setLocationRequest(LocationRequest locationRequest) {
		// Null means the manager fills in its own default request on the first get call.
		this.locationRequest = locationRequest;
	}

}
