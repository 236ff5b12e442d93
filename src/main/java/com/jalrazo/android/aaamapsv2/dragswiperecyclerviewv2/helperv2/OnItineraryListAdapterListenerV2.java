/*
 * Callbacks an itinerary list uses to report taps on rows and ferry items, pass a distance string,
 * clear or reset the route, show a message by id, and ask whether a route exists.
 */
package com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2;

import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionItemV2;

public interface OnItineraryListAdapterListenerV2 {
    void onItemClicked(int position, String address);

    void onFerryItemClicked(RouteExceptionItemV2 item, int position);

    void updateTotalDistanceTime(String distanceInMi);

    void clearRoute();

    public void resetRoute(boolean showRouteResetMsg);

    public void showSnackBarMessage(int messageId);

    boolean hasRoute();
}
