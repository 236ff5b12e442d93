/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): the client Places.createClient gives.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here. This one
 * asks the Google Places Web Service (PlacesWebService) on a background thread with the key given to
 * Places.initialize; the Tasks' listeners are called on the main looper. An answer whose status is neither OK nor
 * ZERO_RESULTS, or no answer at all, fails the Task.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class PlacesClient {

	private static final Executor WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "places-standin");
			t.setDaemon(true);
			return t;
		}
	});

	private final String apiKey;

	/** Made by Places.createClient only. */
	public PlacesClient(String apiKey) {
		this.apiKey = apiKey;
	}

	public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
			final FindAutocompletePredictionsRequest request) {
		return Tasks.call(WORKERS, new Callable<FindAutocompletePredictionsResponse>() {
			@Override
			public FindAutocompletePredictionsResponse call() throws IOException {
				LatLngBounds bias = null;
				// Only a rectangular bias reaches the web service; any other LocationBias is
				// dropped here.
				if (request.getLocationBias() instanceof RectangularBounds) {
					RectangularBounds bounds = (RectangularBounds) request.getLocationBias();
					bias = new LatLngBounds(bounds.getSouthwest(), bounds.getNortheast());
				}
				JSONObject answer = PlacesWebService.autocomplete(apiKey, request.getQuery(), bias, null);
				check(answer);
				List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
				JSONArray list = answer.optJSONArray("predictions");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject p = list.optJSONObject(i);
					JSONObject formatting = p.optJSONObject("structured_formatting");
					predictions.add(new AutocompletePrediction(p.optString("place_id"), p.optString("description"),
							formatting != null ? formatting.optString("secondary_text") : ""));
				}
				return new FindAutocompletePredictionsResponse(predictions);
			}
		});
	}

	public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
		return Tasks.call(WORKERS, new Callable<FetchPlaceResponse>() {
			@Override
			public FetchPlaceResponse call() throws IOException {
				JSONObject answer = PlacesWebService.details(apiKey, request.getPlaceId());
				check(answer);
				JSONObject result = answer.optJSONObject("result");
				if (result == null) {
					throw new IOException("Places API: NOT_FOUND");
				}
				List<Place.Field> fields = request.getPlaceFields();
				return new FetchPlaceResponse(new Place(
						fields.contains(Place.Field.ID) ? result.optString("place_id") : null,
						fields.contains(Place.Field.NAME) ? result.optString("name") : null,
						fields.contains(Place.Field.ADDRESS) ? result.optString("formatted_address") : null,
						fields.contains(Place.Field.LAT_LNG) ? PlacesWebService.latLng(result) : null));
			}
		});
	}

	private static void check(JSONObject answer) throws IOException {
		if (!PlacesWebService.isOk(answer)) {
			// The failed Task carries an IOException naming the status; the real SDK fails with an
			// ApiException.
			throw new IOException("Places API: " + answer.optString("status"));
		}
	}
}
