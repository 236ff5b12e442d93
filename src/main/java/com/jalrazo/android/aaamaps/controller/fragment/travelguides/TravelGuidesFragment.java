package com.jalrazo.android.aaamaps.controller.fragment.travelguides;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.moreinfo.AAAMoreInfoFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.placeslist.POIListAdapter;
import com.jalrazo.android.aaamaps.controller.map.AAAMapsFragment;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.controller.map.MyPlacesChangedBroadcastReceiver;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoisPackage;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.TravelGuideMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as ViewOnActionListener so list rows can send map, more-info and save actions to onAction.
 * Acts as MyPlacesSaveUnsaveDialogFragmentListener so the My Places broadcast receiver can ask for
 * a list refresh.
 */
public class TravelGuidesFragment extends ToolBarDialogFragment implements ViewOnActionListener, MyPlacesSaveUnsaveDialogFragmentListener {
    static final public String TRAVEL_GUIDES_FRAGMENT_TAG = "travelguides_frag";
    /**
     * Looked up in onViewCreated by the manager's simple class name. The same key string is handed
     * to AAAMapsFragment, AAAMoreInfoFragment and the save dialog, so all of them work on the same
     * set of travel guide POIs.
     */
    private TravelGuideMapMarkerPoiItemsManager travelGuideMapMarkerPoiItemsManager;

    private static final String TAG = TravelGuidesFragment.class.getSimpleName();

    /**
     * Registered in onResume and unregistered in onPause, so My Places changes reach this fragment
     * only while it is resumed.
     */
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver;
    private IntentFilter myPlacesChangedIntentFilter;

    /**
     * Optional argument keys. onCreate copies them only when present; otherwise locCode and
     * locType stay null until goToTravelGuideDetail sets them.
     */
    public static final String ARG_LOC_CODE = "locCode";
    public static final String ARG_LOC_TYPE = "locType";

    /**
     * The URLs below are built once, when the class is initialised. Assigning a new value to
     * TDR_HOST or XSL_HOST later does not change URL strings that were already built.
     */
    public static String TDR_HOST = "guides-data.example";
    public static String XSL_HOST = "guides-style.example/mobile/v6/travelguidesiPhone";

    public static String TRAVEL_GUIDE_XSL_URL = "http://" + XSL_HOST + "/travelGuideListMobile.html";
    /**
     * The style page URL is passed unencoded as the filename query parameter of the data host
     * request.
     */
    public static String TRAVEL_GUIDE_LIST_URL = "https://" + TDR_HOST + "/tdrl/returnfile.jsp?filename=" + TRAVEL_GUIDE_XSL_URL;

    public static String TRAVEL_GUIDE_REGIONS_XSL_URL = "http://" + XSL_HOST + "/travelGuideRegionsMobile.html";
    public static String TRAVEL_GUIDE_REGIONS_URL = "https://" + TDR_HOST + "/tdrl/returnfile.jsp?filename=" + TRAVEL_GUIDE_REGIONS_XSL_URL;

    public static String TRAVEL_GUIDE_DETAIL_XSL_URL = "http://" + XSL_HOST + "/travelGuideDetailsMobile.xsl";
    /**
     * Ends with the style parameter, so callers append "&loccode=…&loctype=…". For example,
     * locCode "A1" and locType "C" produce "…style=<detail xsl>&loccode=A1&loctype=C".
     */
    public static String TRAVEL_GUIDE_DETAIL_URL = "https://" + TDR_HOST + "/tdrl/search.jsp?searchtype=N&destination=&sectionname=ALL&derived=false&poijson=Y&style=" + TRAVEL_GUIDE_DETAIL_XSL_URL;

