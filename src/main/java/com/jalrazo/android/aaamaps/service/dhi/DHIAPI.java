/*
 * Requests DHI projects for a four-cornered map area from a fixed server through Retrofit and
 * hands the parsed result to the caller's callback. Each call builds a Gson converter and a new
 * REST adapter and stores the generated proxy in a field. It then encodes the corners into one
 * extent string and issues an asynchronous GET that also carries the current time in milliseconds.
 */
package com.jalrazo.android.aaamaps.service.dhi;

import android.support.annotation.NonNull;

import com.jalrazo.android.aaamaps.model.dhi.DHIProjects;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public class DHIAPI{

    private static final String SERVER_URL = "http://maps-gateway.example/servlet";
    private InternalDHIAPI internalAPIFacade;

    public enum DHIProjectType {ALL, DNC, SCENIC}

    private interface InternalDHIAPI{
        /**
         * The path already holds fixed query parameters, and Retrofit appends the time and extent
         * parameters after them.
         */
        String DHI_END_POINT = "/TripTik2014.Engine?reqType=traveler&command=DYNAMICDHI&version=2014";

        /**
         * With encodeValue false the extent goes out exactly as built, because its "%20"
         * separators are already percent-encoded and would become "%2520" if encoded again.
         */
        @GET(DHI_END_POINT)
        void fetchDHIProjectsByExtent(@Query("time") long timeStamp,
                                      @Query(value = "dhiExtent", encodeValue = false) String encodedDhiExtent,
                                      Callback<DHIProjects> callback);
    }

    /**
     * fetches DHI projects within the specified latitude/longitude extents
     * @param ne - the latitude/longitude of the northeast corner
     * @param sw - the latitude/longitude of the southwest corner
     * @param nw - the latitude/longitude of the northwest corner
     * @param se - the latitude/longitude of the southeast corner
     * @param callback - the result callback
     */
    public void fetchDHIProjectsByExtent(@NonNull LatLng ne , @NonNull LatLng sw, @NonNull LatLng nw, @NonNull LatLng se,
                                @NonNull Callback<DHIProjects> callback){
        Gson gson = new GsonBuilder().create();
        // The adapter and proxy are rebuilt on every call, and each build replaces the field.
        internalAPIFacade = new RestAdapter.Builder()
                .setEndpoint(SERVER_URL)
                .setConverter(new GsonConverter(gson))
                .build()
                .create(InternalDHIAPI.class);

        String stringEncodedExtent = getStringEncodedExtent(ne, sw, nw, se);
        internalAPIFacade.fetchDHIProjectsByExtent(System.currentTimeMillis(), stringEncodedExtent, callback);
    }

    /**
     * Emits the points NE, NW, SE, SW, then NE again so the ring closes, each as
     * "longitude%20latitude" and joined by ",%20"; for example, NE(lat 1, lng 2), NW(1, 0), SE(0,
     * 2), SW(0, 0) give "2.0%201.0,%200.0%201.0,%202.0%200.0,%200.0%200.0,%202.0%201.0".
     */
    private String getStringEncodedExtent(LatLng ne , LatLng sw, LatLng nw, LatLng se){
        StringBuilder sb = new StringBuilder();
        sb.append(ne.longitude)
                .append("%20")
                .append(ne.latitude)
                .append(",%20")
                .append(nw.longitude)
                .append("%20")
                .append(nw.latitude)
                .append(",%20")
                .append(se.longitude)
                .append("%20")
                .append(se.latitude)
                .append(",%20")
                .append(sw.longitude)
                .append("%20")
                .append(sw.latitude)
                .append(",%20")
                .append(ne.longitude)
                .append("%20")
                .append(ne.latitude);
        return sb.toString();
    }
}
