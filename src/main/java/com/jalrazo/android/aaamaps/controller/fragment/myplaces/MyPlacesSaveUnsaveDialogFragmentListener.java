/*
 * A callback contract for screens that react to My Places changes: one place added or removed at
 * given coordinates, a whole replacement list, or a geocoded address newly saved.
 */
package com.jalrazo.android.aaamaps.controller.fragment.myplaces;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MyPlacesSaveUnsaveDialogFragmentListener {
    void onMyPlacesChanged (LatLng poiLatLong, String myPlaceId, String poiType,
                            MyPlaceAction actionCode, String myPlaceData);
    void onMyPlacesChanged (List<MyPlace> myPlaces);

    void onGeocodedLocationAddedToMyPlaces (LatLng poiLatLong, MyPlace originMyPlaceAddress);
}
