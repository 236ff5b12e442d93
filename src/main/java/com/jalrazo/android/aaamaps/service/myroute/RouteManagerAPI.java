/*
 * Runs the user's saved-route requests against one route server. Each public method builds a GET
 * URL with command(), which fixes the host, the path servlet/tptserver.Engine and reqType=TPT, and
 * picks the operation through the command parameter. The method then adds its own query parameters
 * and hands the URL to call(). call() sends the request asynchronously on one shared OkHttpClient
 * and parses the JSON reply with Gson into the response class. It reports the outcome through the
 * caller's listener.
 */
package com.jalrazo.android.aaamaps.service.myroute;

import android.net.Uri;

import com.jalrazo.android.aaamaps.model.mytrips.MyRouteAddDeleteResponse;
import com.jalrazo.android.aaamaps.model.mytrips.RouteDetailsResponse;
import com.jalrazo.android.aaamaps.model.mytrips.RouteListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The trips back end (tptserver.Engine, reqType TPT): save, list, read and delete the user's routes.
 * Answers come back on OkHttp's thread.
 */
public class RouteManagerAPI {

    /**
     * Milliseconds: 10 * 1000 = 10 seconds. call() applies it to both the connect and the read
     * timeout before each request.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final String ROUTE_MASTER_SERVER_DOMAIN = "routes-backend.example";
    /**
     * All four operations share this client, which is why cancelling by tag in call() reaches a
     * request started by an earlier call.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * The whole route JSON travels as the myRouteJson query parameter. Uri.Builder URL-encodes it
     * into the query string along with the client id and name.
     */
    public static void saveRoute(RouteSaveDeleteResultListener listener, String userKey, String myRouteClientId,
                                 String myRouteName, String routeJson) {
        Uri.Builder builder = command("ADDMYROUTETOMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteClientId", myRouteClientId)
                .appendQueryParameter("myRouteName", myRouteName)
                .appendQueryParameter("myRouteJson", routeJson);
        call(builder, "MyRouteSaveRequestTag", MyRouteAddDeleteResponse.class, listener);
    }

    /**
     * Unlike saving, deleting names the route by its server-side myRouteId, and passes changeId
     * through unchanged.
     */
    public static void deleteRoute(RouteSaveDeleteResultListener listener, String userKey, String myRouteId, String changeId) {
        Uri.Builder builder = command("DELETEMYROUTEFROMMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteId", myRouteId)
                .appendQueryParameter("changeId", changeId);
        call(builder, "MyRouteDeleteRequestTag", MyRouteAddDeleteResponse.class, listener);
    }

    public static void getRoutes(RoutesListResultListener listener, String userKey) {
        Uri.Builder builder = command("GETMYROUTESLIST").appendQueryParameter("userKey", userKey);
        call(builder, "MyRouteListRequestTag", RouteListResponse.class, listener);
    }

    public static void getRouteDetails(RouteDetailsResultListener listener, String userKey, String myRouteId) {
        Uri.Builder builder = command("GETMYROUTEDETAILS")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteId", myRouteId);
        call(builder, "MyRouteDetailsRequestTag", RouteDetailsResponse.class, listener);
    }

    /**
     * Parameter order in the built URL is reqType, command, then whatever the caller appends. For
     * example, getRoutes yields ...?reqType=TPT&command=GETMYROUTESLIST&userKey=....
     */
    private static Uri.Builder command(String command) {
        return new Uri.Builder().scheme("https")
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", command);
    }

    /** Sends the request (a newer one with the same tag cancels the older) and parses the answer. */
    private static <T> void call(Uri.Builder builder, String tag, final Class<T> type, final ResultListener<T> answer) {
        Request request = new Request.Builder().url(builder.build().toString()).tag(tag).build();
        // These setters change the shared client itself, so they are reapplied on every call
        // before the request is queued.
        client.setConnectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        // Must come before enqueue. Otherwise the new request, which carries the same tag, would
        // be cancelled along with the old one.
        client.cancel(tag);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                answer.failure(request, e);
            }

            @Override
            public void onResponse(Response response) {
                // A non-2xx status ends here: the body is never read, and the listener gets the
                // Response's text instead.
                if (!response.isSuccessful()) {
                    answer.failure("Unexpected code " + response);
                    return;
                }
                try {
                    // string() reads the whole body into memory. Gson returns null for an empty
                    // body, which the null check turns into the "empty body" failure.
                    T body = gson.fromJson(response.body().string(), type);
                    if (body != null) {
                        answer.success(body);
                    } else {
                        answer.failure("empty body");
                    }
                } catch (JsonSyntaxException e) {
                    answer.failure(e.getMessage());
                } catch (IOException e) {
                    answer.failure(e.getMessage());
                }
            }
        });
    }

    /** What each call reports back. */
    interface ResultListener<T> {
        /**
         * Receives the parsed, non-null response object.
         */
        void success(T response);

        /**
         * Network-level failure reported by OkHttp's onFailure: the request that failed and its
         * IOException.
         */
        void failure(Request originalRequest, IOException exception);

        /**
         * Failure after a response arrived: a bad status, an unreadable or unparseable body, or a
         * null parse result.
         */
        void failure(String message);
    }

    /**
     * Save and delete share this listener because both parse into MyRouteAddDeleteResponse.
     */
    public interface RouteSaveDeleteResultListener extends ResultListener<MyRouteAddDeleteResponse> {
    }

    public interface RoutesListResultListener extends ResultListener<RouteListResponse> {
    }

    public interface RouteDetailsResultListener extends ResultListener<RouteDetailsResponse> {
    }
}
