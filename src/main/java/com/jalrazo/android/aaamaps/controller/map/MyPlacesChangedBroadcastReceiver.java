/*
 * Unpacks the extras of a MyPlaces-changed broadcast and calls exactly one method of the
 * registered listener, chosen by which extras are present. If a position is present, a MyPlace
 * under MY_PLACE_ADDRESS means a geocoded location was saved; otherwise it is a single change
 * identified by id and type. With no position, a MY_PLACES_NEW_LIST list replaces all saved
 * places. In every other case, such as no extras, no listener or neither key present, nothing
 * happens.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Passes 'MyPlaces' change broadcasts on to the registered listener.
 */
public class MyPlacesChangedBroadcastReceiver extends BroadcastReceiver {

    /**
     * The action string that receivers register their IntentFilter on.
     */
    public static final String MY_PLACES_CHANGED = "MY_PLACES_CHANGED";

    public static final String MY_PLACES_NEW_LIST = "MY_PLACES_NEW_LIST";

    /**
     * The key string differs from the constant's name, so senders must use the constant itself.
     */
    public static final String MY_PLACE_LAT_LONG = "POI_LAT_LONG";
    public static final String MY_PLACE_ID = "MY_PLACE_ID";
    public static final String MY_PLACE_TYPE = "MY_PLACE_TYPE";
    public static final String MY_PLACE_ACTION = "MY_PLACE_ACTION";
    public static final String MY_PLACE_ADDRESS = "MY_PLACE_ADDRESS";
    public static final String MY_POI_PROVIDER_SOURCE = "MY_POI_PROVIDER_SOURCE";

    private MyPlacesSaveUnsaveDialogFragmentListener myPlacesSaveUnsaveDialogFragmentListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null){

            Bundle bundle = intent.getExtras();
            if(bundle != null){

                LatLng myPlaceLatLng = bundle.getParcelable(MyPlacesChangedBroadcastReceiver.MY_PLACE_LAT_LONG);
                String myPlaceID = bundle.getString(MyPlacesChangedBroadcastReceiver.MY_PLACE_ID);
                String myPlaceType = bundle.getString(MyPlacesChangedBroadcastReceiver.MY_PLACE_TYPE);
                MyPlaceAction myPlaceAction = (MyPlaceAction) bundle.getSerializable(MyPlacesChangedBroadcastReceiver.MY_PLACE_ACTION);

                // Read for every broadcast but used only when no position is present.
                ArrayList<MyPlace> myPlaceList = bundle.getParcelableArrayList(MyPlacesChangedBroadcastReceiver.MY_PLACES_NEW_LIST);

                MyPlace myPlace = bundle.getParcelable(MyPlacesChangedBroadcastReceiver.MY_PLACE_ADDRESS);
                String myPoiProvideSource = bundle.getString(MyPlacesChangedBroadcastReceiver.MY_POI_PROVIDER_SOURCE);

                // With no listener set, the broadcast is dropped.
                if(this.myPlacesSaveUnsaveDialogFragmentListener != null){

                    // A position takes precedence, so a broadcast that carries both a position and
                    // a list is handled as a single-place change.
                    if(myPlaceLatLng != null){

                        if(myPlace != null){

                            // geocoded location is being updated to MyPlaces list
                            this.myPlacesSaveUnsaveDialogFragmentListener.onGeocodedLocationAddedToMyPlaces(myPlaceLatLng, myPlace);

                        }else{

                            // regular update in 'MyPlaces'
                            this.myPlacesSaveUnsaveDialogFragmentListener.onMyPlacesChanged(myPlaceLatLng, myPlaceID, myPlaceType, myPlaceAction, myPoiProvideSource);

                        }

                    }else if(myPlaceList != null){

                        // A list with no position means the whole saved-place list changed.
                        this.myPlacesSaveUnsaveDialogFragmentListener.onMyPlacesChanged(myPlaceList);

                    }

                }

            }

        }

    }//onReceive

    /**
     * Must be called before the receiver is registered, or broadcasts received earlier are
     * dropped.
     */
    public void setMyPlacesSaveUnsaveDialogFragmentListener(MyPlacesSaveUnsaveDialogFragmentListener myPlacesSaveUnsaveDialogFragmentListener){

        this.myPlacesSaveUnsaveDialogFragmentListener = myPlacesSaveUnsaveDialogFragmentListener;


    }


}
