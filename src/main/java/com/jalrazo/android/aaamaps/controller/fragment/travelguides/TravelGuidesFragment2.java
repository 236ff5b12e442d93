/*
 * Shows a web-based travel guide in a WebView and turns the places listed on each guide tab into a
 * sorted list and map markers. The page talks back through a JavaScript bridge named "Android". A
 * shown tab starts a background fetch whose result fills the shared marker manager and the list
 * adapter. A page change updates the title and navigation icon and resets the list and map
 * controls, and a link click opens the map at one place. A two-page pager that cannot be swiped
 * switches between the guide (page 0) and the list (page 1), driven by the show-list button and by
 * back navigation. Row actions open child fragments for map, details, booking or saving, and a
 * local broadcast receiver, registered only between onResume and onPause, reloads the list when
 * saved places change.
 */
package com.jalrazo.android.aaamaps.controller.fragment.travelguides;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.controller.fragment.moreinfo.AAAMoreInfoFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.placeslist.POIListAdapter;
import com.jalrazo.android.aaamaps.controller.fragment.reservations.HertzReservationFragment;
import com.jalrazo.android.aaamaps.controller.fragment.reservations.HotelReservationFragment;
import com.jalrazo.android.aaamaps.controller.map.AAAMapsFragment;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.controller.map.MyPlacesChangedBroadcastReceiver;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poipackage.Category;
import com.jalrazo.android.aaamaps.model.poipackage.PoiPackage;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.TravelGuideMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TravelGuidesFragment2 extends ToolBarDialogFragment2 implements ViewOnActionListener, MyPlacesSaveUnsaveDialogFragmentListener
{
    public static final String TRAVEL_GUIDES_FRAGMENT_TAG = "travelguides_frag";
    /**
     * True while the guide's first breadcrumb is the regions page. It is set on the main thread by
     * setIsFirstPage and cleared by clearMapListNavigation, and it picks the close icon or the
     * back arrow.
     */
    boolean isFirstPage = false;
    /**
     * Result of the latest place fetch: GetMultiPois sets it to null when a fetch starts and to
     * the parsed package when the fetch ends, and processPois reads it from there.
     */
    private PoiPackage poiPackage = null;
    private WebView travelGuidesWebView;
    /**
     * Page 0 holds the web guide container and page 1 the list container; paging is disabled, so
     * only setCurrentItem calls move it.
     */
    AAAViewPager viewPager;
    StickyListHeadersListView stickyListHeadersListView;
    private ProgressBar loadingSpinner;
    TextView poiShowListBtn;
    POIListAdapter poiListAdapter;
    LinearLayout travelGuidesListViewContainer;
    LinearLayout travelGuidesWebViewContainer;
    /**
     * Looked up by its class simple name. The map, details and save fragments are given the same
     * name, so the markers added here are the ones those fragments work with.
     */
    private TravelGuideMapMarkerPoiItemsManager travelGuideMapMarkerPoiItemsManager;
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver;
    private IntentFilter myPlacesChangedIntentFilter;

    public TravelGuidesFragment2()
    {
        // Required empty public constructor
    }

    /**
     * Puts the bottom-bar flag into the arguments, turns the toolbar on and the navigation icon
     * off; setIsFirstPage later sets the icon once the view exists.
     */
    public static TravelGuidesFragment2 newInstance(String fragmentTagName, boolean showBottomMenuBar)
    {
        TravelGuidesFragment2 travelGuidesListFragment2 = new TravelGuidesFragment2();
        travelGuidesListFragment2.setFragTag(fragmentTagName);
        // Supply data input as an argument.
        travelGuidesListFragment2.putArg("show_bottom_menu_bar", showBottomMenuBar);
        travelGuidesListFragment2.putArg("show_toolbar", true);
        travelGuidesListFragment2.putArg("show_nav_icon", false);
        return travelGuidesListFragment2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must be resolved before any list, map or fetch code runs, since processPois,
        // showPOILocal and the MAP_IT case all go through this manager.
        travelGuideMapMarkerPoiItemsManager = (TravelGuideMapMarkerPoiItemsManager) getAAAaaMapsApplicationContext().getMarkerPoiItemsManager(TravelGuideMapMarkerPoiItemsManager.class.getSimpleName());

        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
        // The receiver reports back through this fragment's listener methods; only the
        // place-changed overload with the repository name reloads the list.
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);

        // The action string must match the one the sender broadcasts, or the receiver never fires.
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        stickyListHeadersListView = (StickyListHeadersListView) view.findViewById(R.id.listView);

        boolean bookingEnabled = BookingService.shouldBook();
        // Booking availability is read once here and handed to the adapter, which calls back into
        // onAction with this fragment as listener.
        poiListAdapter = new POIListAdapter(getAAAaaMapsApplicationContext(), this, bookingEnabled);
        stickyListHeadersListView.setAdapter(poiListAdapter);

        poiShowListBtn = (TextView) view.findViewById(R.id.poiShowListBtn);
        // Flips between the two pager pages. updatePoiShowListBtnText moves the pager and then
        // sets the label from the page actually shown.
        this.poiShowListBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //toggle between the guide page and the list page
                if(viewPager.getCurrentItem() == 0)
                {
                    updatePoiShowListBtnText(1);
                }
                else
                {
                    updatePoiShowListBtnText(0);
                }
            }
        });

        // Has to come after poiShowListBtn is found, because it hides that button. It also clears
        // isFirstPage, which the runnable posted by the next line sets back to true on a later
        // turn of the main loop.
        clearMapListNavigation();
        setIsFirstPage(true);

        travelGuidesWebViewContainer = (LinearLayout) view.findViewById(R.id.travelGuidesWebViewContainer);
        travelGuidesListViewContainer = (LinearLayout) view.findViewById(R.id.travelGuidesListViewContainer);

        travelGuidesWebView = (WebView) view.findViewById(R.id.travelGuidesWebView);
        viewPager = (AAAViewPager) view.findViewById(R.id.travelGuidesViewPager);
        // With paging off the user cannot swipe to the list; only the button and back handling
        // change pages.
        viewPager.setPagingEnabled(false);

        // With just two pages, a limit of 2 keeps both attached, so the WebView is not torn down
        // and reloaded when the list is shown.
        viewPager.setOffscreenPageLimit(2);
        // The adapter hands out the two containers already found in the layout rather than
        // inflating new views.
        viewPager.setAdapter(new TravelGuidesPagerAdapter());
        viewPager.setCurrentItem(0);

        // The clients and the JavaScript bridge must be in place before loadUrl, or the first
        // page's calls to the bridge would have no receiver.
        initWebView();
        Uri.Builder uriBuiler = new Uri.Builder();
        // The query carries the user's club code from Club and an app id, and the path points at a
        // fixed versioned folder of the guide.
        uriBuiler.scheme("https").authority("gis.motorclub.example").appendPath("components").appendPath("travelguides_versioned").appendPath("v20161101").appendPath("regions.html").appendQueryParameter("club", Club.getInstance(getContext()).getClubcode()).appendQueryParameter("appid", "APP_ID_PLACEHOLDER");
        String url = uriBuiler.build().toString();
        travelGuidesWebView.loadUrl(url);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so list reloads only happen while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    /**
     * Moves the pager, then reads the current item back to pick the label, so the text always
     * matches the page shown: page 0 gives "show list", page 1 gives "hide list".
     */
    private void updatePoiShowListBtnText(int pageIndex)
    {
        viewPager.setCurrentItem(pageIndex);
        if(viewPager.getCurrentItem() == 0)
        {
            poiShowListBtn.setText(R.string.show_list);
        }
        else
        {
            poiShowListBtn.setText(R.string.hide_list);
        }
    }

    @Override
    public void onAction(ViewActionKey key, final Object value, String qualifier, String callerFragmentTagName)
    {
        switch (key)
        {
            case MAP_IT:
                if(value instanceof MarkerPoiItem)
                {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) value;
                    // Records the place's id and type as pending in the shared repository before
                    // the map fragment is added with the same manager name.
                    travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType());

                    String aaaMapsFragTag = getFragmentTagName(AAAMapsFragment.class);
                    // This will show the fragment above all to the user
                    addChildBackFragment(AAAMapsFragment.newInstance(aaaMapsFragTag, true, R.string.travel_guides2, false, false, true, true, true, false, false, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true, null), aaaMapsFragTag);
                }
                break;
            case MORE_INFO:
                if(value instanceof MarkerPoiItem)
                {
                    //show AAAMoreInfoFrag on top of the current page
                    String infoTitle = getResources().getString(R.string.details);
                    String aaaMoreInfoFragTag = getFragmentTagName(AAAMoreInfoFragment.class);

                    // This will show the fragment above all to the user
                    addChildBackFragment(AAAMoreInfoFragment.newInstance(aaaMoreInfoFragTag, infoTitle, (MarkerPoiItem) value, true, true, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true), aaaMoreInfoFragTag);
                }
                break;
            case BOOK_IT:
                if(value instanceof MarkerPoiItem)
                {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) value;
                    String title = getResources().getString(R.string.reservation);
                    // Books only when the place has categories. Lodging is checked first, so a
                    // place in both categories opens the hotel form; a place in neither category
                    // opens nothing.
                    if((markerPoiItem.getPoi() != null) && (markerPoiItem.getPoi().getCategories() != null))
                    {
                        if(markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.LODGGING.code))
                        {
                            //launch booking request screen for hotels
                            String name = markerPoiItem.getPoi().getName();
                            String hoteReservationFragTag = getFragmentTagName(HotelReservationFragment.class);

                            // This will show the fragment on top of everything showing to the user
                            addChildBackFragment(
                                    HotelReservationFragment.newInstance(hoteReservationFragTag, title, name, markerPoiItem,
                                                                         true, BookingService.getProvider(), BookingService.getMobileSRC(),
                                                                         BookingService.getVendorId(markerPoiItem.getPoi()), BookingService.getDomain()),
                                    hoteReservationFragTag);

                        }
                        else if(markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code))
                        {
                            //launch booking request screen for hertz
                            String hertzReservationFragTag = getFragmentTagName(HotelReservationFragment.class);
                            // This will show the fragment on top of everything showing to the user
                            addChildBackFragment(
                                    HertzReservationFragment.newInstance(hertzReservationFragTag, markerPoiItem, title, markerPoiItem.getPoi().getName(),
                                                                         BookingService.getProvider(), BookingService.getMobileSRC(),
                                                                         BookingService.getVendorId(markerPoiItem.getPoi()),
                                                                         BookingService.getDomain(), true), hertzReservationFragTag);

                        }
                    }
                }
                break;

            case SAVE_IT:
                // The activity is needed for the user lookup, the preferences and the dialogs, so
                // nothing happens while the fragment is detached.
                if((getActivity() != null) && (value instanceof MarkerPoiItem))
                {
                    final User user = User.getInstance(getActivity());

                    //check if user is logged in
                    if(Strings.notEmpty(user.getCustKey()))
                    {
                        //check TPT registration status
                        SharedPreferences sharedPreferences = getAAAaaMapsApplicationContext().getSharedPreferences();
                        // Defaults to false, so the first save on a device triggers the TPT
                        // registration call before the save dialog.
                        Boolean tptRegistrationStatus = sharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false);

                        if(!tptRegistrationStatus)
                        {
                            String clubcode = user.getClub().getClubcode();
                            // Example: a user with member number "123" sends "Y"; an empty or
                            // missing number sends "N".
                            String membershipFlag = (Strings.notEmpty(user.getMemberNumber())) ? "Y" : "N";

                            TPTRegistrationServiceCallback registrationServiceCallback = new TPTRegistrationServiceCallback(sharedPreferences);
                            // Only this post-success action opens the save dialog after
                            // registration; value is final so the anonymous class can capture it.
                            registrationServiceCallback.setPostSuccessAction(new Action()
                            {
                                @Override
                                public void execute()
                                {
                                    launchSavePoiToMyPlaces(value);
                                }
                            });
                            TPTRegistrationAPI.register(user.getCustKey(), membershipFlag, clubcode, registrationServiceCallback);
                        }
                        else
                        {
                            launchSavePoiToMyPlaces(value);
                        }
                    }
                    else
                    {
                        displayLoginDialog();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the save/unsave dialog on the activity's fragment manager, passing the place id and
     * type plus the manager name so the dialog works on the same repository.
     */
    private void launchSavePoiToMyPlaces(Object value)
    {
        if(value instanceof MarkerPoiItem)
        {
            MarkerPoiItem markerPoiItem = (MarkerPoiItem) value;

            MyPlacesSaveUnsaveDialogFragment.newInstance(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType(), TravelGuideMapMarkerPoiItemsManager.class.getSimpleName())
                    .show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
        }
    }

    /**
     * Built once on first use and then reused. It is not cancelable, so only the login or cancel
     * buttons dismiss it.
     */
    MaterialDialog loginDialog;

    protected void displayLoginDialog()
    {
        if(loginDialog == null)
        {
            loginDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            // Starts the login screen by intent action with request code 1.
                            startActivityForResult(new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT"), 1);
                        }
                    })
                    .build();
        }

        // Guards against stacking the same dialog when save is tapped again while it is open.
        if(!loginDialog.isShowing())
        {
            loginDialog.show();
        }
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng lastClickedLatLng, MyPlace savedMyPlace)
    {
        //no-op
    }

    @Override
    public void onMyPlacesChanged(LatLng lastClickedLatLng, String savedPOIId, String deletedPOIId, MyPlaceAction myPlacesAction, String poiRepoName)
    {
        // Reload the list on any reported place change, so save markers on rows reflect the new
        // state.
        loadMarkerPoiItems();
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaces)
    {
        //no-op
    }

    /**
     * Posts the reload 500 ms later on the looper of the calling thread, then replaces the
     * adapter's items with the repository's sorted list built with the given three flags.
     */
    protected void loadMarkerPoiItems()
    {
        // refresh the list after a short delay
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                poiListAdapter.setMarkerPoiItems(travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, false, true));
            }
        }, 500);
    }

    ///////////////////////////////////////////////////////
    //////////////////// WEBVIEW STUFF ////////////////////
    ///////////////////////////////////////////////////////

    private void initWebView()
    {
        // false clears only the in-memory cache, leaving disk cache files in place.
        travelGuidesWebView.clearCache(false);
        travelGuidesWebView.getSettings().setJavaScriptEnabled(true);
        travelGuidesWebView.getSettings().setBuiltInZoomControls(false);
        travelGuidesWebView.getSettings().setDomStorageEnabled(true);
        travelGuidesWebView.setWebViewClient(new TravelGuidesWebViewClient());
        travelGuidesWebView.setWebChromeClient(new TravelGuideWebChromeClient());
        // Page script calls window.Android.tg_tabShown, tg_linkClicked and tg_pageChanged. These
        // methods run on a WebView thread, not the UI thread, which is why each one posts its work
        // to the main looper.
        travelGuidesWebView.addJavascriptInterface(new TravelGuideJavascriptInterface(), "Android");
    }

    /**
     * Posts to the main looper because it is called from bridge code and touches the toolbar. In
     * both branches the right button is blank; only the navigation icon differs, a close icon on
     * the first page and a back arrow elsewhere.
     */
    private void setIsFirstPage(boolean firstpage)
    {
        final boolean tempBool = firstpage;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                isFirstPage = tempBool;

                if(isFirstPage)
                {
                    setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
                    setNavigationIcon(R.drawable.x_icon_white);
                }
                else
                {
                    setNavigationIcon(R.drawable.left_arrow2);
                    setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
                }
            }
        });
    }

    /**
     * Resets the controls that belong to the last fetched tab: hides the list button, blanks the
     * map button and blocks map launch. It touches views directly, so callers must be on the main
     * thread.
     */
    private void clearMapListNavigation()
    {
        poiShowListBtn.setVisibility(View.GONE);
        setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
        canLaunchMap = false;
        isFirstPage = false;
    }

    /**
     * Posted so the title is set on the UI thread; a null header from the page is passed through
     * unchanged.
     */
    private void setPageTitle(String pageTitle)
    {
        final String tempPageTitle = pageTitle;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                setTitle(tempPageTitle);
            }
        });
    }

    @Override
    protected int getInjectedLayoutResId()
    {
        return R.layout.fragment_travel_guides2;
    }

    /**
     * Gson target for the JSON sent with tg_tabShown; field names must match the page's keys. Only
     * pois is read, to build the fetch id list.
     */
    private class TabInfo
    {
        private String name;
        private Boolean active;
        private List<Poi> pois = new ArrayList<Poi>();

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public Boolean getActive()
        {
            return active;
        }

        public void setActive(Boolean active)
        {
            this.active = active;
        }

        public List<Poi> getPois()
        {
            return pois;
        }

        public void setPois(List<Poi> pois)
        {
            this.pois = pois;
        }

    }

    /**
     * One type and id pair from a tab; GetMultiPois joins these into the request's id list.
     */
    private class Poi
    {
        private String type;
        private String id;

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

    }

    /////////PAGER ADAPTER AND WEB VIEW CLIENTS/////////
    private class TravelGuidesPagerAdapter extends PagerAdapter
    {
        /**
         * Fixed at two: the guide page and the list page.
         */
        int pages = 2;
        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            if(position == 1)
            {
                return travelGuidesListViewContainer;
            }
            return travelGuidesWebViewContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The pager calls this only for pages it drops, which the offscreen limit of 2 avoids
            // for this two-page pager.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount()
        {
            return pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }
    }

    private class TravelGuidesWebViewClient extends WebViewClient
    {
        /**
         * Every link loads inside this same WebView, and returning true stops the system from
         * handing the URL to another app, so the guide keeps one back history.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onLoadResource(WebView view, String url)
        {
            return;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            return;
        }


        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
    }

    private class TravelGuideWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
        }
    }

    /////////JAVASCRIPT INTERFACE/////////
    private class TravelGuideJavascriptInterface
    {
        /**
         * Parses the tab JSON on the main thread and starts a new fetch for it; a null or
         * malformed payload reaches Gson, which decides the outcome.
         */
        @JavascriptInterface
        public void tg_tabShown(String tabInfo)
        {
            //tab shown, load its pois
            Handler handler = new Handler(Looper.getMainLooper());
            final String tempTabInfo = tabInfo;
            handler.post(new Runnable()
            {
                public void run()
                {
                    Gson gson = new Gson();
                    TabInfo newTabInfo = gson.fromJson(tempTabInfo, TabInfo.class);
                    (new GetMultiPois()).execute(newTabInfo);
                }
            });
        }

        @JavascriptInterface
        public void tg_linkClicked(String type, String id)
        {
            Handler handler = new Handler(Looper.getMainLooper());
            final String tempType = type;
            final String tempId = id;
            handler.post(new Runnable()
            {
                public void run()
                {
                    showPOILocal(tempType, tempId);
                }
            });
        }


        @JavascriptInterface
        public void tg_pageChanged(String result)
        {
            Handler handler = new Handler(Looper.getMainLooper());
            final String tempResult = result;
            handler.post(new Runnable()
            {
                public void run()
                {
                    loadingSpinner.setVisibility(View.GONE);
                    clearMapListNavigation();
                    Gson gson = new Gson();
                    PageInfo pageInfo = gson.fromJson(tempResult, PageInfo.class);

                    // Example: breadcrumbs whose first page is "REGIONS" show the close icon; any
                    // other first page shows the back arrow. An empty list leaves isFirstPage
                    // false, as clearMapListNavigation set it, without changing the icon.
                    if(pageInfo != null)
                    {
                        String pTitle = pageInfo.getHeader();

                        // Posts again, so the title changes one main-loop turn after this
                        // runnable.
                        setPageTitle(pTitle);

                        if(pageInfo.getBreadcrumbs() != null && pageInfo.getBreadcrumbs().size() > 0)
                        {
                            boolean isFirstPageTemp = "REGIONS".equals(pageInfo.getBreadcrumbs().get(0).getPage());
                            setIsFirstPage(isFirstPageTemp);
                        }
                    }
                }
            });
        }
    }


    ///////////////////////////////////////////////////////
    //////////////// WEBVIEW / UI HANDLERS ////////////////
    ///////////////////////////////////////////////////////

    boolean canLaunchMap = false;

    /**
     * The right button opens the map only after a fetch returned a package; before that it shows a
     * blank icon and taps are ignored.
     */
    @Override
    protected void actionButtonCallback(ActionButtonEnum which)
    {
        if(ActionButtonEnum.RightMenuButton1 == which)
        {
            if(canLaunchMap)
            {
                String aaaMapsFragTag = getFragmentTagName(AAAMapsFragment.class);

                addChildBackFragment(AAAMapsFragment.newInstance(aaaMapsFragTag, true, R.string.travel_guides2, false, false, true, true, true, false, false, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true, null), aaaMapsFragTag );
            }
        }
    }

    ///////////////////////////////////////////////////////
    //////////////// WEBVIEW / UI HANDLERS ////////////////
    ///////////////////////////////////////////////////////

    private class GetMultiPois extends AsyncTask<TabInfo, String, PoiPackage>
    {
        /**
         * Runs on the UI thread before the fetch, so the old package and controls are gone while
         * the request is in flight.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            canLaunchMap = false;
            poiPackage = null;
            clearMapListNavigation();
        }

        @Override
        protected PoiPackage doInBackground(TabInfo... params)
        {
            PoiPackage mPoiPackage = null;

            if((params != null) && (params.length > 0))
            {
                TabInfo newTabInfo = params[0];

                // Example: pois of type A id 1 and type B id 2 give "A|1,B|2,", with the trailing
                // comma kept. An empty list sends no request and returns null.
                if(newTabInfo.getPois() != null && newTabInfo.getPois().size() > 0)
                {
                    String idlist = null;
                    for(Poi poi : newTabInfo.getPois())
                    {
                        if(idlist == null)
                        {
                            idlist = poi.getType() + "|" + poi.getId() + ",";
                        }
                        else
                        {
                            idlist = idlist + poi.getType() + "|" + poi.getId() + ",";
                        }
                    }

                    if(idlist != null)
                    {
                        Uri.Builder uriBuilder = new Uri.Builder();
                        // The id list goes in as a query parameter, so Uri.Builder percent-encodes
                        // the bars and commas.
                        uriBuilder.scheme("http").authority("tdr.motorclub.example").appendPath("tdrl").appendPath("ttp").appendQueryParameter("idlist", idlist);

                        String Url = uriBuilder.toString();

                        OkHttpClient poiPackageClient = new OkHttpClient();

                        Request poiPackageRequest = new Request.Builder().url(Url).build();

                        Response poiPackageResponse;
                        try
                        {
                            // A blocking call, allowed here because doInBackground runs off the UI
                            // thread.
                            poiPackageResponse = poiPackageClient.newCall(poiPackageRequest).execute();

                            if(poiPackageResponse != null && poiPackageResponse.body() != null && poiPackageResponse.body().toString() != null)
                            {
                                Gson gson = new Gson();
                                // body().string() reads the whole response in one go. An
                                // IOException is only printed, and the task then returns null.
                                mPoiPackage = gson.fromJson(poiPackageResponse.body().string(), PoiPackage.class);
                            }
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            }
            return mPoiPackage;
        }

        @Override
        protected void onPostExecute(PoiPackage result)
        {
            super.onPostExecute(result);
            // A null result leaves the controls cleared from onPreExecute. Otherwise markers are
            // rebuilt, the map icon and list button appear, and the guide page is shown.
            poiPackage = result;
            if(poiPackage != null)
            {
                processPois();
                setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.world_map);
                poiShowListBtn.setVisibility(View.VISIBLE);
                updatePoiShowListBtnText(0);
                canLaunchMap = true;
            }
        }

    }

    /**
     * Gson target for the tg_pageChanged JSON: the header becomes the title, and the first
     * breadcrumb decides the navigation icon.
     */
    private class PageInfo
    {
        private String header;
        private List<Breadcrumb> breadcrumbs = new ArrayList<Breadcrumb>();

        public String getHeader()
        {
            return header;
        }

        public void setHeader(String header)
        {
            this.header = header;
        }

        public List<Breadcrumb> getBreadcrumbs()
        {
            return breadcrumbs;
        }

        public void setBreadcrumbs(List<Breadcrumb> breadcrumbs)
        {
            this.breadcrumbs = breadcrumbs;
        }
    }

    /**
     * One step of the guide's breadcrumb trail; only page is read in this class.
     */
    private class Breadcrumb
    {
        private String page;
        private String regionCode;
        private String typeCode;
        private String id;

        public String getPage()
        {
            return page;
        }

        public void setPage(String page)
        {
            this.page = page;
        }

        public String getRegionCode()
        {
            return regionCode;
        }

        public void setRegionCode(String regionCode)
        {
            this.regionCode = regionCode;
        }

        public String getTypeCode()
        {
            return typeCode;
        }

        public void setTypeCode(String typeCode)
        {
            this.typeCode = typeCode;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

    }

    ///////////////////////////////////////////////////////
    /////////////////POI PACKAGE HANDLERS//////////////////
    ///////////////////////////////////////////////////////

    private void processPois()
    {
        // Returns quietly when there is nothing to show or no manager, leaving the existing
        // markers and list as they were.
        if(poiPackage == null || poiPackage.getCategories() == null || travelGuideMapMarkerPoiItemsManager == null)
        {
            return;
        }

        List<MarkerPoiItem> markerPoiItems = new ArrayList<>();

        List<Category> categories = poiPackage.getCategories();

        for(Category category : categories)
        {
            for(com.jalrazo.android.aaamaps.model.poi.Poi poi : category.getPois())
            {
                // Flattens every category into one list in category order. A place listed under
                // two categories becomes two separate items.
                MarkerPoiItem markerPoiItem = new MarkerPoiItem(null, poi);
                markerPoiItems.add(markerPoiItem);
            }
        }

        // Cleared before adding, so the manager holds only the current tab's places and nothing
        // from earlier tabs.
        travelGuideMapMarkerPoiItemsManager.clearAllCardPois();

        //Set Markers on Map
        for(MarkerPoiItem markerPoiItem : markerPoiItems)
        {
            travelGuideMapMarkerPoiItemsManager.addMarkerPoiItem(markerPoiItem, null);
        }

        // update POI List
        poiListAdapter.setMarkerPoiItems(travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getActivity(), false, false, true));
        // The adapter is notified after its items are replaced so the list redraws.
        poiListAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the manager is missing; otherwise it marks the clicked place as pending
     * and opens the map with the same manager name.
     */
    public void showPOILocal(String type, String id)
    {
        if(travelGuideMapMarkerPoiItemsManager != null)
        {
            travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(id, type);

            String aaaMapsFragTag = getFragmentTagName(AAAMapsFragment.class);

            addChildBackFragment(AAAMapsFragment.newInstance(aaaMapsFragTag, true, R.string.travel_guides2, false, false, true, true, true, false, false, TravelGuideMapMarkerPoiItemsManager.class.getSimpleName(), true, null), aaaMapsFragTag );
        }
    }

    @Override
    protected boolean actionNavigationCallback()
    {
        return handleBackNavigation();
    }

    /**
     * Order matters: the list page first returns to the guide, then the WebView's history is
     * walked back, and false means nothing was consumed. Example: on the list after two guide
     * links, the first back shows the guide and the next two go back through the pages.
     */
    private boolean handleBackNavigation()
    {
        if(viewPager.getCurrentItem() == 1)
        {
            updatePoiShowListBtnText(0);
            return true;
        }
        else
        {
            if(travelGuidesWebView.canGoBack())
            {
                travelGuidesWebView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent)
    {
        //no-op
        return null;
    }

    @Override
    protected String getConcreteClassName()
    {
        return TravelGuidesFragment2.class.getSimpleName();
    }


    /**
     * Handles back navigation inside the guide first, falling back to the default behaviour.
     */
    @Override
    public boolean onBackAction()
    {
        boolean result = handleBackNavigation();

        if(!result)
        {
            // Falls through to the default only when neither the pager nor the WebView consumed
            // the back press.
            result = super.onBackAction();
        }

        return result;
    }

    @Override
    protected int getMenuPosition()
    {
        return 6;
    }
}
