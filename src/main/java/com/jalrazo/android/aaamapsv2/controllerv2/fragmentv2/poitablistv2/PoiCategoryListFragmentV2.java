/*
 * Shows one category's POIs as a scrolling list of cards, with a title header, an optional filter
 * link and a message when the list is empty. newInstance packs the category code, title, provider,
 * location and filter flag into arguments. onCreate reads them, loads the category's items from
 * the provider's repository and resolves fonts and the action listener. onCreateView then builds
 * the views and an adapter that reads the shared item list. While the fragment is resumed, a local
 * broadcast receiver reloads the list whenever a broadcast names this category.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiCardFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.aaamapsv2.viewv2.PoiCardViewHolderV2;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class PoiCategoryListFragmentV2 extends Fragment implements PoiCardFragmentCallbackV2 {

    /**
     * Items of this category, replaced on each reload; the adapter reads this field directly, so
     * it must be reassigned before the adapter is notified.
     */
    private ArrayList<MarkerPoiItem> categoryMarkerPoiItems;
    /**
     * Bundle keys for the newInstance arguments; ARG_CAT_CODE also serves as the broadcast action
     * the filter receiver listens for and as the extra key it reads the category from.
     */
    public static String ARG_CAT_CODE = "ARG_CAT_CODE";
    public static String ARG_CURRENT_LAT_LNG = "currentLatLng";
    public static String ARG_SECTION_TITLE = "ARG_SECTION_TITLE";
    public static String ARG_CAN_FILTER = "ARG_CAN_FILTER";
    public static String ARG_POI_PROVIDER = "ARG_POI_PROVIDER";
    private String catCode;
    private String title;
    /**
     * When true, the filter link is shown and clicking it opens the filter through the tab-list
     * callback.
     */
    private boolean canFilter;
    /**
     * Set by the host via setPoiTabListFragmentV2Callback; filter clicks do nothing while it is
     * null.
     */
    private PoiTabListFragmentCallbackV2 poiTabListFragmentV2Callback;

    LinearLayout categoryParent;
    TextView categoryName;
    TextView categoryFilter;
    RecyclerView categoryPoiList;
    TextView noneInArea;
    String poiProvider;
    LatLng currentLocation;

    /**
     * Listener handed to every card; if none was set before onCreate, the hosting activity is used
     * when it implements the interface.
     */
    ViewOnActionListener viewOnActionListener;
    DistanceUnits distanceUnits;
    Typeface latoRegular;
    Typeface latoHeavy;
    CategoryPoiListAdapter categoryPoiListAdapter;
    MarkerPoiItemsRepo markerPoiItemsRepo;

    /**
     * Created once in the constructor so that the same instance registered in onResume is the one
     * unregistered in onPause.
     */
    private CategoryFilterReceiver categoryFilterReceiver;

    /**
     * Stores every input in the argument bundle rather than in fields, so the values are read back
     * in onCreate and survive the framework recreating the fragment.
     */
    public static PoiCategoryListFragmentV2 newInstance(String categoryCode,
                                                        String sectionTitle,
                                                        String poiProvider,
                                                        LatLng currentLatLng,
                                                        boolean filteringEnabled) {
        PoiCategoryListFragmentV2 fragment = new PoiCategoryListFragmentV2();
        Bundle args = new Bundle();
        args.putString(ARG_CAT_CODE, categoryCode);
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        args.putParcelable(ARG_CURRENT_LAT_LNG,currentLatLng);
        args.putBoolean(ARG_CAN_FILTER, filteringEnabled);
        args.putString(ARG_POI_PROVIDER, poiProvider);
        fragment.setArguments(args);
        return fragment;
    }

    public PoiCategoryListFragmentV2() {
        categoryFilterReceiver = new CategoryFilterReceiver();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_SECTION_TITLE);
            catCode = getArguments().getString(ARG_CAT_CODE);
            canFilter = getArguments().getBoolean(ARG_CAN_FILTER);
            poiProvider = getArguments().getString(ARG_POI_PROVIDER);
            currentLocation = getArguments().getParcelable(ARG_CURRENT_LAT_LNG);
        }

        // These lookups need the host application context, so onCreate throws
        // IllegalStateException when the activity does not implement AAAMapsApplication. The item
        // list is loaded here, before any view exists, with the same call that reloadData repeats.
        distanceUnits = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceUnits();
        markerPoiItemsRepo = getAAAaaMapsApplicationContext().getMarkerPoiItemsRepo(poiProvider);
        categoryMarkerPoiItems = markerPoiItemsRepo.getPOIListByCategory(catCode, true);

        //If no listener is set, check to see if we can use the hosting activity
        if (viewOnActionListener == null && getActivity() instanceof ViewOnActionListener) {
            viewOnActionListener = (ViewOnActionListener) getActivity();
        }

        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        latoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(getContext());
    }

    public void setViewOnActionListener(ViewOnActionListener viewOnActionListener) {
        this.viewOnActionListener = viewOnActionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on title, canFilter and the fonts having been set in onCreate.
        View view = inflater.inflate(R.layout.fragment_poi_category_list_v2, container, false);

        noneInArea = (TextView) view.findViewById(R.id.noneInArea);
        noneInArea.setTypeface(latoRegular);

        categoryParent = (LinearLayout) view.findViewById(R.id.categoryParent);

        categoryName = (TextView) view.findViewById(R.id.categoryName);
        categoryName.setTypeface(latoRegular);

        categoryName.setText(title);

        categoryFilter = (TextView) view.findViewById(R.id.categoryFilters);
        categoryFilter.setTypeface(latoRegular);
        // The link is wired only when filtering is enabled; otherwise its visibility stays as the
        // layout defines it.
        if (canFilter) {
            categoryFilter.setVisibility(View.VISIBLE);
            categoryFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags the click with the category's tracking label, then asks the callback to
                    // open the filter for this category and title.
                    if (poiTabListFragmentV2Callback != null) {
                        TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(
                                getActivity(),
                                "logTTPPoiListPageView",
                                getCategoryStrTag2(catCode),
                                "TTPFuelFilter",
                                null);
                        poiTabListFragmentV2Callback.onLaunchFilter(catCode, title);
                    }
                }
            });
        }

        categoryPoiList = (RecyclerView) view.findViewById(R.id.categoryPoiList);
        categoryPoiList.setLayoutManager(new LinearLayoutManager(getContext()));


        // The adapter keeps no copy of its own and reads the fragment's item list on every call.
        categoryPoiListAdapter = new CategoryPoiListAdapter();
        categoryPoiList.setAdapter(categoryPoiListAdapter);
        // Sets the message right away for the list that was loaded in onCreate.
        updateNoneInAreaMessage();

        return view;
    }

    /**
     * Chooses the empty-list text from the last zoom level: below the zoom ceiling for POIs only
     * it shows the dense-area hint, otherwise the none-in-this-area text. For example, with a
     * ceiling of 12 and a last zoom of 10, the dense-area text is used. The message is shown only
     * when the list has zero items.
     */
    private void updateNoneInAreaMessage() {

        //if we havent switched over to using pois and are not able to display anything contextual by displaying
        //the marker response
        if(((LastMapStateRepoV2)getAAAaaMapsApplicationContext().getLastMapStateRepoV2()).getLastLiveZoomLevel()
                < getAAAaaMapsApplicationContext().getZoomCeilingForOnlyPois()){
            noneInArea.setText(R.string.dense_area_adjust);
        }
        else{
            noneInArea.setText(R.string.none_in_this_area);
        }

        // Hidden first, so that a non-empty reload clears a message left over from an earlier
        // empty list.
        noneInArea.setVisibility(View.GONE);

        if (categoryMarkerPoiItems.size() == 0) {

            noneInArea.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Refetches the category's items, notifies the adapter so it rereads the new list, and
     * refreshes the empty message. It needs onCreateView to have run, since it uses the adapter
     * and the message view.
     */
    public void reloadData() {

        categoryMarkerPoiItems = markerPoiItemsRepo.getPOIListByCategory(catCode, true);
        categoryPoiListAdapter.notifyDataSetChanged();
        updateNoneInAreaMessage();
    }

    @Override
    public void triggerSaveToMyPlaces() {

    }

    @Override
    public void triggerChromeTabLaunch(Poi poi) {
        // Acts only when the POI has an OpenTable path: it tags the click with the POI's extras,
        // then opens that path in a Chrome tab.
        if (poi != null && poi.getOpenTablePath() != null) {
            HashMap<String, String> context = TTPTagHelperV2.getPoiExtras(poi);

            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(
                    getActivity(),
                    "logTTPPoiListPageView",
                    getCategoryStrTag2(catCode),
                    "TTPBookRestaurant",
                    context);

            ViewUtilsV2.triggerChromeTabLaunchOpenTable(getActivity(), poi.getOpenTablePath());
        }
    }

    @Override
    public void triggerShowYouTubeVideo(Poi poi) {
        // Logs the card-video click only when the indicator equals "Y" and a link is present;
        // nothing else is done here.
        if (poi != null && "Y".equals(poi.getOaVideoLinkInd()) && poi.getOaVideoLink() != null) {
            HashMap<String, String> context = TTPTagHelperV2.getPoiExtras(poi);

            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(
                    getActivity(),
                    "logTTPPoiListPageView",
                    "TTPPOIList",
                    "TTPPOICardVideo",
                    context);
        }
    }

    public void setPoiTabListFragmentV2Callback(PoiTabListFragmentCallbackV2 poiTabListFragmentV2Callback) {
        this.poiTabListFragmentV2Callback = poiTabListFragmentV2Callback;
    }

    /**
     * Resolves the shared application context from the hosting activity. It throws
     * IllegalStateException when the fragment is detached, because instanceof is false for a null
     * activity, or when the activity lacks AAAMapsApplication.
     */
    private
    AAAMapsApplicationContext getAAAaaMapsApplicationContext() throws IllegalStateException {
        FragmentActivity activity = getActivity();

        if (!(activity instanceof AAAMapsApplication)) {
            throw new IllegalStateException("Hosting activity needs to implement AAAMapsApplication interface or activity is null");
        }

        return ((AAAMapsApplication) activity).getAAAMapsApplicationContext();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action is the literal key string ARG_CAT_CODE, which every category fragment shares;
        // the receiver then filters by the category extra.
        IntentFilter intentFilterFuel = new IntentFilter(ARG_CAT_CODE);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(categoryFilterReceiver, intentFilterFuel);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast reaches a paused fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(categoryFilterReceiver);
    }

    /**
     * Reloads only when the broadcast's ARG_CAT_CODE extra equals this fragment's category;
     * broadcasts without extras or for other categories are ignored.
     */
    private class CategoryFilterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if(extras != null) {
                String intentCatCode = extras.getString(ARG_CAT_CODE);
                if (catCode != null && catCode.equals(intentCatCode)) {
                    reloadData();
                }
            }
        }
    }

    /**
     * Binds cards straight from categoryMarkerPoiItems, passing the fragment itself as each card's
     * PoiCardFragmentCallbackV2.
     */
    private class CategoryPoiListAdapter extends RecyclerView.Adapter<PoiCardViewHolderV2> {

        @Override
        public PoiCardViewHolderV2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_poi_card_v2, parent, false);

            // Each holder gets the category code, this class's simple name as its source, and the
            // category's tracking label.
            PoiCardViewHolderV2 holder = new PoiCardViewHolderV2(rootView, catCode, PoiCategoryListFragmentV2.class.getSimpleName(), getCategoryStrTag2(catCode));
            holder.setDefaultFont(latoRegular);
            holder.setDefaultBoldFont(latoHeavy);
            return holder;
        }

        @Override
        public void onBindViewHolder(PoiCardViewHolderV2 holder, int position) {
            // Null items, or items whose POI is null, are left unbound, so the recycled holder
            // keeps whatever it showed before.
            if (categoryMarkerPoiItems != null && categoryMarkerPoiItems.get(position) != null && categoryMarkerPoiItems.get(position).getPoi() != null) {
                MarkerPoiItem poiItem = categoryMarkerPoiItems.get(position);

                holder.bindViewHolder(
                        getAAAaaMapsApplicationContext(),
                        getContext(),
                        viewOnActionListener,
                        poiItem,
                        null,
                        distanceUnits,
                        currentLocation,
                        PoiCategoryListFragmentV2.this,
                        false,
                        latoRegular);
            }
        }

        @Override
        public int getItemCount() {
            // Zero when no list has been loaded.
            if (categoryMarkerPoiItems == null) {
                return 0;
            }

            return categoryMarkerPoiItems.size();
        }
    }

    /**
     * Maps a category code to its tracking label by checking each known category in turn; an
     * unknown or null code gives null. For example, the FUEL code yields "TTPFuel".
     */
    private String getCategoryStrTag2(String code) {
        return
                AAAMapsCategories.LODGGING.code.equals(code) ? "TTPHotels" :
                        AAAMapsCategories.DINNING.code.equals(code) ? "TTPRestaurants" :
                                AAAMapsCategories.ATTRACTIONS.code.equals(code) ? "TTPAttractions" :
                                        AAAMapsCategories.FUEL.code.equals(code) ? "TTPFuel" :
                                                AAAMapsCategories.EVENTS.code.equals(code) ? "TTPEvents" :
                                                        AAAMapsCategories.CAMPGROUNDS.code.equals(code) ? "TTPCamping" :
                                                                AAAMapsCategories.AAA_SAVINGS.code.equals(code) ? "TTPSavings" :
                                                                        AAAMapsCategories.AAR.code.equals(code) ? "TTPAutoRepair" :
                                                                                AAAMapsCategories.HERTZ_CAR.code.equals(code) ? "TTPCarRental" :
                                                                                        AAAMapsCategories.AAA_OFFICES.code.equals(code) ? "TTPOffices" :
                                                                                                null;
    }
}
