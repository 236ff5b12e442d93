/*
 * Lists the signed-in member's saved places inside the shared POI list dialog, and fills its
 * adapter from the marker POI repository only when the user has a non-empty customer key. A footer
 * view opens the condensed sort dialog and is hidden when the adapter starts out empty. While
 * resumed, the fragment listens on the local broadcast manager for "MY_PLACES_CHANGED" and then
 * resets the empty label and reloads the list. The receiver is registered in onResume and
 * unregistered in onPause, so changes sent while paused do not reach it.
 */
package com.jalrazo.android.aaamaps.controller.fragment.myplaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.POIListDialogFragment;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;

public class MyPlacesListFragment extends POIListDialogFragment {

    protected TextView listFooter;

    public static MyPlacesListFragment newInstance() {
        return new MyPlacesListFragment();
    }

    @Override
    protected String getConcreteClassName() {
        return MyPlacesListFragment.class.getSimpleName();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_my_places;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer is the view with id poiSortButton, and tapping it opens the condensed sort
        // dialog.
        listFooter = (TextView) view.findViewById(R.id.poiSortButton);
        if (listFooter != null) {
            listFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCondensedSortDialog();
                }
            });
        }

        // Decides, before the empty check below, whether an empty list shows the "no places" view.
        setUpEmptyLabel();

        // Nothing was loaded (for example, no customer key), so the sort footer is hidden.
        if(adapter.getCount() == 0) {
            listFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the emptyMyPlaces view the list's empty view only for logged-in users and hides it
     * otherwise. It runs again on each change broadcast, so visibility follows the current login
     * state.
     */
    private void setUpEmptyLabel() {
        View view = getView();
        View v = view.findViewById(R.id.emptyMyPlaces);
        if (isLoggedIn()) {
            v.setVisibility(View.VISIBLE);
            stickyListHeadersListView.setEmptyView(v);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadMarkerPoiItems() {
        FragmentActivity activity = getActivity();
        // With no activity or an empty customer key, the adapter is not touched, so whatever items
        // it held before stay in place.
        if (activity != null && Strings.notEmpty(User.getInstance(activity).getCustKey())) {
            adapter.setMarkerPoiItems(getAAAaaMapsApplicationContext()
                    .getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().
                    getSortedPOIList(getActivity(), true,
                            false, false));
        }
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected int getMenuPosition() {
        return 7;
    }

    @Override
    public boolean isForMembersOnly() {
        return true;
    }

    @Override
    public boolean shouldCloseIfNotLoggedIn() {
        return true;
    }


    /**
     * Reacts to each "MY_PLACES_CHANGED" broadcast, including those sent by the save/unsave
     * dialog, by re-checking the empty label and reloading the sorted list.
     */
    private BroadcastReceiver myPlacesUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUpEmptyLabel();
            loadMarkerPoiItems();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This action string must match the one the save/unsave dialog broadcasts, or updates are
        // missed.
        IntentFilter intentFilter = new IntentFilter("MY_PLACES_CHANGED");
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(myPlacesUpdatedBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).
                unregisterReceiver(myPlacesUpdatedBroadcastReceiver);
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace originMyPlaceAddress) {

    }
}
