/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): asks for autocomplete suggestions.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.LocationBias;

public final class FindAutocompletePredictionsRequest {

	private final String query;
	private final LocationBias locationBias;

	private FindAutocompletePredictionsRequest(String query, LocationBias locationBias) {
		this.query = query;
		this.locationBias = locationBias;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getQuery() {
		return query;
	}

	public LocationBias getLocationBias() {
		return locationBias;
	}

	public static final class Builder {
		private String query;
		private LocationBias locationBias;

		private Builder() {
		}

		public Builder setQuery(String query) {
			this.query = query;
			return this;
		}

		public Builder setLocationBias(LocationBias locationBias) {
			this.locationBias = locationBias;
			return this;
		}

		public FindAutocompletePredictionsRequest build() {
			return new FindAutocompletePredictionsRequest(query, locationBias);
		}
	}
}
