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

    private static final int TIMEOUT = 10 * 1000;
    private static final String ROUTE_MASTER_SERVER_DOMAIN = "routes-backend.example";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static void saveRoute(final RouteSaveDeleteResultListener listener, String userKey, String myRouteClientId,
                                 String myRouteName, String routeJson) {
        Uri.Builder builder = command("ADDMYROUTETOMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteClientId", myRouteClientId)
                .appendQueryParameter("myRouteName", myRouteName)
                .appendQueryParameter("myRouteJson", routeJson);
        call(builder, "MyRouteSaveRequestTag", new Answer<MyRouteAddDeleteResponse>(MyRouteAddDeleteResponse.class) {
            @Override
            void success(MyRouteAddDeleteResponse response) {
                listener.success(response);
            }

            @Override
            void failure(Request request, IOException e) {
                listener.failure(request, e);
            }

            @Override
            void failure(String message) {
                listener.failure(message);
            }
        });
    }

    public static void deleteRoute(final RouteSaveDeleteResultListener listener, String userKey, String myRouteId, String changeId) {
        Uri.Builder builder = command("DELETEMYROUTEFROMMYROUTES")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteId", myRouteId)
                .appendQueryParameter("changeId", changeId);
        call(builder, "MyRouteDeleteRequestTag", new Answer<MyRouteAddDeleteResponse>(MyRouteAddDeleteResponse.class) {
            @Override
            void success(MyRouteAddDeleteResponse response) {
                listener.success(response);
            }

            @Override
            void failure(Request request, IOException e) {
                listener.failure(request, e);
            }

            @Override
            void failure(String message) {
                listener.failure(message);
            }
        });
    }

    public static void getRoutes(final RoutesListResultListener listener, String userKey) {
        Uri.Builder builder = command("GETMYROUTESLIST").appendQueryParameter("userKey", userKey);
        call(builder, "MyRouteListRequestTag", new Answer<RouteListResponse>(RouteListResponse.class) {
            @Override
            void success(RouteListResponse response) {
                listener.success(response);
            }

            @Override
            void failure(Request request, IOException e) {
                listener.failure(request, e);
            }

            @Override
            void failure(String message) {
                listener.failure(message);
            }
        });
    }

    public static void getRouteDetails(final RouteDetailsResultListener listener, String userKey, String myRouteId) {
        Uri.Builder builder = command("GETMYROUTEDETAILS")
                .appendQueryParameter("userKey", userKey)
                .appendQueryParameter("myRouteId", myRouteId);
        call(builder, "MyRouteDetailsRequestTag", new Answer<RouteDetailsResponse>(RouteDetailsResponse.class) {
            @Override
            void success(RouteDetailsResponse response) {
                listener.success(response);
            }

            @Override
            void failure(Request request, IOException e) {
                listener.failure(request, e);
            }

            @Override
            void failure(String message) {
                listener.failure(message);
            }
        });
    }

    private static Uri.Builder command(String command) {
        return new Uri.Builder().scheme("http")
                .authority(ROUTE_MASTER_SERVER_DOMAIN)
                .appendPath("servlet")
                .appendPath("tptserver.Engine")
                .appendQueryParameter("reqType", "TPT")
                .appendQueryParameter("command", command);
    }

    /** Sends the request (a newer one with the same tag cancels the older) and parses the answer. */
    private static <T> void call(Uri.Builder builder, String tag, final Answer<T> answer) {
        Request request = new Request.Builder().url(builder.build().toString()).tag(tag).build();
        client.setConnectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        client.cancel(tag);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                answer.failure(request, e);
            }

            @Override
            public void onResponse(Response response) {
                if (!response.isSuccessful()) {
                    answer.failure("Unexpected code " + response);
                    return;
                }
                try {
                    T body = gson.fromJson(response.body().string(), answer.type);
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

    private abstract static class Answer<T> {
        final Class<T> type;

        Answer(Class<T> type) {
            this.type = type;
        }

        abstract void success(T response);

        abstract void failure(Request request, IOException e);

        abstract void failure(String message);
    }

    public interface RouteSaveDeleteResultListener {
        void success(MyRouteAddDeleteResponse myRouteAddDeleteResponse);

        void failure(Request originalRequest, IOException exception);

        void failure(String message);
    }

    public interface RoutesListResultListener {
        void success(RouteListResponse routeListResponse);

        void failure(Request originalRequest, IOException exception);

        void failure(String message);
    }

    public interface RouteDetailsResultListener {
        void success(RouteDetailsResponse routeDetailsResponse);

        void failure(Request originalRequest, IOException exception);

        void failure(String message);
    }
}
