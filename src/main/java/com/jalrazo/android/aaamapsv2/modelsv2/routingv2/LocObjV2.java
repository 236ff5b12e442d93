/*
 * Holds one location of a route result as plain fields with getters only. No constructor or setter
 * here assigns them, so they hold only what a reflective parser such as Gson writes in, and any
 * field missing from the input reads as null.
 */
package com.jalrazo.android.aaamapsv2.modelsv2.routingv2;

/**
 * Location entry of a route result (locObjs); coordinates stay strings as received.
 */
public class LocObjV2 {

    private String name;
    private String singleLineAddress;
    private String street;
    private String city;
    private String state;
    private String id;
    /**
     * rLong and rLat are text, so callers must parse them before any arithmetic.
     */
    private String rLong;
    private String rLat;
    private String via;

    public String getName() {
        return name;
    }

    public String getSingleLineAddress() {
        return singleLineAddress;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public String getRLong() {
        return rLong;
    }

    public String getRLat() {
        return rLat;
    }

    public String getVia() {
        return via;
    }
}
