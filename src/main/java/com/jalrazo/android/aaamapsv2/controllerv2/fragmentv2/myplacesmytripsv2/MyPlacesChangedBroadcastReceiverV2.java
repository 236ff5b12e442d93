/*
 * Turns "my places changed" broadcasts into calls on one listener. It reads every extra under the
 * key constants below and picks a callback: coordinates plus a place address go to the
 * geocoded-location callback, coordinates alone go to the per-place change callback, and a new
 * list without coordinates goes to the list callback. Nothing is forwarded when the intent, its
 * extras or the listener is null, or when the extras have neither coordinates nor a list. The
 * listener must be set through the setter before broadcasts arrive.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MyPlacesChangedBroadcastReceiverV2 extends BroadcastReceiver {

    public static final String MY_PLACE_LAT_LONG = "POI_LAT_LONG";
    public static final String MY_PLACE_ID = "MY_PLACE_ID";
    public static final String MY_PLACE_TYPE = "MY_PLACE_TYPE";
    public static final String MY_PLACE_ACTION = "MY_PLACE_ACTION";
    public static final String MY_PLACES_NEW_LIST = "MY_PLACES_NEW_LIST";
    public static final String MY_PLACE_ADDRESS = "MY_PLACE_ADDRESS";
    public static final String MY_POI_PROVIDER_SOURCE = "MY_POI_PROVIDER_SOURCE";
    public static final String CALLER_TAG = "CALLER_TAG";

    /**
     * Broadcast action that receivers filter on; MyPlacesFragmentV2 builds its IntentFilter from
     * it.
     */
    public static final String MY_PLACES_CHANGED = "MY_PLACES_CHANGED";

    /**
     * Only one listener is held; each call to the setter replaces the previous one.
     */
    private MyPlacesSaveUnsaveDialogFragmentListenerV2 myPlacesSaveUnsaveDialogFragmentListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                LatLng poiLatLong = bundle.getParcelable(MY_PLACE_LAT_LONG);
                String myPlaceId = bundle.getString(MY_PLACE_ID);
                String myPlaceType = bundle.getString(MY_PLACE_TYPE);
                // A missing extra yields null, which casts without error; a value of another type
                // would throw ClassCastException here.
                MyPlaceAction myPlaceAction = (MyPlaceAction) bundle.getSerializable(MY_PLACE_ACTION);
                ArrayList<MyPlace> myPlacesNewList = bundle.getParcelableArrayList(MY_PLACES_NEW_LIST);
                MyPlace myPlaceAddress = bundle.getParcelable(MY_PLACE_ADDRESS);
                String providerSource = bundle.getString(MY_POI_PROVIDER_SOURCE);
                String callerTag = bundle.getString(CALLER_TAG);

                if (myPlacesSaveUnsaveDialogFragmentListener != null) {
                    // Coordinates take priority: a broadcast that carries both coordinates and a
                    // new list only reaches one of the coordinate-based callbacks.
                    if (poiLatLong != null) {

                        if (myPlaceAddress != null) {
                            // geocoded location
                            myPlacesSaveUnsaveDialogFragmentListener.onGeocodedLocationAddedToMyPlaces(poiLatLong, myPlaceAddress);
                        } else {
                            // default
                            myPlacesSaveUnsaveDialogFragmentListener.onMyPlacesChanged(poiLatLong, myPlaceId, myPlaceType, myPlaceAction, providerSource, callerTag);
                        }

                    } else if (myPlacesNewList != null) {
                        myPlacesSaveUnsaveDialogFragmentListener.onMyPlacesChanged(myPlacesNewList);

                    }
                }
            }
        }
    }

    public void setMyPlacesSaveUnsaveDialogFragmentListener(MyPlacesSaveUnsaveDialogFragmentListenerV2 myPlacesSaveUnsaveDialogFragmentListener) {
        this.myPlacesSaveUnsaveDialogFragmentListener = myPlacesSaveUnsaveDialogFragmentListener;
    }
}
