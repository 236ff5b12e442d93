/*
 * Builds GET URLs for the autocomplete and details endpoints, adds the API key from string
 * resources, and sends each request asynchronously through one shared OkHttp client. Each response
 * body is read as text and parsed with one shared Gson. A usable object goes to the listener's
 * success. A non-2xx status, a null parse or malformed JSON passes the raw body to
 * failure(String), and network errors reach failure(Request, IOException). Listeners run on
 * OkHttp's worker thread, so any UI work in them needs a hop to the main thread.
 */
package com.jalrazo.android.aaamaps.service.places;

import android.content.Context;
import android.net.Uri;

import com.jalrazo.android.aaamaps.model.places.Place;
import com.jalrazo.android.aaamaps.model.places.Predictions;
import com.jalrazo.android.aaamapsv2.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Place suggestions and place details from the Google Places web service. Results arrive on a
 * background thread.
 */
public class PlacesAPI {

    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";
    /**
     * One client and one Gson serve every call; OkHttp clients are built to be shared across
     * requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * Static-only; instances are never created.
     */
    private PlacesAPI() {
    }

    public interface PlacesListResultListener {
        void success(Predictions predictions);

        void failure(Request request, IOException e);

        void failure(String errorMessage);
    }

    public interface PlaceDetailsResultListener {
        void success(Place place);

        void failure(Request request, IOException e);

        void failure(String errorMessage);
    }

    /** Suggestions for the typed text, biased to "lat,lng" within radius metres. */
    public static void getPlacesSuggestions(Context context, String input, String latLng, String radiusMeters,
                                            final PlacesListResultListener listener) {
        // appendQueryParameter percent-encodes each value, so typed text with spaces or '&' is
        // sent intact.
        Uri.Builder url = Uri.parse(PLACES_URL + "autocomplete/json").buildUpon()
                .appendQueryParameter("input", input)
                .appendQueryParameter("key", context.getString(R.string.google_maps_key));
        // The location bias is optional: when latLng is null, neither location nor radius is sent,
        // and radiusMeters is ignored.
        if (latLng != null) {
            url.appendQueryParameter("location", latLng).appendQueryParameter("radius", radiusMeters);
        }
        final Request request = new Request.Builder().url(url.build().toString()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                listener.failure(failed, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status is checked so that an error answer's text can
                // still be handed to failure; OkHttp lets a body be read only once.
                String body = response.body().string();
                try {
                    // A non-2xx status skips parsing and yields null; a null from either path is
                    // reported as failure with the raw body.
                    Predictions predictions = response.isSuccessful() ? gson.fromJson(body, Predictions.class) : null;
                    if (predictions != null) {
                        listener.success(predictions);
                    } else {
                        listener.failure(body);
                    }
                } catch (JsonSyntaxException e) {
                    listener.failure(body);
                }
            }
        });
    }

    public static void getPlaceDetails(Context context, String placeId, final PlaceDetailsResultListener listener) {
        Uri.Builder url = Uri.parse(PLACES_URL + "details/json").buildUpon()
                .appendQueryParameter("placeid", placeId)
                .appendQueryParameter("key", context.getString(R.string.google_maps_key));
        final Request request = new Request.Builder().url(url.build().toString()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                listener.failure(failed, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // As with suggestions, the body is consumed once here and reused for success
                // parsing or the failure message.
                String body = response.body().string();
                try {
                    Place place = response.isSuccessful() ? gson.fromJson(body, Place.class) : null;
                    // A details answer also needs a result object: JSON lacking that key still
                    // parses into a Place, but its result is null, so it counts as failure.
                    if (place != null && place.getResult() != null) {
                        listener.success(place);
                    } else {
                        listener.failure(body);
                    }
                } catch (JsonSyntaxException e) {
                    listener.failure(body);
                }
            }
        });
    }
}
