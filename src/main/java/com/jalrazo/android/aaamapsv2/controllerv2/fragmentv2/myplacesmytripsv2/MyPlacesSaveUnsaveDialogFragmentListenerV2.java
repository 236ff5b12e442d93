/*
 * Receives what a my-places broadcast carries; MyPlacesChangedBroadcastReceiverV2 calls exactly
 * one of these per broadcast it forwards: a change to one place, a new list, or an added geocoded
 * location.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MyPlacesSaveUnsaveDialogFragmentListenerV2 {
    void onMyPlacesChanged(LatLng poiLatLong, String myPlaceId, String myPlaceType, MyPlaceAction myPlaceAction, String providerSource, String callerTag);

    void onMyPlacesChanged(List<MyPlace> myPlacesNewList);

    void onGeocodedLocationAddedToMyPlaces(LatLng poiLatLong, MyPlace myPlaceAddress);
}
