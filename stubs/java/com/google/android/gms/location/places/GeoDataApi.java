/*
 * Stand-in for Google Play services (the old location.places API): place details and autocomplete.
 * The real API reached Google's servers through Play services on the device, which cannot be had here. This one
 * asks the Google Places Web Service (PlacesWebService) on a background thread, with the key the app's manifest
 * or resources declare (PlacesWebService.keyOf). An answer of OK or ZERO_RESULTS gives a successful buffer
 * (ZERO_RESULTS an empty one); any other status gives the ERROR status, and no answer the NETWORK_ERROR status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.net.PlacesWebService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class GeoDataApi {

	GeoDataApi() {
	}

	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
		final String key = PlacesWebService.keyOf(client.getContext());
		return new PendingResult<PlaceBuffer>(new Callable<PlaceBuffer>() {
			@Override
			public PlaceBuffer call() {
				List<Place> places = new ArrayList<Place>();
				try {
					for (String placeId : placeIds) {
						JSONObject answer = PlacesWebService.details(key, placeId);
						if (!PlacesWebService.isOk(answer)) {
							return failed(new Status(CommonStatusCodes.ERROR, answer.optString("status")));
						}
						JSONObject result = answer.optJSONObject("result");
						if (result != null) {
							places.add(new Place(result.optString("place_id"), result.optString("name"),
									result.optString("formatted_address"), PlacesWebService.latLng(result)));
						}
					}
				} catch (IOException e) {
					return failed(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
				}
				return new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS), places);
			}

			private PlaceBuffer failed(Status status) {
				return new PlaceBuffer(status, Collections.<Place>emptyList());
			}
		}) {
			@Override
			protected PlaceBuffer createFailedResult(Status status) {
				return new PlaceBuffer(status, Collections.<Place>emptyList());
			}
		};
	}

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			final String query, final LatLngBounds bounds, final AutocompleteFilter filter) {
		final String key = PlacesWebService.keyOf(client.getContext());
		return new PendingResult<AutocompletePredictionBuffer>(new Callable<AutocompletePredictionBuffer>() {
			@Override
			public AutocompletePredictionBuffer call() {
				JSONObject answer;
				try {
					answer = PlacesWebService.autocomplete(key, query, bounds, filter != null ? filter.getCountry() : null);
				} catch (IOException e) {
					return createFailed(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
				}
				if (!PlacesWebService.isOk(answer)) {
					return createFailed(new Status(CommonStatusCodes.ERROR, answer.optString("status")));
				}
				List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
				JSONArray list = answer.optJSONArray("predictions");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject p = list.optJSONObject(i);
					JSONObject formatting = p.optJSONObject("structured_formatting");
					predictions.add(new AutocompletePrediction(p.optString("place_id"), p.optString("description"),
							formatting != null ? formatting.optString("main_text") : p.optString("description")));
				}
				return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), predictions);
			}

			private AutocompletePredictionBuffer createFailed(Status status) {
				return new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList());
			}
		}) {
			@Override
			protected AutocompletePredictionBuffer createFailedResult(Status status) {
				return new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList());
			}
		};
	}
}
