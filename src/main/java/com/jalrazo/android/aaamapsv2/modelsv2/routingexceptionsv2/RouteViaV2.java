package com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2;

/**
 * A via the route-exceptions service proposes for a point (for example a ferry terminal): its name
 * and the point to route through instead (newX = longitude, newY = latitude).
 */
public class RouteViaV2 {

    /**
     * Filled only by deserialization, since there are no setters. The coordinates stay strings,
     * and callers parse them.
     */
    private String via;
    private String newX;
    private String newY;

    public String getVia() {
        return via;
    }

    public String getNewX() {
        return newX;
    }

    public String getNewY() {
        return newY;
    }
}
