/*
 * Sends add, update, delete, list and detail commands for a user's routes to a single HTTPS
 * servlet and hands the parsed JSON replies back through listener interfaces. Each public method
 * builds a GET URL whose query string carries a command name and its arguments, wraps it in a
 * tagged OkHttp request, sets the shared client's timeouts and enqueues the call, so the method
 * returns before any reply arrives. The reply is handled later on an OkHttp worker thread. A
 * transport error, a non-2xx status, a missing or empty body, or unreadable JSON becomes a failure
 * callback, and a parsed object becomes a success callback. One static client and one Gson
 * instance serve every method, so timeout settings and cancellation by tag act across all callers.
 */
package com.jalrazo.android.aaamapsv2.servicev2.myroutev2;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.MyRouteAddDeleteResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteDetailsResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteListResponseV2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so callers use the methods directly without creating an instance.
 */
public class RouteManagerAPIV2  {

    /**
     * Ten seconds in milliseconds (10 * 1000 = 10000), read together with timeUnit below for both
     * the connect and read timeouts.
     */
    private static final int timeout = 10 * 1000;
    private static final String ROUTE_MASTER_SERVER_DOMAIN = "routes-backend.example";
    private static final String SCHEME = "https";
    /**
     * Shared by every request; each method rewrites its timeouts and some cancel earlier calls on
     * it by tag, so the tag strings act as keys across all callers.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    /**
     * Gson instances are thread-safe, so this one instance can parse replies on whichever worker
     * thread delivers them.
     */
    private static final Gson gson = new Gson();

    /**
     * Asks the server to add a route under userKey, with the route's content sent as JSON text in
     * the query string. The method only queues the call; the listener hears the outcome later, and
     * on success the reply object carries myRouteName in place of any name the server returned.
     */
    public static void saveRoute(@NonNull final RouteSaveDeleteResultListenerV2 routeSaveDeleteResultListener, @NonNull final String userKey, final String myRouteClientId, @NonNull final String myRouteName, @NonNull String routeJson) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        // Host, then the path segments servlet and tptserver.Engine, then query pairs in the order
        // appended; Uri.Builder percent-encodes each value, so a routeJson of {"a":1} travels as
        // %7B%22a%22%3A1%7D.
        builder.scheme(SCHEME)
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", "ADDMYROUTETOMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteClientId",myRouteClientId)
                .appendQueryParameter("myRouteName", myRouteName)
                .appendQueryParameter("myRouteJson",routeJson);
        // The tag lets client.cancel find this call later; save and update share this tag, but
        // neither of them cancels by it before enqueuing.
        Request request = new Request.Builder()
                .url(builder.build().toString())
                .tag("MyRouteSaveRequestTag")
                .build();

        // Set on the shared client just before each call, so the last method to run decides the
        // values; every method here uses the same 10000 ms, so they agree.
        client.setConnectTimeout(timeout,timeUnit);
        client.setReadTimeout(timeout,timeUnit);

