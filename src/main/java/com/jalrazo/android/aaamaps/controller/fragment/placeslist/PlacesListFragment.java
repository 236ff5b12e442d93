/*
 * Configures the shared POI list dialog as a places list with its own layout and menu slot 2, open
 * to non-members and kept open when logged out. When the view is created, the adapter is filled
 * from the map's marker repository as a sorted list, and the choice of empty view depends on
 * whether every map category is switched off. Later reloads refill the adapter the same way after
 * a short delay. A footer button, when the layout has one, opens the condensed sort dialog.
 */
package com.jalrazo.android.aaamaps.controller.fragment.placeslist;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.POIListDialogFragment;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.LatLng;

public class PlacesListFragment extends POIListDialogFragment {

	protected TextView listFooter;

	public static PlacesListFragment newInstance() {
		return new PlacesListFragment();
	}

	@Override
	protected String getConcreteClassName() {
		return PlacesListFragment.class.getSimpleName();
	}

	@Override
	protected boolean actionNavigationCallback() {
		return false;
	}

	@Override
	protected int getInjectedLayoutResId() {
		return R.layout.fragment_places_list;
	}

	@Override
	public boolean isForMembersOnly() {
		return false;
	}

	@Override
	public boolean shouldCloseIfNotLoggedIn() {
		return false;
	}

	@Override
	protected int getMenuPosition() {
		return 2;
	}

	@Override
	protected void loadMarkerPoiItems() {
		// The refill is posted 500 ms later to the looper of the thread that calls this method.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The fragment can detach during the delay, so the refill is skipped unless an
				// activity is still attached.
				if (isActivityAttached()) {
					adapter.setMarkerPoiItems(getAAAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, true, true));
				}
			}
		}, 500);
	}

	@Override
	public void onGeocodedLocationAddedToMyPlaces(LatLng myPlacesItemId, MyPlace myPlaceItem) {
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listFooter = (TextView) view.findViewById(R.id.poiSortButton);
		// The layout may not contain the sort button, so the listener is attached only when it is
		// found.
		if (listFooter != null) {
			listFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCondensedSortDialog();

				}
			});
		}
		// When all categories are off, the list shows the no-categories message and the zoom-in
		// hint is hidden; otherwise the two swap roles.
		if (getAAAaaMapsApplicationContext().getIMapCategoriesRepo().areAllCategoriesOff()) {
			stickyListHeadersListView.setEmptyView(view.findViewById(R.id.emptyPoiNoCategories));
			view.findViewById(R.id.emptyPoiZoomIn).setVisibility(View.GONE);
		} else {
			stickyListHeadersListView.setEmptyView(view.findViewById(R.id.emptyPoiZoomIn));
			view.findViewById(R.id.emptyPoiNoCategories).setVisibility(View.GONE);
		}

		adapter.setMarkerPoiItems(getAAAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, true, true));
		// An empty list has nothing to sort, so the sort footer is hidden.
		if (adapter.getCount() == 0) {
			listFooter.setVisibility(View.GONE);
		}
	}
}
