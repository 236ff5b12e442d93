/*
 * Shows the user's saved places in a sticky-header list and keeps it in step with my-places
 * broadcasts. Its data comes from a parent callback that must be set before the view is created:
 * onViewCreated reuses the parent's cached list or asks it to load, and list broadcasts reread
 * that list. A receiver built in onCreateView is registered in onResume and unregistered in
 * onPause, so broadcasts are only applied while the fragment is resumed. The sort dialog stores
 * the chosen order through the parent and then refills the adapter.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.adaptersv2.MyPlacesAdapterV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import stickyheadersv2.StickyHeaderLayoutManager;

public class MyPlacesFragmentV2 extends Fragment implements MyPlacesSaveUnsaveDialogFragmentListenerV2 {

    /**
     * Set through setMyPlacesMyTripsFragmentCallback; it is used without null checks in
     * onViewCreated, the list-change handler and the sort dialog.
     */
    MyPlacesMyTripsFragmentV2 myPlacesMyTripsFragmentCallback;

    MyPlacesAdapterV2 adapter;
    RecyclerView myPlacesList;
    TextView emptyMyPlaces;
    ProgressBar loadingSpinner;
    Typeface latoRegular;
    MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;
    IntentFilter myPlacesChangedIntentFilter;


    public MyPlacesFragmentV2() {
    }

    public static MyPlacesFragmentV2 newInstance() {
        MyPlacesFragmentV2 fragment = new MyPlacesFragmentV2();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs once per fragment instance, so the adapter and typeface
        // are reused if the view is created again.
        adapter = new MyPlacesAdapterV2(getContext());
        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_places_v2, container, false);

        emptyMyPlaces = (TextView) rootView.findViewById(R.id.emptyMyPlaces);
        emptyMyPlaces.setTypeface(latoRegular);

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinner);

        myPlacesList = (RecyclerView) rootView.findViewById(R.id.myPlacesList);
        myPlacesList.setLayoutManager(new StickyHeaderLayoutManager());
        myPlacesList.setAdapter(adapter);

        // The spinner starts visible; onViewCreated hides it only when a cached list exists.
        loadingSpinner.setVisibility(View.VISIBLE);

        // A new receiver is made for each view; it is registered only later, in onResume.
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter(MyPlacesChangedBroadcastReceiverV2.MY_PLACES_CHANGED);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With an empty customer key no list is set and no load is requested, so the spinner shown
        // in onCreateView stays visible.
        if(!Strings.isEmpty(User.getInstance(getActivity()).getCustKey())){
            adapter.setMyPlacesMyTripsFragmentCallback(myPlacesMyTripsFragmentCallback);

            List<MarkerPoiItem> savedList = myPlacesMyTripsFragmentCallback.getMyPlacesList();

            //Do not refresh list unnecessarily
            if(savedList != null && savedList.size() > 0)
            {
                loadingSpinner.setVisibility(View.GONE);
                adapter.setMyPlaces(savedList);
            }
            else
            {
                // A null list or one with zero items counts as not loaded, so the spinner stays
                // and the parent is asked to load the places.
                loadingSpinner.setVisibility(View.VISIBLE);
                myPlacesMyTripsFragmentCallback.loadMyPlacesPOIs();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume so the receiver is never left registered while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
    }

    public void setMyPlacesMyTripsFragmentCallback(MyPlacesMyTripsFragmentV2 myPlacesMyTripsFragmentCallback) {
        this.myPlacesMyTripsFragmentCallback = myPlacesMyTripsFragmentCallback;
    }

    @Override
    public void onMyPlacesChanged(final LatLng latLng, final String myPlaceId, String myPlaceType, final MyPlaceAction myPlaceAction, String providerSource, String callerTag) {

        // The adapter update is posted to the main looper, so it runs on the UI thread whichever
        // thread delivers the callback.
        Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Only the coordinates, id and action are used; the type, provider source and
                // caller tag are ignored here.
                adapter.updateMyPlaceState(latLng, myPlaceId, myPlaceAction);
            }
        });

    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlacesNewList) {
        Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // The list passed in is not used; the current list is reread from the parent, then
                // the spinner and the empty label are both hidden.
                adapter.setMyPlaces(myPlacesMyTripsFragmentCallback.getMyPlacesList());
                loadingSpinner.setVisibility(View.GONE);
                updateIsEmpty(false);
            }
        });
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng poiLatLong, MyPlace myPlaceAddress) {
        Log.d(MyPlacesFragmentV2.class.getSimpleName(), myPlaceAddress.getName());
        // Unlike the other two callbacks this runs on the calling thread, and it always records
        // the place as ADDED under the address's id.
        adapter.updateMyPlaceState(poiLatLong, myPlaceAddress.getId(), MyPlaceAction.ADDED);
    }

    /**
     * Logs a sort tag, then shows a list dialog built from R.array.sort_list_v2.
     */
    protected void showCondensedSortDialog() {
        TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity() , "logTTPSavedPlacesPageView" ,
                "TTPSort");
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.sort_options)
                .items(R.array.sort_list_v2)
                .negativeText(R.string.close)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 0 sorts by name and index 1 by distance, following the item order
                        // in the array resource; any other index does nothing. The sort setting is
                        // stored before the list is reread.
                        if (which == 0) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity() , "logTTPSavedPlacesPageView" ,
                                    "TTPSortByName");
                            myPlacesMyTripsFragmentCallback.setSortSettings(SortSettingsStateRepo.SortListBy.NAME);
                            adapter.setMyPlaces(myPlacesMyTripsFragmentCallback.getMyPlacesList());
                        } else if (which == 1) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity() , "logTTPSavedPlacesPageView" ,
                                    "TTPSortByDistance");
                            myPlacesMyTripsFragmentCallback.setSortSettings(SortSettingsStateRepo.SortListBy.DISTANCE);
                            adapter.setMyPlaces(myPlacesMyTripsFragmentCallback.getMyPlacesList());
                        }
                    }
                });
        builder.show();
    }

    /**
     * True shows the empty-places label and false hides it.
     */
    public void updateIsEmpty(boolean emptyMyPlaces)
    {
        if(emptyMyPlaces)
        {
            this.emptyMyPlaces.setVisibility(View.VISIBLE);
        }
        else
        {
            this.emptyMyPlaces.setVisibility(View.GONE);
        }
    }
}
