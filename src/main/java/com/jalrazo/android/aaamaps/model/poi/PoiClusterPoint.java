/*
 * Holds a boxed latitude and longitude, with the JSON key "long" mapped onto _long. A LatLng and
 * an underscore-joined key string are derived from them only when setLatLng is called.
 */
package com.jalrazo.android.aaamaps.model.poi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class PoiClusterPoint
{
	/**POI longitude value (alternate) */
	@SerializedName("long")
	private Double _long;
	/**POI latitude value */
	private Double lat;
	private LatLng latlng;
	private String latlngStr;

	public Double getLong() {
		return this._long;
	}

	public void setLong(Double longitude) {
		this._long = longitude;
	}

	public Double getLat() {
		return this.lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	/**
	 * Call this only after both coordinates are set, because unboxing a null throws. Until then
	 * both getters return null. Lat 40.5 with long -74.25 gives "40.5_-74.25".
	 */
	public void setLatLng() {
		this.latlng = new LatLng(this.getLat(), this.getLong());
		setLatlngStr();
	}

	public LatLng getLatLng() {
		return this.latlng;
	}

	public String getLatlngStr() {
		return this.latlngStr;
	}

	private void setLatlngStr() {
		this.latlngStr = this.getLat() + "_" + this.getLong();
	}
}