    private WebView webView;
    /**
     * Shown by the chrome client while a page loads. actionButtonCallback refuses to open the map
     * while this overlay is visible.
     */
    LinearLayout fullScreenProgressIndicator;
    LinearLayout travelGuidesWebViewContainer;
    LinearLayout travelGuidesListViewContainer;
    /**
     * Page 0 holds the web view container and page 1 holds the POI list container. Swiping is
     * disabled, so only code changes the page.
     */
    AAAViewPager viewPager;
    /**
     * Returns from the list page to the web page and sets hierarchyLevel to 3, the same as a
     * detail section.
     */
    LinearLayout textButton;

    TextView progressIndicator;
    TextView btnReload;
    TextView errorMessage;

    /**
     * Marker text with two uses. onReceivedTitle checks page titles for it, and it is stored in
     * lastWebError to tell a server error page apart from a network failure, whose description is
     * stored instead.
     */
    public String errorReport = "Error report";

    // POIs in json format
    JSONObject poisBySection = null;

    /**
     * Set as the navigation listener while a detail section is open (hierarchyLevel 3).
     */
    View.OnClickListener goToDetailOverview;

    private String locCode;

    private String locType;

    // state information for travel guide data
    boolean cameFromRegion = false;
    String detailUrl;
    /**
     * Null means the current page loaded without error. onReceivedError sets it to the error
     * description, onReceivedTitle sets it to errorReport, and onPageStarted resets it to null.
     */
    String lastWebError = null;
    /**
     * Kept so that going back from a detail page can restore the region list's toolbar title.
     */
    private String lastRegionTitle;
    /**
     * Navigation depth: 0 is the guide list, 1 a region list, 2 a guide detail, 3 a section within
     * a detail, and 4 the native POI list page.
     */
    private int hierarchyLevel = 0;

    /**
     * return a new TravelGuidesFragment instance.
     *
     * @param callerFragTag the tag of the caller, used to manage the back stack properly.
     * @return a new fragment instance.
     */
    public static TravelGuidesFragment newInstance(String callerFragTag, String subTitle) {
        TravelGuidesFragment fragment = new TravelGuidesFragment();
        fragment.setFragTag(callerFragTag);
        // The subtitle is stored under the "title" argument key, and the toolbar flag is set so
        // the base class shows a toolbar.
        fragment.putArg("title", subTitle);
        fragment.putArg("show_toolbar", true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // process args, if present
        if (getArguments().containsKey(ARG_LOC_CODE))
            locCode = getArguments().getString(ARG_LOC_CODE);
        if (getArguments().containsKey(ARG_LOC_TYPE))
            locType = getArguments().getString(ARG_LOC_TYPE);

        // Both listeners only call goBack, so what a click does depends on hierarchyLevel at click
        // time, not on which listener is attached.
        goToDetailOverview = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
        backFromDetails = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
    }

    View.OnClickListener backFromDetails;

    /**
     * Steps back one level, choosing the step from hierarchyLevel. The settings method each case
     * calls then resets hierarchyLevel and the toolbar for the level being restored.
     */
    protected void goBack() {
        Log.e(TAG, "SHOULD SEE THIS for hierarchyLevel " + hierarchyLevel);
        switch (hierarchyLevel) {
            case 0:
                // At the guide list there is nothing left to go back to inside the web view, so
                // the fragment itself is popped.
                popMeOffBackStack();
                break;
            case 1:
                Log.e(TAG, "goBack case 1");
                // Web history back returns to the guide list page. travelGuideListSettings then
                // restores the title and sets the level to 0.
                webView.goBack();
                travelGuideListSettings();
                break;
            case 2:
                // From a detail page, web history back lands on the page that opened it. For
                // example, with cameFromRegion true, the region toolbar is restored with
                // lastRegionTitle and the level becomes 1.
                webView.goBack();
                Log.e(TAG, "goBack case 2");
                if (cameFromRegion)
                    regionListSettings(lastRegionTitle);
                else
                    travelGuideListSettings();
                break;
            case 3:
                // From a section, the detail page is reloaded from locCode and locType instead of
                // using web history. detailListSettings(null) keeps the current title and sets the
                // level back to 2.
                detailUrl = TRAVEL_GUIDE_DETAIL_URL + "&loccode=" + locCode + "&loctype=" + locType;
                Log.e(TAG, "1 HELLO, detailUrl = " + detailUrl);
                Log.e(TAG, "1 in goToDetailOverview");
                webView.loadUrl(detailUrl);
                detailListSettings(null);
                break;
            case 4:
                // From the native list page, the pager shows the web page again and the level
                // becomes 3, so the next back reloads the detail overview.
                viewPager.setCurrentItem(0);
                hierarchyLevel = 3;
        }
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View injectLayoutParent) {
        return null;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_travel_guides;
    }


    protected POIListAdapter poiListAdapter;
    protected StickyListHeadersListView stickyListHeadersListView;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the application to have registered a TravelGuideMapMarkerPoiItemsManager under
        // this key; the cast depends on it.
        travelGuideMapMarkerPoiItemsManager = (TravelGuideMapMarkerPoiItemsManager) getAAAaaMapsApplicationContext().getMarkerPoiItemsManager(TravelGuideMapMarkerPoiItemsManager.class.getSimpleName());

        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        // Only broadcasts with exactly this action string reach the receiver.
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);

