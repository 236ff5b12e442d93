/*
 * Stand-in for Google Play services (maps): a latitude/longitude rectangle, as the map API passes it around.
 * The real maps library is a renderer and a service on the device that cannot be had here; this value class
 * does the real work: contains, getCenter and the Builder, across the 180th meridian too.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * This stub does not check its arguments. The maps library's constructor throws
	 * IllegalArgumentException when southwest's latitude is north of northeast's. Here such bounds
	 * are kept as given, and contains then returns false for every point, since no latitude can
	 * lie between them.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(point.longitude);
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude) {
			return southwest.longitude <= lng && lng <= northeast.longitude;
		}
		return southwest.longitude <= lng || lng <= northeast.longitude;
	}

	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (west > east) {
			east += 360.0;
		}
		return new LatLng(lat, (west + east) / 2.0);
	}

	/** Degrees from a eastward to b, in [0, 360). */
	static double eastwardDistance(double a, double b) {
		return ((b - a) % 360.0 + 360.0) % 360.0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLngBounds)) {
			return false;
		}
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(southwest, flags);
		out.writeParcelable(northeast, flags);
	}

	public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
		@Override
		public LatLngBounds createFromParcel(Parcel in) {
			LatLng sw = in.readParcelable(LatLng.class.getClassLoader());
			LatLng ne = in.readParcelable(LatLng.class.getClassLoader());
			return new LatLngBounds(sw, ne);
		}

		@Override
		public LatLngBounds[] newArray(int size) {
			return new LatLngBounds[size];
		}
	};

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			} else if (!inside(lng)) {
				if (eastwardDistance(lng, west) < eastwardDistance(east, lng)) {
					west = lng;
				} else {
					east = lng;
				}
			}
			return this;
		}

		private boolean inside(double lng) {
			if (west <= east) {
				return west <= lng && lng <= east;
			}
			return west <= lng || lng <= east;
		}

		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
