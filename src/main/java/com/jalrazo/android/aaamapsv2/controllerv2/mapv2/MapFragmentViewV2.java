/*
 * Declares what a map screen exposes to its controller and map managers: adding views, closing
 * with or without a rebuild, reacting to route and long-press coordinates, showing a built card in
 * the business card container, and reporting the current location.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.view.View;
import android.widget.FrameLayout;

import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;

public interface MapFragmentViewV2 extends AAAMapsViewV2
{
    void updateRoutePager();

    void addView (View view, FrameLayout.LayoutParams params);

    void debugInfo(String msg);

    void close(boolean rebuild);

    void mapRouteToCoordinate(LatLng latLng);

    void mapLongClickCoordinate(LatLng latLng);

    BusinessCard getBusinessCard();

    boolean dismissCloseableViews();

    void showViewInBusinessCardViewContainer(ViewBuilder viewBuilder);

    LatLng getCurrentLocation();
}
