/*
 * Base for POI list dialogs. It sets up a sticky-header list with a POIListAdapter, asks the
 * subclass to load items on every resume, and reacts to card actions and My Places changes. The
 * flow runs like this: onViewCreated builds the adapter, and onResume either closes the screen or
 * calls loadMarkerPoiItems. Each later change, such as a new sort order or a My Places update,
 * calls loadMarkerPoiItems again. Card actions always use the main map's marker manager, whatever
 * list is shown.
 */
package com.jalrazo.android.aaamaps.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrazo.android.aaamaps.controller.fragment.moreinfo.AAAMoreInfoFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.placeslist.POIListAdapter;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A list of POIs with sticky headers (its layout holds stickyListView): the concrete screen loads
 * the items; a POI's card actions show it on the map, open its details or save it to My Places.
 * A members-only list closes when nobody is logged in, if the screen says so.
 */
public abstract class POIListDialogFragment extends ToolBarDialogFragment
        implements MyPlacesSaveUnsaveDialogFragmentListener, ViewOnActionListener {

    /**
     * Built in onViewCreated; subclasses fill it from loadMarkerPoiItems.
     */
    protected POIListAdapter adapter;
    protected StickyListHeadersListView stickyListHeadersListView;

    /**
     * The screen closes in onResume only when both this and shouldCloseIfNotLoggedIn return true
     * and no customer key is set.
     */
    public abstract boolean isForMembersOnly();

    public abstract boolean shouldCloseIfNotLoggedIn();

    /**
     * Called on each resume, after a sort choice and after any My Places change, so it must work
     * when run repeatedly.
     */
    protected abstract void loadMarkerPoiItems();

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        // Returning null makes FullScreenDialogFragment inflate getInjectedLayoutResId, and that
        // layout must contain R.id.stickyListView for onViewCreated.
        return null;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum buttonEnum) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickyListHeadersListView = (StickyListHeadersListView) view.findViewById(R.id.stickyListView);
        // getAAAaaMapsApplicationContext throws IllegalStateException when the host activity does
        // not implement AAAMapsApplication, so this screen must be shown from such an activity.
        adapter = new POIListAdapter(getAAAaaMapsApplicationContext(), this, true);
        stickyListHeadersListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so if the user logs out while another screen is on top, this
        // list closes when they come back to it.
        if (isForMembersOnly() && shouldCloseIfNotLoggedIn() && !isLoggedIn()) {
            popMeOffBackStack();
        } else {
            loadMarkerPoiItems();
        }
    }

    protected boolean isLoggedIn() {
        // Logged in means the user's customer key is non-empty.
        return Strings.notEmpty(User.getInstance(getActivity()).getCustKey());
    }

    /** Sort by name or by distance (R.array.sort_list_v2), then reload the list. */
    protected void showCondensedSortDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.sort_list_by)
                .items(R.array.sort_list_v2)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Index 0 of the array maps to NAME and any other index maps to DISTANCE;
                        // for example, picking the second entry (which = 1) sorts by distance.
                        getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(
                                which == 0 ? SortSettingsStateRepo.SortListBy.NAME : SortSettingsStateRepo.SortListBy.DISTANCE, true);
                        loadMarkerPoiItems();
                    }
                })
                .show();
    }

    @Override
    public void onAction(ViewActionKey viewActionKey, Object source, String strTag, String viewTargetUrl) {
        // Only POI items are handled; actions from any other source are ignored.
        if (!(source instanceof MarkerPoiItem)) {
            return;
        }
        MarkerPoiItem item = (MarkerPoiItem) source;
        BaseMapMarkerPoiItemsManager manager = getAAAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager();
        switch (viewActionKey) {
            case MAP_IT:
                // The POI's id and type are left as a pending click in the main map's repository,
                // and this screen is popped so the map underneath can act on them.
                manager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(item.getPoi().getId(), item.getPoi().getType());
                popMeOffBackStack();
                break;
            case MORE_INFO:
                String tag = getFragmentTagName(AAAMoreInfoFragment.class);
                // Details open as a child screen above this list, tied to the main map's manager
                // key.
                addChildBackFragment(AAAMoreInfoFragment.newInstance(tag, getString(R.string.more_info), item, true, true,
                        BaseMapMarkerPoiItemsManager.class.getSimpleName(), false), tag);
                break;
            case SAVE_IT:
                // The save/unsave dialog is shown on the activity's fragment manager and given the
                // main map's manager key.
                MyPlacesSaveUnsaveDialogFragment.newInstance(item.getPoi().getId(), item.getPoi().getType(),
                        BaseMapMarkerPoiItemsManager.class.getSimpleName())
                        .show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
                break;
            default:
                break;
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onMyPlacesChanged(LatLng poiLatLong, String myPlaceId, String poiType, MyPlaceAction actionCode, String myPlaceData) {
        // Either kind of change reloads the whole list rather than updating one row.
        loadMarkerPoiItems();
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaces) {
        loadMarkerPoiItems();
    }
}
