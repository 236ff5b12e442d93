/*
 * Sends a device registration request to the route server through a Retrofit REST interface. The
 * interface is created lazily on first use and then cached in a static field. register forwards
 * its arguments as query parameters, and the result arrives asynchronously in the supplied
 * callback.
 */
package com.jalrazo.android.aaamaps.service.registration;

import com.jalrazo.android.aaamaps.model.registration.Registration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public final class TPTRegistrationAPI {
    /**
     * SharedPreferences key under which a successful registration is recorded as true.
     */
    public static final String TPT_REGISTRATION_STATUS = "TPT_REGISTRATION_STATUS";
    private static RegistrationServiceInterface registrationServiceInterface;

    private TPTRegistrationAPI() {
        /*
         * Constructor is private to prevent instantiation.
         */
    }

    public static void register(String fullDeviceID, String bannerName, String alias, TPTRegistrationServiceCallback callback) {
        getRegistrationServiceInterface().register(fullDeviceID, bannerName, alias, callback);
    }


    /**
     * The first call builds the RestAdapter with a Gson converter; later calls reuse the cached
     * proxy.
     */
    private static RegistrationServiceInterface getRegistrationServiceInterface() {

        if (registrationServiceInterface == null) {
            Gson gson = new GsonBuilder().create();
            RestAdapter restAdapter = new RestAdapter.Builder() //
                    .setEndpoint(ROUTE_MASTER_SERVER) //
                    .setConverter(new GsonConverter(gson)) //
                    .build();
            registrationServiceInterface = restAdapter.create(RegistrationServiceInterface.class);
        }
        return registrationServiceInterface;
    }

    private interface RegistrationServiceInterface {
        String REGISTRATION_END_POINT = "/tptserver.Engine?reqType=TPT&command=REGISTERTPTUSER";

        /**
         * A void return with a trailing Callback makes Retrofit run the call asynchronously and
         * deliver success or failure to handler.
         */
        @GET(REGISTRATION_END_POINT)
        void register(@Query("userKey") String fullDeviceID,
                      @Query("memberIndicator") String bannerName,
                      @Query("clubCode") String alias,
                      TPTRegistrationServiceCallback handler);

    }

    private static final String ROUTE_MASTER_SERVER = "https://gis.routeserver.example/servlet";

    public interface TPTRegistrationServiceCallback extends Callback<Registration> {
    }
}
