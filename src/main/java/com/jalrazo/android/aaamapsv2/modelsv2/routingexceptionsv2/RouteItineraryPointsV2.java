package com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Collects route points in insertion order and turns them into one JSON object keyed by position.
 */
public class RouteItineraryPointsV2 {

    private ArrayList<RouteItineraryPointXYV2> routeItineraryPointXYs = new ArrayList<>();

    public void add(RouteItineraryPointXYV2 point) {
        routeItineraryPointXYs.add(point);
    }

    /**
     * One Gson instance serves every getJsonObj call on this object.
     */
    Gson gson = new Gson();

    /**
     * Builds a fresh object on each call: three points give keys "0", "1" and "2", each mapped to
     * Gson's tree for that point, and an empty list gives {}.
     */
    public JsonObject getJsonObj() {
        int i = 0;
        JsonObject routeItineraryPointsJsonObj = new JsonObject();

        for (RouteItineraryPointXYV2 point : routeItineraryPointXYs) {
            JsonElement jsonElement = gson.toJsonTree(point);
            routeItineraryPointsJsonObj.add(String.valueOf(i), jsonElement);
            i++;
        }

        return routeItineraryPointsJsonObj;
    }
}
