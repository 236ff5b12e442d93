/*
 * Requests the details of one saved route from a remote gateway and hands the parsed result to a
 * caller-supplied listener. getMyRouteDetails builds a GET URL from the fixed endpoint plus two
 * query parameters and tags the request. It then cancels any earlier request with that tag and
 * enqueues the new one on a static OkHttp client shared by every call. The body is decoded by a
 * shared Gson instance into DriveTripsDetailsResponse, and when a listener is given, the result is
 * reported through one of its three methods.
 */
package com.jalrazo.android.aaamaps.service.drivetrips;

import android.net.Uri;

import com.jalrazo.android.aaamaps.model.drivetrips.DriveTripsDetailsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DriveTripsAPI {

    private static final String DRIVE_TRIPS_DETAILS_ENDPOINT = "https://maps-gateway.example/servlet/tptserver.Engine" +
            "?reqType=TPT&command=GETMYROUTEDETAILS";

    /**
     * Shared by every route-details request, so that each new call can cancel one still in flight.
     */
    private final static String DRIVE_TRIPS_DETAILS_REQUEST_TAG = "DRIVE_TRIPS_DETAILS_REQUEST_TAG";

    /**
     * One client serves all calls, and its timeouts are reset in place on every call.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * 25 * 1000 with MILLISECONDS below means 25 seconds, used for both the connect and read
     * timeouts.
     */
    private static int timeout = 25 * 1000;
    private static TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    private static Gson gson = new Gson();

    /**
     * Callbacks arrive on OkHttp's background thread, not the Android main thread, so
     * implementations must pass UI work back to it themselves.
     */
    public interface DriveTripsDetailsResultListener{
        void success(DriveTripsDetailsResponse driveTripsDetailsResponse);
        void failure(String message);
        /**
         * Receives transport errors such as a timeout; HTTP error codes and parse errors use the
         * String overload instead.
         */
        void failure(Request request, IOException e);
    }

    public static void getMyRouteDetails(final DriveTripsDetailsResultListener driveTripsDetailsResultListener,
                                         String userKey,
                                         String myPlaceId) throws Exception{

        Uri.Builder uriBuilder = Uri.parse(DRIVE_TRIPS_DETAILS_ENDPOINT).buildUpon()
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteName", myPlaceId);
        Request request = new Request.Builder()
                .url(uriBuilder.build().toString())
                .tag(DRIVE_TRIPS_DETAILS_REQUEST_TAG)
                .build();
        client.setConnectTimeout(timeout, timeUnit);
        client.setReadTimeout(timeout, timeUnit);

        // Only the most recent lookup survives, so two quick calls drop the first request.
        client.cancel(DRIVE_TRIPS_DETAILS_REQUEST_TAG);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (driveTripsDetailsResultListener != null)
                    driveTripsDetailsResultListener.failure(request, e);
            }

            @Override
            public void onResponse(Response response) {

                // A non-2xx status ends here, with the response's toString as the message, and the
                // body is never read.
                if (!response.isSuccessful()) {
                    if (driveTripsDetailsResultListener != null)
                        driveTripsDetailsResultListener.failure("Unexpected code " + response);
                    return;
                }

                if (driveTripsDetailsResultListener != null)
                    try{
                        if (response != null && response.body() != null) {
                            // body().string() reads the whole body and can throw IOException;
                            // malformed JSON raises JsonSyntaxException instead, and both are
                            // caught below.
                            DriveTripsDetailsResponse driveTripsDetailsResponse = gson.fromJson(response.body().string(),
                                    DriveTripsDetailsResponse.class);
                            driveTripsDetailsResultListener.success(driveTripsDetailsResponse);
                        }
                        else
                            driveTripsDetailsResultListener.failure("empty body");
                    }catch(JsonSyntaxException e){
                        e.printStackTrace();
                        driveTripsDetailsResultListener.failure(e.getMessage());
                    }catch (IOException e){
                        driveTripsDetailsResultListener.failure(e.getMessage());
                    }
            }
        });

    }

}