        viewPager = (AAAViewPager) view.findViewById(R.id.travelGuidesViewPager);
        viewPager.setPagingEnabled(false);  // prevents paging by swiping
        viewPager.setOffscreenPageLimit(2);  // keep both webVIew and listView around
        travelGuidesWebViewContainer = (LinearLayout) view.findViewById(R.id.travelGuidesWebViewContainer);
        travelGuidesListViewContainer = (LinearLayout) view.findViewById(R.id.travelGuidesListViewContainer);
        textButton = (LinearLayout) view.findViewById(R.id.text_button);

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "Text button clicked!");
                // Sets the same level that goBack case 4 sets, so the following back press reloads
                // the detail overview.
                hierarchyLevel = 3;
                viewPager.setCurrentItem(0);
            }
        });

        // The adapter hands out the two containers that already exist in the layout instead of
        // inflating new pages.
        viewPager.setAdapter(new TravelGuidesPagerAdapter());
        viewPager.setCurrentItem(0);
        stickyListHeadersListView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        // Passed to the adapter to decide whether rows show booking logos.
        boolean enablePendingBookingLogos = BookingService.shouldBook();
        //TODO do the adapter need to have type of POI or just a list of pois

        poiListAdapter = new POIListAdapter(getAAAaaMapsApplicationContext(), this, enablePendingBookingLogos);
        stickyListHeadersListView.setAdapter(poiListAdapter);

        // click to go back to main map
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "dismiss on click");
                popMeOffBackStack();
            }
        });

        webView = (WebView) view.findViewById(R.id.travelGuidesWebView);
        // Must run after webView is looked up. It configures the bridge and starts loading the
        // guide list right away.
        initWebView();

        btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page is current, which lets the user retry after an error
                // message.
                webView.reload();
            }
        });

        // when there is an error
        errorMessage = (TextView) view.findViewById(R.id.errorMessageTextView);
    }

    @Override
    public boolean onBackAction() {
        // Always reports the back press as handled, so goBack alone decides whether to navigate
        // inside the guide or pop the fragment.
        goBack();
        return true;
    }

    /**
     * receive broadcast messages from poi_card_layout actions in other components.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered only between
        // onResume and onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    private void initWebView() {
        // Passing false clears only the in-memory cache, not the cache files on disk.
        webView.clearCache(false);
        // Needed for the pages' scripts, which call into the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new TravelGuidesWebViewClient());
        webView.setWebChromeClient(new TravelGuideWebChromeClient());
        // Pages reach the bridge through the global "Android" object, for example
        // Android.showTGDetail(code, type, title).
        webView.addJavascriptInterface(new TravelGuideJavascriptInterface(getActivity()), "Android");  // for javascript

        goToTravelGuideList();
    }

    /**
     * load the initial Travel Guide List in the webView
     */
    void goToTravelGuideList() {
        // The load starts asynchronously; the toolbar is switched right away, without waiting for
        // the page.
        webView.loadUrl(TRAVEL_GUIDE_LIST_URL);

        travelGuideListSettings();
    }

    /**
     * Resets the toolbar and state for the top guide list: level 0, no region origin, default
     * title and no subtitle.
     */
    void travelGuideListSettings() {
        hierarchyLevel = 0;
        cameFromRegion = false;
        setTitle(getResources().getString(R.string.travel_guides));
        setSubTitle(null);

        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // this sets the map button off.
        setActionButtonNumberResourceId(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, R.drawable.icon_blank);
    }


    /**
     * load a region list page for the given region
     *
     * @param region the region code added to the request
     * @param title  the title shown in the toolbar
     */
    public void goToRegionList(String region, String title) {
        // The region value is appended without encoding. For example, region "NE" loads
        // "…travelGuideRegionsMobile.html&region=NE".
        String url = TRAVEL_GUIDE_REGIONS_URL + "&region=" + region;
        webView.loadUrl(url);

        regionListSettings(title);
    }

    /**
     * Sets level 1 and records the title and region origin, so a later back from a detail page can
     * rebuild this toolbar.
     */
    void regionListSettings(String title) {
        hierarchyLevel = 1;
        this.lastRegionTitle = title;
        cameFromRegion = true;
        setTitle(title);
        setLeftTitle(null);
        setSubTitle(null);

        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // this sets the map button off.
        setActionButtonNumberResourceId(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, R.drawable.icon_blank);
    }


    /**
     * load the Travel Guide detail page for the given location in the webView
     */
    public void goToTravelGuideDetail(String locCode, String locType, String locTitle) {
        Log.d(TAG, "called goToTravelGuideDetail(" + locCode + ", " + locType + ", " + locTitle + ")");

        Log.d(TAG, "locCode is " + locCode + ", locType is " + locType + ", locTitle is " + locTitle);
        // Stores the code and type so that goBack case 3 can rebuild the same detail URL later.
        this.locCode = locCode;
        this.locType = locType;
        detailUrl = TRAVEL_GUIDE_DETAIL_URL + "&loccode=" + locCode + "&loctype=" + locType;

        webView.loadUrl(detailUrl);
        detailListSettings(locTitle);
    }


    /**
     * A null title keeps the current toolbar title; goBack case 3 relies on this when it returns
     * from a section. The map button is switched on only at this level.
     */
    void detailListSettings(String title) {
        hierarchyLevel = 2;

        if (title != null) {
            setTitle(title);
        }
        setLeftTitle(null);
        setSubTitle(null);

        setNavigationClickListener(backFromDetails);

        // this sets the map button on.
        setActionButtonNumberResourceId(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, R.drawable.icon_map_string);
    }

    private void setNavClickListenerForPois() {
        // Marks a detail section as open, so goBack will reload the detail overview.
        hierarchyLevel = 3;

        setNavigationClickListener(goToDetailOverview);
    }

    /**
     * Replaces the manager's POIs with those of one section and refreshes the list. org.json's get
     * throws JSONException for a missing key, so a missing section is only logged and the list
     * keeps its previous contents.
     */
    private void processPois(String sectionDiv) {
        try {
            String json = null;
            if (poisBySection.get(sectionDiv) != null) {
                json = poisBySection.get(sectionDiv).toString();
            }

            if (json != null) {
                Gson gson = new Gson();
                // The section's JSON is parsed by Gson into a PoisPackage. Each Poi in it is
                // wrapped in a MarkerPoiItem with a null first argument.
                PoisPackage pp = gson.fromJson(json, PoisPackage.class);

                List<MarkerPoiItem> markerPoiItems = new ArrayList<>();
                for (Poi poi : pp.getPois()) {
                    MarkerPoiItem markerItem = new MarkerPoiItem(null, poi);
                    markerPoiItems.add(markerItem);
                }
                // Clearing first means the list and the map show only this section's POIs, not a
                // mix of sections.
                travelGuideMapMarkerPoiItemsManager.clearAllCardPois();
                for (MarkerPoiItem markerItem : markerPoiItems) {
                    travelGuideMapMarkerPoiItemsManager.addMarkerPoiItem(markerItem, null);
                }
                // The adapter receives the repo's sorted list, so row order comes from the repo,
                // not from the JSON order.
                poiListAdapter.setMarkerPoiItems(travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, false, true));
                poiListAdapter.notifyDataSetChanged();
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Appends one section's POIs to the caller's list. Each call has its own try block, so one
     * missing or bad section does not stop the other sections from being added.
     */
    private void populateMarkerPoiItems(List<MarkerPoiItem> markerPoiItems, String sectionDiv) {
        try {
            Gson gson = new Gson();
            String json = null;
            if (poisBySection.get(sectionDiv) != null) {
                json = poisBySection.get(sectionDiv).toString();
            }

            if (json != null) {
                PoisPackage pp = gson.fromJson(json, PoisPackage.class);
                if (pp != null) {
                    for (Poi poi : pp.getPois()) {
                        MarkerPoiItem markerItem = new MarkerPoiItem(null, poi);
                        markerPoiItems.add(markerItem);
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
    }


    /**
     * Builds the combined list from the four sections in a fixed order: essentials, itinerary,
     * kids picks, then driving laws. It then replaces the manager's POIs with that list and
     * refreshes the adapter.
     */
    private void processAllPois() {
        List<MarkerPoiItem> markerPoiItems = new ArrayList<>();
        populateMarkerPoiItems(markerPoiItems, getResources().getString(R.string.essentials_div));
        populateMarkerPoiItems(markerPoiItems, getResources().getString(R.string.itinerary_div));
        populateMarkerPoiItems(markerPoiItems, getResources().getString(R.string.top_picks_for_kids_div));
        populateMarkerPoiItems(markerPoiItems, getResources().getString(R.string.driving_laws_div));

        travelGuideMapMarkerPoiItemsManager.clearAllCardPois();
        for (MarkerPoiItem markerItem : markerPoiItems) {
            travelGuideMapMarkerPoiItemsManager.addMarkerPoiItem(markerItem, null);
        }

        poiListAdapter.setMarkerPoiItems(travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, false, true));
        poiListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the section subtitle, moves to level 3 and, once POI JSON has arrived, narrows the list
     * to that section. Before the JSON arrives, the list keeps whatever it showed before.
     */
    private void sectionLoadDataHelper(int subTitleId, int sectionDivKey) {
        setSubTitle(getResources().getString(subTitleId));
        String sectionDiv = getResources().getString(sectionDivKey);

        setNavClickListenerForPois();
        if (poisBySection != null) {
            processPois(sectionDiv);
        }
    }

    public void goToMustDoActivities() {
        sectionLoadDataHelper(R.string.must_do_activities, R.string.essentials_div);
    }


    public void goToItinerary() {
        sectionLoadDataHelper(R.string.one_to_3_day_itinerary, R.string.itinerary_div);
    }

    public void goToKidPicks() {
        sectionLoadDataHelper(R.string.top_picks_for_kids, R.string.top_picks_for_kids_div);
    }

    public void goToDrivingLaws() {
        sectionLoadDataHelper(R.string.driving_laws, R.string.driving_laws_div);
    }

    /**
     * Parses the page's full POI JSON and fills the list with all sections. If parsing fails, the
     * error is printed, null is returned and poisBySection keeps its previous value.
     */
    public JSONObject getPOIListLocal(String poiListJson) {
        try {
            poisBySection = new JSONObject(poiListJson);
            processAllPois();
            return poisBySection;
        } catch (IllegalStateException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showPOILocal(String type, String id) {
        // The pending id and type are stored in the shared repo before the map fragment is added,
        // so the map can open on this POI.
        travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(id, type);
        String tag = getFragmentTagName(AAAMapsFragment.class);
        addChildBackFragment(AAAMapsFragment.newInstance(tag, true, R.string.travel_guides, false, false, true, true, true, false, false, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(),
                true /*keepOverlayVisible*/, null), tag);
        Log.d(TAG, "called showPOI(" + type + ", " + id + ")");
    }

    /**
     * The name and section title are only logged. The call switches the pager to the list page,
     * sets level 4 and points navigation at goBack.
     */
    public void listButtonPressedLocal(String fullName, String sectionTitle) {
        Log.d(TAG, "called listButtonPressed(" + fullName + ", " + sectionTitle + ")");
        hierarchyLevel = 4;
        viewPager.setCurrentItem(1);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void actionButtonCallback(ToolBarDialogFragment.ActionButtonEnum actionButton) {
        Log.d(TAG, "actionButtonCallback(" + actionButton + ")");
        // give the map button a callback.
        if (actionButton == ToolBarDialogFragment.ActionButtonEnum.RightMenuButton) {
            // While the progress overlay is visible, the POI data may not have arrived yet, so a
            // toast is shown instead of the map.
            if (!fullScreenProgressIndicator.isShown()) {
                String tag = getFragmentTagName(AAAMapsFragment.class);
                addChildBackFragment(AAAMapsFragment.newInstance(tag, true, R.string.travel_guides, false, false, true, true, true, false, false,
                        TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true /*keepOverlayVisible*/, null), tag);
            } else {
                Toast.makeText(getActivity(), R.string.please_allow_data_before_map, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected String getConcreteClassName() {
        return TravelGuidesFragment.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return 6;
    }

    @Override
    public void onAction(ViewActionKey actionKey, Object data, String message, String sourceName) {
        switch (actionKey) {
            case MAP_IT: {
                if (data instanceof MarkerPoiItem) {
                    MarkerPoiItem poi = (MarkerPoiItem) data;
                    // Stores the tapped POI as the pending click in the shared repo, the same way
                    // showPOILocal does, so the map opens on it.
                    travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(poi.getPoi().getId(), poi.getPoi().getType());
                    String tag = getFragmentTagName(AAAMapsFragment.class);
                    addChildBackFragment(AAAMapsFragment.newInstance(tag, true, R.string.travel_guides, false, false, true, true, true, false, false, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true /*keepOverlayVisible*/, null), tag);
                }
                break;
            }
            case MORE_INFO: {
                if (data instanceof MarkerPoiItem) {
                    String title = getResources().getString(R.string.details);
                    String tag = getFragmentTagName(AAAMoreInfoFragment.class);
                    MarkerPoiItem mpiItem = (MarkerPoiItem) data;
                    // The more-info fragment gets the item and the manager key, so it reads the
                    // same travel guide POIs.
                    addChildBackFragment(AAAMoreInfoFragment.newInstance(tag, title, mpiItem, true, true, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true), tag);
                }
                break;
            }
            case SAVE_IT: {
                // Saving requires a customer key. Without one the login dialog is shown. With one,
                // the stored registration flag decides whether to register first; if the flag is
                // set, the save dialog opens directly.
                if (getActivity() != null && data instanceof MarkerPoiItem) {
                    final User user = User.getInstance(getActivity());
                    String custKey = user.getCustKey();

                    if (Strings.notEmpty(custKey)) {
                        SharedPreferences sharedPreferences = getAAAaaMapsApplicationContext().getSharedPreferences();
                        Boolean registrationSuccessful = sharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false);
                        if (!registrationSuccessful) {
                            String clubcode = user.getClub().getClubcode();
                            // Set to "Y" when the user has a non-empty member number and "N"
                            // otherwise.
                            String outOfStateFlag = Strings.notEmpty(user.getMemberNumber()) ? "Y" : "N";

                            TPTRegistrationServiceCallback tptRegistrationServiceCallback = new TPTRegistrationServiceCallback(sharedPreferences);

                            // Keeps the item for the success action, which opens the save dialog
                            // only after registration succeeds.
                            final Object finalPoi = data;
                            tptRegistrationServiceCallback.setPostSuccessAction(new Action() {
                                @Override
                                public void execute() {
                                    launchSavePoiToMyPlaces(finalPoi);
                                }
                            });

                            TPTRegistrationAPI.register(user.getCustKey(), outOfStateFlag, clubcode, tptRegistrationServiceCallback);
                        } else {
                            launchSavePoiToMyPlaces(data);
                        }
                    } else {
                        displayLoginDialog();
                    }
                }
                break;
            }
        }
    }

    /**
     * Opens the save/unsave dialog with the POI's id, type and the travel guide manager key. Data
     * that is not a MarkerPoiItem is ignored.
     */
    private void launchSavePoiToMyPlaces(Object data) {
        if (data instanceof MarkerPoiItem) {
            MarkerPoiItem mpi = (MarkerPoiItem) data;
            MyPlacesSaveUnsaveDialogFragment dialogFragment = MyPlacesSaveUnsaveDialogFragment.newInstance(mpi.getPoi().getId(), mpi.getPoi().getType(), TravelGuideMapMarkerPoiItemsManager.class.getSimpleName());
            dialogFragment.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
        }
    }

    protected MaterialDialog loginDialog;

    /**
     * The dialog is built only once and reused. It is shown only when not already showing, so
     * repeated save taps do not stack dialogs.
     */
    protected void displayLoginDialog() {
        if (this.loginDialog == null) {
            this.loginDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .callback(getLoginButtonCallback())
                    .build();
        }

        if (!this.loginDialog.isShowing()) {
            this.loginDialog.show();
        }
    }

    protected MaterialDialog.ButtonCallback loginButtonCallback;

    /**
     * The callback is built once and cached. A positive answer starts the login activity by its
     * intent action, with request code 1.
     */
    protected MaterialDialog.ButtonCallback getLoginButtonCallback() {
        if (loginButtonCallback == null) {
            loginButtonCallback = new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    Intent intent = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
                    startActivityForResult(intent, 1);
                }
            };
        }
        return loginButtonCallback;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> savedPlaces) {
    }

    @Override
    public void onMyPlacesChanged(LatLng latLng, String poiId, String poiType, MyPlaceAction myPlaceAction, String poiChannel) {
        loadMarkerPoiItems();
    }

    /**
     * Load the marker poi items in a handler delayed by 500 MS to allow time for underlying callbacks to
     * update the model data.
     */
    protected void loadMarkerPoiItems() {
        // The delay gives other callbacks time to update the repo before the list is rebuilt. The
        // Handler is bound to the calling thread's looper, and local broadcasts are delivered on
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // refresh the sorted list of MarkerPoiItems in the adapter
                poiListAdapter.setMarkerPoiItems(travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, false, true));
            }
        }, 500);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.clearCache(false);
            webView.destroy();
            travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
        }
    }

    /**
     * A pager adapter with two fixed pages that returns views already present in the layout.
     * isViewFromObject compares by identity, which works because each page object is its own view.
     */
    private class TravelGuidesPagerAdapter extends PagerAdapter {

        int pages = 2;

        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 1 is the POI list; every other position gets the web view container.
            switch (position) {
                case 1:
                    return travelGuidesListViewContainer;
                default:
                    return travelGuidesWebViewContainer;
            }
        }

        /**
         * Remove a page for the given position.  The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(android.view.View, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return pages;
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Drives error tracking around page loads. It works together with onReceivedTitle through
     * lastWebError.
     */
    private class TravelGuidesWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from following link clicks itself. Pages move on
            // only through the bridge calls, which load URLs with loadUrl.
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            lastWebError = null;
        }

        public void onPageFinished(WebView view, String url) {
            // Acts unless the title already marked the page as an error report. For example, a
            // null lastWebError shows the page, while a network description hides it and shows the
            // generic load error.
            if (errorReport != null && !errorReport.equals(lastWebError)) {
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                updateWebViewVisibility(lastWebError);
            }
        }

        /**
         * Notify the host application that there's an error with the HTTP request.
         *
         * @param view        a web view
         * @param errorCode   the error code
         * @param description a description of the error
         * @param failingUrl  the URL that was requested
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the page and the overlay and stores the description. onPageFinished then calls
            // updateWebViewVisibility with it.
            super.onReceivedError(view, errorCode, description, failingUrl);
            fullScreenProgressIndicator.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            progressIndicator.setText(null);
            lastWebError = description;
        }

        public void onLoadResource(WebView view, String url) {
        }
    }

    private class TravelGuideWebChromeClient extends WebChromeClient {
        @SuppressWarnings("all")
        public void onProgressChanged(WebView view, int progress) {
            // Skipped when no activity is attached, because getResources() needs one.
            if (isActivityAttached()) {
                fullScreenProgressIndicator.setVisibility(View.VISIBLE);


                // For example, progress 42 shows "<loading> 42 %". At 100 the overlay is hidden
                // and the text is cleared.
                StringBuilder progressPercent = new StringBuilder(getResources().getString(R.string.loading));
                progressPercent.append(" ").append(progress).append(" %");
                progressIndicator.setText(progressPercent.toString());
                if (progress == 100) {
                    fullScreenProgressIndicator.setVisibility(View.GONE);
                    progressIndicator.setText(null);
                }
            }
            super.onProgressChanged(view, progress);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d(TAG, "The received title is " + title);
            // A title containing the marker means the server returned an error page. The page is
            // hidden even though the HTTP load succeeded.
            if (title != null && title.contains(errorReport)) {
                lastWebError = errorReport;
                updateWebViewVisibility(lastWebError);
            }
        }
    }

    /**
     * With a null argument the page is shown. Otherwise the page is hidden and the message is
     * chosen: errorReport on a detail page (level 2) gives the guide load error, and any other
     * case gives the generic page load error.
     */
    private void updateWebViewVisibility(String errorMessageTitle) {
        if (errorMessageTitle == null) {
            // no error
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
            if (errorReport.equals(errorMessageTitle) && hierarchyLevel == 2) {
                errorMessage.setText(R.string.travel_guide_load_error);
            } else {
                errorMessage.setText(R.string.page_load_error);
            }
        }
    }

    // Interface class for communication with javascript
    private class TravelGuideJavascriptInterface {
        final Activity thisActivity;

        TravelGuideJavascriptInterface(Activity activity) {
            thisActivity = activity;
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(thisActivity, toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void showRegionList(final String region, final String title) {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToRegionList(region, title);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showTGDetail(final String locCode, final String locType, final String locTitle) {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToTravelGuideDetail(locCode, locType, locTitle);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showMustDoActivities() {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToMustDoActivities();
                    }
                });
            }
        }


        @JavascriptInterface
        public void showItinerary() {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToItinerary();
                    }
                });
            }
        }

        @JavascriptInterface
        public void showKidPicks() {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToKidPicks();
                    }
                });
            }
        }

        @JavascriptInterface
        public void showDrivingLaws() {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToDrivingLaws();
                    }
                });
            }
        }

        @JavascriptInterface
        public void getPOIList(final String poiList) {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPOIListLocal(poiList);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showPOI(final String type, final String id) {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPOILocal(type, id);
                    }
                });
            }
        }

        @JavascriptInterface
        public void listButtonPressed(final String fullName, final String sectionTitle) {
            if (thisActivity != null) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listButtonPressedLocal(fullName, sectionTitle);
                    }
                });
            }
        }
    }
}
