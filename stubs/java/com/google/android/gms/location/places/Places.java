/*
 * Stand-in for Google Play services (the old location.places API): the entry point (GEO_DATA_API, GeoDataApi).
 * The real API reached Google's servers through Play services on the device, which cannot be had here; see
 * GeoDataApi for what the stand-in does instead.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

	public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<Api.ApiOptions.NoOptions>("Places.GEO_DATA_API");

	public static final GeoDataApi GeoDataApi = new GeoDataApi();

	private Places() {
	}
}