        // enqueue returns at once and the callback methods run on an OkHttp background thread, so
        // a listener that updates views must post back to the main thread itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(routeSaveDeleteResultListener !=null){
                    routeSaveDeleteResultListener.failure(request,e);
                }
            }

            @Override
            public void onResponse(Response response) {

                // isSuccessful covers status codes 200 to 299; any other code is reported using
                // the response's string form, and the body is left unread.
                if (!response.isSuccessful()) {
                    routeSaveDeleteResultListener.failure("Unexpected code " + response);
                    return;
                }

                if(routeSaveDeleteResultListener !=null){

                    try {
                        if(response.body() != null) {
                            // string() reads the whole body into memory and can be called only
                            // once per response; Gson returns null for an empty body, which the
                            // null check below reports as empty body.
                            MyRouteAddDeleteResponseV2 myRouteAddDeleteResponseV2 = gson.fromJson(response.body().string(), MyRouteAddDeleteResponseV2.class);
                            if(myRouteAddDeleteResponseV2 != null) {
                                // Overwrites the name in the parsed reply with the name that was
                                // sent, so the listener always receives the caller's name.
                                myRouteAddDeleteResponseV2.setName(myRouteName);
                                routeSaveDeleteResultListener.success(myRouteAddDeleteResponseV2);
                            } else {
                                routeSaveDeleteResultListener.failure("empty body");
                            }
                        } else {
                            routeSaveDeleteResultListener.failure("empty body");
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        routeSaveDeleteResultListener.failure(e.getMessage());
                    } catch (IOException e) {
                        routeSaveDeleteResultListener.failure(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as saveRoute but targets an existing route: the route id, change id,
     * last-change date and name all come from myRoute, while the client id is always sent as 999
     * instead of a caller-supplied value. The name copied into a successful reply is
     * myRoute.getName().
     */
    public static void updateRoute(@NonNull final RouteSaveDeleteResultListenerV2 routeSaveDeleteResultListener, @NonNull final String userKey, @NonNull final RouteItem myRoute, @NonNull String routeJson) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME)
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", "UPDATEMYROUTEINMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteClientId","999")
                .appendQueryParameter("myRouteId", myRoute.getMyRouteId())
                .appendQueryParameter("changeId", myRoute.getChangeId())
                .appendQueryParameter("lastChangeDate", myRoute.getLastChange())
                .appendQueryParameter("myRouteName", myRoute.getName())
                .appendQueryParameter("myRouteJson",routeJson);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .tag("MyRouteSaveRequestTag")
                .build();

        client.setConnectTimeout(timeout,timeUnit);
        client.setReadTimeout(timeout,timeUnit);

        // Reply handling matches saveRoute step for step, down to the same failure messages.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(routeSaveDeleteResultListener !=null){
                    routeSaveDeleteResultListener.failure(request,e);
                }
            }

            @Override
            public void onResponse(Response response) {

                if (!response.isSuccessful()) {
                    routeSaveDeleteResultListener.failure("Unexpected code " + response);
                    return;
                }

                if(routeSaveDeleteResultListener !=null){

                    try {
                        if(response.body() != null) {
                            MyRouteAddDeleteResponseV2 myRouteAddDeleteResponseV2 = gson.fromJson(response.body().string(), MyRouteAddDeleteResponseV2.class);
                            if(myRouteAddDeleteResponseV2 != null) {
                                myRouteAddDeleteResponseV2.setName(myRoute.getName());
                                routeSaveDeleteResultListener.success(myRouteAddDeleteResponseV2);
                            } else {
                                routeSaveDeleteResultListener.failure("empty body");
                            }
                        } else {
                            routeSaveDeleteResultListener.failure("empty body");
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        routeSaveDeleteResultListener.failure(e.getMessage());
                    } catch (IOException e) {
                        routeSaveDeleteResultListener.failure(e.getMessage());
                    }
                }
            }
        });


    }


    public static void deleteRoute(final RouteSaveDeleteResultListenerV2 routeSaveDeleteResultListener, String userKey, String myRouteId, String changeId) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME)
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", "DELETEMYROUTEFROMMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteId",myRouteId)
                .appendQueryParameter("changeId", changeId);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .tag("MyRouteDeleteRequestTag")
                .build();

        client.setConnectTimeout(timeout,timeUnit);
        client.setReadTimeout(timeout,timeUnit);
        // Cancels any delete still queued or running under this tag before the new one is
        // enqueued, so when deletes overlap only the most recent stays in flight.
        client.cancel("MyRouteDeleteRequestTag");

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(routeSaveDeleteResultListener !=null){
                    routeSaveDeleteResultListener.failure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) {

                if (!response.isSuccessful()) {
                    routeSaveDeleteResultListener.failure("Unexpected code " + response);
                    return;
                }

                if(routeSaveDeleteResultListener !=null){

                    try {
                        if(response.body() != null) {
                            // Delete replies reuse the add/delete response class and go to the
                            // listener exactly as parsed.
                            MyRouteAddDeleteResponseV2 myRouteAddDeleteResponseV2 = gson.fromJson(response.body().string(), MyRouteAddDeleteResponseV2.class);
                            if(myRouteAddDeleteResponseV2 != null) {
                                routeSaveDeleteResultListener.success(myRouteAddDeleteResponseV2);
                            } else {
                                routeSaveDeleteResultListener.failure("empty body");
                            }
                        } else {
                            routeSaveDeleteResultListener.failure("empty body");
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        routeSaveDeleteResultListener.failure(e.getMessage());
                    } catch (IOException e) {
                        routeSaveDeleteResultListener.failure(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Fetches the list of routes stored for userKey; the query holds only the command and the key.
     */
    public static void getRoutes(final RoutesListResultListenerV2 routesListResultListener, String userKey) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME)
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", "GETMYROUTESLIST")
                .appendQueryParameter("userKey", userKey);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .tag("MyRouteListRequestTag")
                .build();

        client.setConnectTimeout(timeout,timeUnit);
        client.setReadTimeout(timeout,timeUnit);
        // Drops any earlier list request that is still pending, so rapid refreshes leave only the
        // newest in flight.
        client.cancel("MyRouteListRequestTag");

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(routesListResultListener !=null){
                    routesListResultListener.failure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) {

                if (!response.isSuccessful()) {
                    routesListResultListener.failure("Unexpected code " + response);
                    return;
                }

                if(routesListResultListener !=null){

                    try {
                        if(response.body() != null) {
                            // The whole body is parsed into RouteListResponseV2; a body that is
                            // valid JSON but has none of its fields yields an object with unset
                            // fields rather than a failure.
                            RouteListResponseV2 routeListResponseV2 = gson.fromJson(response.body().string(), RouteListResponseV2.class);
                            if (routeListResponseV2 != null) {
                                routesListResultListener.success(routeListResponseV2);
                            } else {
                                routesListResultListener.failure("empty body");
                            }
                        } else {
                            routesListResultListener.failure("empty body");
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        routesListResultListener.failure(e.getMessage());
                    } catch (IOException e) {
                        routesListResultListener.failure(e.getMessage());
                    }
                }
            }

        });
    }

    /**
     * Fetches one route by myRouteId. Because an earlier detail call is cancelled by tag first,
     * asking for route B before route A's reply arrives drops the call for A.
     */
    public static void getRouteDetails(final RouteDetailsResultListenerV2 routeDetailsResultListener, String userKey, String myRouteId) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME)
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", "GETMYROUTEDETAILS")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteId", myRouteId);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .tag("MyRouteDetailsRequestTag")
                .build();

        client.setConnectTimeout(timeout,timeUnit);
        client.setReadTimeout(timeout,timeUnit);
        client.cancel("MyRouteDetailsRequestTag");

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(routeDetailsResultListener !=null){
                    routeDetailsResultListener.failure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) {

                if (!response.isSuccessful()) {
                    routeDetailsResultListener.failure("Unexpected code " + response);
                    return;
                }

                if(routeDetailsResultListener !=null){

                    try {
                        if(response.body() != null) {
                            // Parsed into RouteDetailsResponseV2 and passed on unchanged; no field
                            // is copied in from the request here.
                            RouteDetailsResponseV2 routeDetailsResponseV2 = gson.fromJson(response.body().string(), RouteDetailsResponseV2.class);
                            if (routeDetailsResponseV2 != null) {
                                routeDetailsResultListener.success(routeDetailsResponseV2);
                            } else {
                                routeDetailsResultListener.failure("empty body");
                            }
                        } else {
                            routeDetailsResultListener.failure("empty body");
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        routeDetailsResultListener.failure(e.getMessage());
                    } catch (IOException e) {
                        routeDetailsResultListener.failure(e.getMessage());
                    }
                }
            }

        });
    }

    /**
     * Callback contract for save, update and delete. Each path through a call's handlers invokes
     * one of these methods: the two-argument failure for transport errors, the string failure for
     * a bad status, an empty body or a parse error.
     */
    public interface RouteSaveDeleteResultListenerV2 {
        void success(MyRouteAddDeleteResponseV2 myRouteAddDeleteResponseV2);
        void failure(Request originalRequest,IOException exception);
        void failure(String message);
    }

    /**
     * Same three-method shape as the save/delete listener, carrying the list reply on success.
     */
    public interface RoutesListResultListenerV2 {
        void success(RouteListResponseV2 routeListResponseV2);
        void failure(Request originalRequest,IOException exception);
        void failure(String message);
    }

    /**
     * Same shape again, carrying a single route's detail reply on success.
     */
    public interface RouteDetailsResultListenerV2 {
        void success(RouteDetailsResponseV2 routeDetailsResponseV2);
        void failure(Request originalRequest,IOException exception);
        void failure(String message);
    }

}
