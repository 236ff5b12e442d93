/*
 * Read-only holder of one saved trip's id, name, change id and last-change text, all kept as
 * strings; no constructor or setter here assigns them.
 */
package com.jalrazo.android.aaamaps.model.mytrips;

/** One saved trip of the list GETMYROUTESLIST answers. */
public class RouteItem {

    private String myRouteId;
    private String name;
    private String changeId;
    private String lastChange;

    public String getMyRouteId() {
        return myRouteId;
    }

    public String getName() {
        return name;
    }

    public String getChangeId() {
        return changeId;
    }

    public String getLastChange() {
        return lastChange;
    }
}
