/*
 * Keeps its own copy of a MarkerPoiItem list and binds each entry into a PoiCardViewHolderV2,
 * reading the distance units and current location from the fragment callback at bind time. The
 * same callback receives every user action: onAction maps card buttons to launch methods, and each
 * card's save callback forwards to launchRemove. The list changes only through setMyPlaces or
 * updateMyPlaceState, and each of them reports to the callback whether the list is now empty.
 */
package com.jalrazo.android.aaamapsv2.adaptersv2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiCardFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.aaamapsv2.viewv2.PoiCardViewHolderV2;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The member's saved places as cards (single_poi_card_v2), with their distance from the current
 * location. A card's actions go to the My Places / My Trips screen: details, map it, route to it,
 * and its save button removes the place.
 */
public class MyPlacesAdapterV2 extends RecyclerView.Adapter<PoiCardViewHolderV2> implements ViewOnActionListener {

    private final Context context;
    /**
     * Both fonts are loaded once in the constructor and reused for every holder.
     */
    private final Typeface latoRegular;
    private final Typeface latoHeavy;
    private List<MarkerPoiItem> myPlaces = new ArrayList<MarkerPoiItem>();
    private MyPlacesMyTripsFragmentCallbackV2 callback;

    public MyPlacesAdapterV2(Context context) {
        this.context = context;
        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(context);
        latoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(context);
    }

    public void setMyPlacesMyTripsFragmentCallback(MyPlacesMyTripsFragmentCallbackV2 callback) {
        this.callback = callback;
    }

    public void setMyPlaces(List<MarkerPoiItem> myPlaces) {
        // The list is copied, so removals here do not touch the caller's list; null is treated as
        // an empty list.
        this.myPlaces = myPlaces != null ? new ArrayList<MarkerPoiItem>(myPlaces) : new ArrayList<MarkerPoiItem>();
        notifyDataSetChanged();
        if (callback != null) {
            // Emptiness is reported only when a callback is already set, so the callback has to be
            // attached before setMyPlaces for the first report to arrive.
            callback.onMyPlacesEmpty(this.myPlaces.isEmpty());
        }
    }

    /** An unsaved place leaves the list at once; other changes redraw it. */
    public void updateMyPlaceState(LatLng latLng, String myPlaceId, MyPlaceAction myPlaceAction) {
        // Deletions match by exact LatLng equality and do not use myPlaceId, so every card at the
        // same coordinates is removed; for example, two saved places at one point both go.
        if (myPlaceAction == MyPlaceAction.DELETED && latLng != null) {
            // Removing through the iterator lets the list change while it is being walked without
            // a ConcurrentModificationException.
            Iterator<MarkerPoiItem> iterator = myPlaces.iterator();
            while (iterator.hasNext()) {
                MarkerPoiItem item = iterator.next();
                if (item.getPoi() != null && latLng.equals(item.getPoi().getLatLng())) {
                    iterator.remove();
                }
            }
            if (callback != null) {
                callback.onMyPlacesEmpty(myPlaces.isEmpty());
            }
        }
        // Every call ends in a full redraw, including non-delete actions and deletes with a null
        // latLng, so the cards refresh their saved state.
        notifyDataSetChanged();
    }

    @Override
    public PoiCardViewHolderV2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_poi_card_v2, parent, false);
        PoiCardViewHolderV2 holder = new PoiCardViewHolderV2(view, false, MyPlacesAdapterV2.class.getSimpleName(), null);
        holder.setDefaultFont(latoRegular);
        holder.setDefaultBoldFont(latoHeavy);
        return holder;
    }

    @Override
    public void onBindViewHolder(PoiCardViewHolderV2 holder, int position) {
        final MarkerPoiItem item = myPlaces.get(position);
        // An entry with no item, no POI or no callback is left unbound, so the recycled holder
        // keeps whatever it last showed.
        if (item != null && item.getPoi() != null && callback != null) {
            // The card's save button of a saved place unsaves it.
            PoiCardFragmentCallbackV2 saveButton = new PoiCardFragmentCallbackV2() {
                @Override
                public void triggerSaveToMyPlaces() {
                    // The whole item is passed on, so the callback decides how the place is
                    // removed; the list here changes only later, through updateMyPlaceState.
                    callback.launchRemove(item);
                }

                @Override
                public void triggerShowYouTubeVideo(Poi poi) {
                }

                @Override
                public void triggerChromeTabLaunch(Poi poi) {
                    ViewUtilsV2.triggerChromeTabLaunchOpenTable((Activity) context, poi.getOpenTablePath());
                }
            };
            // The adapter itself is passed as the card's action listener, so the card's buttons
            // come back through onAction below.
            holder.bindViewHolder(((AAAMapsApplication) context).getAAAMapsApplicationContext(), context, this, item,
                    null, callback.getDistanceUnits(), callback.getCurrentLocation(), saveButton, true, latoRegular);
        }
    }

    @Override
    public int getItemCount() {
        return myPlaces.size();
    }

    @Override
    public void onAction(ViewActionKey viewActionKey, Object source, String strTag, String viewTargetUrl) {
        // Actions that arrive before a callback is set, or whose source is not a MarkerPoiItem,
        // are dropped.
        if (callback == null || !(source instanceof MarkerPoiItem)) {
            return;
        }
        MarkerPoiItem item = (MarkerPoiItem) source;
        switch (viewActionKey) {
            case MORE_INFO:
                callback.launchMoreInfo(item);
                break;
            // Map-it and show-it lead to the same call and both open the place on the map.
            case MAP_IT:
            case SHOW_IT:
                callback.launchMapIt(item);
                break;
            case ROUTE_IT:
                callback.launchDirections(item);
                break;
            default:
                break;
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        // Returns null when the adapter was built with a context that is not a FragmentActivity.
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }
}
