/*
 * Wraps the saved-places endpoints of a remote gateway so a user's places can be listed, added and
 * deleted. The first call lazily builds a single Retrofit service proxy with Gson conversion, and
 * every later call reuses it. Each public method forwards its arguments as GET query parameters
 * and returns at once, and the outcome is delivered later to the supplied callback. The
 * Context-based loaders first resolve a customer key and skip the request when that key is empty
 * or the context is null.
 */
package com.jalrazo.android.aaamaps.service.myplaces;

import android.content.Context;

import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlaces;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public final class MyPlacesAPI {

    private static final String SERVER_MASTER_SERVER = "https://maps-gateway.example/servlet";
    private static MyPlacesServiceInterface myPlacesService;

    private MyPlacesAPI() {

    }

    /**
     * Reads the customer key from the User singleton; any exception is printed and swallowed, so
     * no request is sent and the caller is not told.
     */
    public static void loadMyPlacesAPI(Context appContext) {
        if (appContext != null) {
            try {
                loadMyPlacesAPI(appContext, User.getInstance(appContext).getCustKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * loads my places from our server and broadcasts the new places list to anybody that is listening
     * @param context context used for the broadcast
     * @param customerKey customer's key
     */
    public static void loadMyPlacesAPI(Context context, String customerKey) {
        // An empty key or a null context makes this a silent no-op.
        if (!Strings.isEmpty(customerKey) && context != null) {
            ListMyPlacesServiceCallback callback = new ListMyPlacesServiceCallback(context);
            fetchMyPlaces(customerKey, callback);
        }
    }

    public static void fetchMyPlaces(final String userKey, final MyPlacesServiceCallback callback) {
        getMyPlacesService().fecthMyPlaces(userKey, callback);
    }

    public static void deleteMyPlace(String custKey, MyPlace myPlace, DeleteMyPlaceServiceCallback callback) {
        // myPlace must not be null; its id and change id become the myPlaceId and changeId query
        // parameters.
        getMyPlacesService().deleteMyPlace(custKey, myPlace.getMyPlaceId(), myPlace.getChangeId(), callback);
    }

    public static void addMyPlaceGeocoded(String custKey, Poi pi, AddMyPlaceServiceCallback callback) {

        Gson gson = new Gson();
        JsonObject myPlace = new JsonObject();
        myPlace.addProperty("name", pi.getName());
        myPlace.addProperty("type", pi.getType());
        myPlace.addProperty("subType", "SLG");
        myPlace.addProperty("slgData", pi.getName());
        // Locale.US keeps a dot as the decimal separator on any device locale, and %.6f pads or
        // rounds to six places, so -122.4194 becomes "-122.419400".
        myPlace.addProperty("lat", String.format(Locale.US, "%.6f", pi.getLat()));
        myPlace.addProperty("long", String.format(Locale.US, "%.6f", pi.getLong()));

        String json = gson.toJson(myPlace);

        // The JSON text is sent as the myPlaceJson query parameter, which Retrofit URL-encodes.
        getMyPlacesService().addPlaceGeocoded(custKey, pi.getName(), json, callback);
    }

    public static void addMyPlace(String custKey, Poi pi, String placeName, AddMyPlaceServiceCallback callback) {
        // The Poi's id, type and name fill legacyRefKey, travelItemTypeCode and myPlaceName, while
        // the caller's placeName goes out as activeCategory.
        getMyPlacesService().addPlace(custKey, pi.getId(), pi.getType(), pi.getName(), placeName, callback);
    }

    private static MyPlacesServiceInterface getMyPlacesService(){
        // The outer check avoids locking once the proxy exists; the inner check stops two threads
        // that both saw null from each building one.
        if(myPlacesService == null){
            synchronized(MyPlacesAPI.class) {
                if (myPlacesService == null) {
                    Gson gson = new GsonBuilder().create();
                    myPlacesService = new RestAdapter.Builder()
                            .setEndpoint(SERVER_MASTER_SERVER)
                            .setConverter(new GsonConverter(gson))
                            .build()
                            .create(MyPlacesServiceInterface.class);
                }
            }
        }
        return myPlacesService;
    }

    /**
     * These marker subtypes fix the type Gson decodes into: MyPlaces for the list call, and a
     * single MyPlace for add and delete.
     */
    public interface MyPlacesServiceCallback extends Callback<MyPlaces> {
    }

    public interface DeleteMyPlaceServiceCallback extends Callback<MyPlace> {
    }

    public interface AddMyPlaceServiceCallback extends Callback<MyPlace> {
    }

    private interface MyPlacesServiceInterface {
        String MY_PLACES_ENDPOINT = "/tptserver.Engine?reqType=TPT&command=GETMYPLACESLIST";
        String DELETE_MY_PLACE_ENDPOINT = "/tptserver.Engine?reqType=TPT&command=DELETEMYPLACEFROMMYPLACES";
        String ADD_MY_PLACE_END_POINT = "/tptserver.Engine?reqType=TPT&command=ADDMYPLACETOMYPLACES";

        @GET(MY_PLACES_ENDPOINT)
        void fecthMyPlaces(@Query("userKey") String userKey, MyPlacesServiceCallback callback);

        @GET(DELETE_MY_PLACE_ENDPOINT)
        void deleteMyPlace(@Query("userKey") String userKey, @Query("myPlaceId") String myPlaceId, @Query("changeId") String changeId, DeleteMyPlaceServiceCallback callback);

        @GET(ADD_MY_PLACE_END_POINT)
        void addPlaceGeocoded(@Query("userKey") String userKey, @Query("myPlaceName") String myPlaceName,
                              @Query("myPlaceJson") String myPlaceJson,
                              AddMyPlaceServiceCallback callback);

        @GET(ADD_MY_PLACE_END_POINT)
        void addPlace(@Query("userKey") String userKey, @Query("legacyRefKey") String id,
                      @Query("travelItemTypeCode") String type, @Query("myPlaceName") String myPlaceName,
                      @Query("activeCategory") String activeCategory, AddMyPlaceServiceCallback callback);

    }
}
