/*
 * Stand-in for Google Play services (the old location.places API): limits autocomplete to a country.
 * The real API reached Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

	private final String country;

	private AutocompleteFilter(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public static final class Builder {
		private String country;

		public Builder() {
		}

		public Builder setCountry(String country) {
			this.country = country;
			return this;
		}

		public AutocompleteFilter build() {
			return new AutocompleteFilter(country);
		}
	}
}
