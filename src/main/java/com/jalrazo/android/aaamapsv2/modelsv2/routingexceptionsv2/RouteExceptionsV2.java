package com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2;

import java.util.ArrayList;

/**
 * Wraps an ordered list of route exception items with add, clear, size and indexed lookup.
 */
public class RouteExceptionsV2 {

    private ArrayList<RouteExceptionItemV2> exceptionItems = new ArrayList<>();

    /**
     * Replaces the list by reference; after passing null, add, clear, size and lookup throw
     * NullPointerException.
     */
    public void setExceptionItems(ArrayList<RouteExceptionItemV2> exceptionItems) {
        this.exceptionItems = exceptionItems;
    }

    public void add(RouteExceptionItemV2 item) {
        exceptionItems.add(item);
    }

    public void clear() {
        exceptionItems.clear();
    }

    public int size() {
        return exceptionItems.size();
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException from ArrayList.
     */
    public RouteExceptionItemV2 getRouteExceptionItem(int index) {
        return exceptionItems.get(index);
    }
}
