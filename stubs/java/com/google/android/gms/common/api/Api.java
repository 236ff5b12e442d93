/*
 * Stand-in for Google Play services (common.api): names an API a GoogleApiClient is built with.
 * The real Play services run as a service on the device, which cannot be had here.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public interface ApiOptions {

		interface NotRequiredOptions extends ApiOptions {
		}

		final class NoOptions implements NotRequiredOptions {
			private NoOptions() {
			}
		}
	}
}
