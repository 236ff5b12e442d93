/*
 * Declares what a map screen's view must offer on top of AAAMapsView: location and bearing updates
 * with a tracking state, access to the business card, hosting of built views and added child
 * views, closing, the current location, routing and long-click actions at a coordinate, route
 * pager refresh and dismissal of closeable views.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.view.AAAMapsView;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;

public interface MapFragmentView extends AAAMapsView
{
	void onLocationAndBearingUpdate(Location location, AAAMapsController.LocationTrackingState locationTrackingState);

	BusinessCard getBusinessCard();

	void showViewInBusinessCardViewContainer(ViewBuilder convertView);

	void addView(View relativeLayout, FrameLayout.LayoutParams layoutParams);

	void close(boolean b);

	LatLng getCurrentLocation();

	void debugInfo(String s);

	void mapRouteToCoordinate(LatLng coordinate);

	void mapLongClickCoordinate(LatLng coordinate);

	void updateRoutePager();

	public boolean dismissCloseableViews();
}
