/*
 * Sends an itinerary, serialized as JSON, to the route-exceptions service as a query parameter and
 * turns the reply into a RouteExceptionsV2 list. getRoutingExceptions builds a GET request,
 * applies the timeouts to the shared static client and enqueues the call. It therefore returns at
 * once, and the listener hears the outcome later from OkHttp's callback, off the calling thread.
 * The reply's "exceptions" object is walked entry by entry, and each value is mapped with the
 * shared Gson instance.
 */
package com.jalrazo.android.aaamapsv2.servicev2.routingexceptions;

import android.net.Uri;

import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionItemV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionsV2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RoutingExceptionsAPIV2 {

	/**
	 * The string failure carries HTTP-status and body-read problems, and the Request/IOException
	 * failure carries transport errors. success may receive null when the reply has no exceptions
	 * object.
	 */
	public interface RoutingExceptionsResultListener {
		public void success(RouteExceptionsV2 routeExceptionsV1);

		public void failure(String errorMessage);

		public void failure(Request request, IOException e);
	};

	private static OkHttpClient client = new OkHttpClient();
	private static final String ROUTE_EXCEPTIONS_ENDPOINT = "http://gis.routing.example/apis/route-exceptions/";

	/**
	 * Used for both the connect and the read timeout, in timeUnit, so each phase may take up to 5
	 * seconds.
	 */
	private static int timeout = 5000;
	private static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

	private static Gson gson = new Gson();

	/**
	 * Requests the route exceptions for the given itinerary JSON and reports the result to the listener.
	 * 
	 */
	public static void getRoutingExceptions(final RoutingExceptionsResultListener routingExceptionsResultListener,
			JsonObject itineraryJson)
			throws Exception {

		// Compact JSON text; appendQueryParameter percent-encodes it, so the whole route travels
		// inside the URL.
		String routeJsonStringEncodedAndFormatted = itineraryJson.toString();
		Uri.Builder uriBuilder = Uri.parse(ROUTE_EXCEPTIONS_ENDPOINT).buildUpon();
		uriBuilder.appendQueryParameter("routeJSON", routeJsonStringEncodedAndFormatted);

		Request request = new Request.Builder()
				.url(uriBuilder.build().toString())
				.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
				.addHeader("Accept-Language", "en-US,en;q=0.5")
				.build();

		// These setters change the shared static client, so every later request through it uses
		// the same 5-second limits.
		client.setConnectTimeout(timeout, timeUnit);
		client.setReadTimeout(timeout, timeUnit);

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (routingExceptionsResultListener != null)
					routingExceptionsResultListener.failure(request, e);
			}

			@Override
			public void onResponse(Response response) {
				// A non-2xx response is reported as a failure and its body is not parsed.
				if (!response.isSuccessful()) {
					if (routingExceptionsResultListener != null)
						routingExceptionsResultListener.failure("Unexpected code " + response);
					return;
				}

				// With no listener the body is never read or parsed.
				if (routingExceptionsResultListener != null) {
					try {
						if (response != null && response.body() != null) {

							String responseString = response.body().string();

							JsonParser parser = new JsonParser();
							JsonObject object = parser.parse(responseString).getAsJsonObject()
									.getAsJsonObject("exceptions");

							if (object != null) {

								RouteExceptionsV2 exceptions = new RouteExceptionsV2();
								// Entry keys are dropped and only each value is deserialized, so
								// {"a":{...},"b":{...}} yields two items added in the order the
								// entries appear.
								Object[] arr = object.entrySet().toArray();
								for (Object o : arr) {
									if (o instanceof Map.Entry) {
										Map.Entry<String, JsonElement> e = (Map.Entry) o;
										RouteExceptionItemV2 routeExceptionItem = gson.fromJson(e.getValue(),
												RouteExceptionItemV2.class);
										exceptions.add(routeExceptionItem);
									}
								}
								routingExceptionsResultListener.success(exceptions);
							}
							else {
								// When the reply has no "exceptions" member, getAsJsonObject
								// returns null, so callers must accept a null result on success.
								routingExceptionsResultListener.success(null);
							}
						}
						else {
							routingExceptionsResultListener.failure("empty body");
						}
					}
					catch (IOException e) {
						routingExceptionsResultListener.failure(e.getMessage());
					}
				}
			}
		});
	}
}
