/*
 * Feeds a RecyclerView with POI cards built from a list of MarkerPoiItem. setMarkerPoiItems swaps
 * the list and redraws. onCreateViewHolder inflates a card holder and stamps it with the current
 * panel id and name. onBindViewHolder passes each item, the distance units and the fixed reference
 * location to that holder, with a per-card button callback. The two fonts are loaded once in the
 * constructor and shared by every holder, and setPanelInfo must run before holders are created
 * because each holder keeps the values it was given.
 */
package com.jalrazo.android.aaamapsv2.adaptersv2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiCardFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.aaamapsv2.viewv2.PoiCardViewHolderV2;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The POIs of a travel guide's tab as cards (single_poi_card_v2), with their distance from the map's
 * last location; card actions (and the save button) go to the listener, tagged with the guide's panel
 * id and name.
 */
public class TravelGuidesPoiAdapterV2 extends RecyclerView.Adapter<PoiCardViewHolderV2> {

    private final Context context;
    private final DistanceUnits distanceUnits;
    /**
     * Fixed for the adapter's life and passed to every bind as the reference point, so a new
     * location needs a new adapter.
     */
    private final LatLng lastLatLng;
    private final Typeface latoRegular;
    private final Typeface latoHeavy;
    /**
     * Starts empty so getItemCount works before any list is set.
     */
    private List<MarkerPoiItem> markerPoiItems = new ArrayList<MarkerPoiItem>();
    private ViewOnActionListener viewOnActionListener;
    /**
     * Null until setPanelInfo; holders copy these at creation, while the save callback reads them
     * when pressed.
     */
    private String panelId;
    private String panelName;

    public TravelGuidesPoiAdapterV2(Context context, DistanceUnits distanceUnits, LatLng lastLatLng) {
        this.context = context;
        this.distanceUnits = distanceUnits;
        this.lastLatLng = lastLatLng;
        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(context);
        latoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(context);
    }

    public void setMarkerPoiItems(List<MarkerPoiItem> markerPoiItems) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null;
        // the caller's list is kept by reference.
        this.markerPoiItems = markerPoiItems != null ? markerPoiItems : new ArrayList<MarkerPoiItem>();
        notifyDataSetChanged();
    }

    public void setViewOnActionListener(ViewOnActionListener viewOnActionListener) {
        this.viewOnActionListener = viewOnActionListener;
    }

    /**
     * Nothing is redrawn here: holders already created keep their old panel values, and only save
     * presses pick up the new ones.
     */
    public void setPanelInfo(String panelId, String panelName) {
        this.panelId = panelId;
        this.panelName = panelName;
    }

    /** A place saved or unsaved: its card shows the new state (the items hold the saved place). */
    public void updateMyPlaceState(LatLng latLng, String myPlaceId, MyPlaceAction myPlaceAction) {
        notifyDataSetChanged();
    }

    @Override
    public PoiCardViewHolderV2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_poi_card_v2, parent, false);
        // Panel id and name are read at this moment, so holders created before setPanelInfo hold
        // nulls.
        PoiCardViewHolderV2 holder = new PoiCardViewHolderV2(view, true, panelId, panelName);
        holder.setDefaultFont(latoRegular);
        holder.setDefaultBoldFont(latoHeavy);
        return holder;
    }

    @Override
    public void onBindViewHolder(PoiCardViewHolderV2 holder, int position) {
        // A null item, or one without a POI, is skipped and the holder is not bound.
        final MarkerPoiItem item = markerPoiItems.get(position);
        if (item != null && item.getPoi() != null) {
            // The card's save button saves the POI; its booking link opens the restaurant's booking page.
            PoiCardFragmentCallbackV2 cardButtons = new PoiCardFragmentCallbackV2() {
                @Override
                public void triggerSaveToMyPlaces() {
                    // Reports the card's item with the panel fields as they stand at the moment of
                    // the press.
                    viewOnActionListener.onAction(ViewActionKey.SAVE_IT, item, panelId, panelName);
                }

                @Override
                public void triggerShowYouTubeVideo(Poi poi) {
                }

                @Override
                public void triggerChromeTabLaunch(Poi poi) {
                    // Opens the POI's booking path from the adapter's context, which is cast to an
                    // Activity here.
                    ViewUtilsV2.triggerChromeTabLaunchOpenTable((Activity) context, poi.getOpenTablePath());
                }
            };
            holder.bindViewHolder(((AAAMapsApplication) context).getAAAMapsApplicationContext(), context,
                    viewOnActionListener, item, null, distanceUnits, lastLatLng, cardButtons, true, latoRegular);
        }
    }

    @Override
    public int getItemCount() {
        // Counts null entries too; they are skipped at bind time.
        return markerPoiItems.size();
    }
}
