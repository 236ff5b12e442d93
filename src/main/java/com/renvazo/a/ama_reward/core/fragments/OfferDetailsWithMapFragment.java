/*
 * Shows the details of one offer fetched from the server, and optionally a map of the offer's
 * locations in one of two modes: locations near a point within a radius, or all locations. loadUI
 * builds the views and wires the listeners. onResume picks a search point from the activity or
 * from GPS, then requests the details. actionGetOfferDetails fills the text views and, when a map
 * mode is active, starts a waiter thread. That thread waits until both the map and the response
 * are ready, then posts event 100. onUiChangeFromHandle runs on the UI thread and dispatches every
 * integer event, including rebuilding the clustered markers and the list, moving the camera,
 * showing popups and sending new requests. The static selectedButton and poi fields are shared by
 * every instance of the fragment. The cluster manager exists only once onMapLoaded has run.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.Interface.FavouriteModel;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.adapter.ClusterListAdapterForDetail;
import com.renvazo.a.ama_reward.adapter.InStoreOfferListAdapter;
import com.renvazo.a.ama_reward.adapter.POIListAdapter;
import com.renvazo.a.ama_reward.adapter.PlaceArrayAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.OfferDetailsWithMapPresenter;
import com.renvazo.a.ama_reward.core.view.OfferDetailsWithMapView;
import com.renvazo.a.ama_reward.listener.OnUIChangeListener;
import com.renvazo.a.ama_reward.model.POI;
import com.renvazo.a.ama_reward.model.POIDetail;
import com.renvazo.a.ama_reward.model.RouteDTO;
import com.renvazo.a.ama_reward.ui.VerticalScrollview;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.ui.WorkaroundMapFragment;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;
import com.renvazo.a.ama_reward.utils.HandlerHelper;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for most callbacks. It is the waiter thread's Runnable, the map ready,
 * loaded and click callbacks, the popup dismiss listener and both cluster click listeners. Work
 * posted through HandlerHelper comes back through onUiChangeFromHandle.
 */
public class OfferDetailsWithMapFragment extends BaseFragment<OfferDetailsWithMapPresenter>
        implements OfferDetailsWithMapView, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, Runnable, OnUIChangeListener, GoogleMap.OnMapClickListener, PopupWindow.OnDismissListener, ClusterManager.OnClusterItemClickListener<POIDetail>, ClusterManager.OnClusterClickListener<POIDetail> {
    View dividerImg;
    TextView tv_partner_name, tv_short_desc, tv_partner_desc, tv_partner_hd, tv_time_message, tv_detail_hd, tv_shop_now_text, tv_restriction_hd,
            tv_restrictions_value, tv_desc_value, FindLoc;
    public GoogleMap map;
    TextView zeroRecord;
    ImageView img_shop_now, img_call_now;
    /**
     * Written from each details response. Being static, the last loaded offer's values are visible
     * to any code that reads them, across instances.
     */
    public static String partnerName, partnerSD;
    /**
     * Taken from the activity in initData. Both request types read its offer id, and the favourite
     * toggle reads and writes its favourite flag.
     */
    public SearchOffersBean.OffersBean offersBean;
    /**
     * url is built in actionGetOfferDetails and handed to the activity on a shop-now click.
     * favouriteOfferStatus holds the status sent in the last favourite request, so the response
     * handler knows which icon to show.
     */
    String url, favouriteOfferStatus;
    RelativeLayout parent;
    public VerticalScrollview scroll;
    LinearLayout content, MapView;
    /**
     * Invisible anchor views that the POI and cluster popups are dropped down from.
     */
    View fakeView, fakeViewPoi, fakeViewPoiSmall, MapBottom;
    RelativeLayout MapLayout;
    public WorkaroundMapFragment mapFragment;
    /**
     * Set only in onMapLoaded. The waiter thread polls it together with responseDetailsFlag.
     */
    public boolean mapLoaded = false;
    /**
     * Locations from the latest details response, stored only when a map mode is active. Event 100
     * turns them into markers.
     */
    public List<OfferDetailsBean.locations> locations;
    public ListView poiList;
    public POIListAdapter poiListAdapter;
    /**
     * The waiter thread. A new one starts only while this is null, and the thread clears it itself
     * after posting event 100, so at most one waits at a time.
     */
    public Thread wait;
    /**
     * Map mode: 0 hides the map, 1 is near-me (sends a radius of 5), 2 is all locations. It is
     * static, so a recreated fragment restores the same mode in loadUI.
     */
    public static int selectedButton = 0;
    /**
     * Centre used for requests and camera moves. It comes from the activity, GPS, an autocomplete
     * pick or a clicked small cluster.
     */
    public Double lat, lon;
    ImageView img_partner, like;
    public ImageView searchAddress, view_all, near_me;
    boolean isPopupShowing = false;
    /**
     * Becomes true after the first details response. It stops onResume from requesting again and
     * lets the waiter thread finish.
     */
    boolean responseDetailsFlag;
    /**
     * POIs currently on the map. Their positions match the list adapter rows, because event 100
     * passes this same list to the adapter. The list item click depends on that order.
     */
    public static ArrayList<POIDetail> poi;
    /**
     * Built by event 100 from every added POI position and used later by event 300.
     */
    public LatLngBounds bounds;
    /**
     * True while the search field has text. It decides whether a tap on the trailing icon clears
     * the text or runs a search.
     */
    public boolean isAddressTyped;
    /**
     * Written from a background thread by fetchZipCode.
     */
    public String postalCode = "";
    private AutoCompleteTextView autoSearch;
    /**
     * Created only in onMapLoaded. Events that touch it assume the map has loaded.
     */
    public ClusterManager<POIDetail> clusterManager;
    public Marker lastSelectedMarker;
    public POIDetail lastSelectedPOI;
    /**
     * Points at the most recently created popup. Each showPopWindow or showClusterInfoWindow call
     * replaces it.
     */
    private PopupWindow popupWindow;
    private RouteDTO routeDTO;
    /**
     * The cluster of 2 to 5 items that event 500 lists in a popup.
     */
    public Cluster<POIDetail> clusterCache;
    /**
     * Set by the two mode buttons and consumed once by event 100, which then brings the list or
     * the map bottom into view.
     */
    boolean focusMap = false;
    /**
     * True when the response has exactly one location. It switches marker icons to per-item images
     * and changes the popup anchor.
     */
    public boolean isSinglePOI;
    private LatLng end;
    private Polyline previousPolyline;
    private boolean isAddressSearchbarCleared;
    /**
     * Marks that the search point changed or the field was cleared. While true, a search action or
     * icon tap requests the details again.
     */
    public boolean isSearchedLocation;
    public boolean noRequestMapOffer;
    private Bundle savedState = null;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the map as a child fragment. getMapAsync below leads to onMapReady.
        rootView = inflater.inflate(R.layout.fragment_offer_details_with_map, container, false);
        parent = rootView.findViewById(R.id.parent_view);
        content = rootView.findViewById(R.id.content_frame);
        scroll = rootView.findViewById(R.id.root_view);
        // The cast requires the layout's map fragment to be a WorkaroundMapFragment. onMapReady
        // installs its touch listener.
        mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
        tv_time_message = rootView.findViewById(R.id.tv_time_message);
        tv_partner_name = rootView.findViewById(R.id.tv_partner_name);
        tv_short_desc = rootView.findViewById(R.id.tv_short_desc);
        tv_desc_value = rootView.findViewById(R.id.tv_desc_value);
        tv_restrictions_value = rootView.findViewById(R.id.tv_restrictions_value);
        tv_partner_desc = rootView.findViewById(R.id.tv_partner_desc);
        tv_partner_hd = rootView.findViewById(R.id.tv_about_partner);
        tv_detail_hd = rootView.findViewById(R.id.tv_detail_hd);
        tv_restriction_hd = rootView.findViewById(R.id.tv_restriction_hd);
        img_partner = rootView.findViewById(R.id.img_partner);
        tv_shop_now_text = rootView.findViewById(R.id.shop_now_text);
        tv_shop_now_text.setTypeface(BaseActivity.robotoItalic);
        FindLoc = rootView.findViewById(R.id.find_loc);
        FindLoc.setTypeface(BaseActivity.robotoMedium);
        img_shop_now = rootView.findViewById(R.id.img_shop_now);
        img_call_now = rootView.findViewById(R.id.call_now);
        fakeView = rootView.findViewById(R.id.fake_view);
        fakeViewPoi = rootView.findViewById(R.id.fake_view_poi);
        fakeViewPoiSmall = rootView.findViewById(R.id.fake_view_poi_small);
        dividerImg = rootView.findViewById(R.id.divider_line);
        zeroRecord = rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);
        near_me = rootView.findViewById(R.id.locations_near_me);
        MapBottom = rootView.findViewById(R.id.map_bottom);
        MapView = rootView.findViewById(R.id.map_view);
        MapLayout = rootView.findViewById(R.id.map_layout);
        autoSearch = (AutoCompleteTextView) rootView.findViewById(R.id.search_address_view);
        // Near-me button. It does nothing if that mode is already active. Otherwise it posts event
        // 55555, which switches to mode 1 and requests again, and then logs the click with the
        // offer's data.
        near_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != 1) {
                    ((BaseActivity) getActivity()).hideKeyboard(v);
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                    // Makes the next event 100 bring the results list into view.
                    focusMap = true;
                    HandlerHelper.getInstance().sendOnUiChangeEvent(55555, OfferDetailsWithMapFragment.this);
                    JSONObject param = new JSONObject();
                    try {
                        param.put("offerType", InStoreOfferListAdapter.offerType);
                        param.put("partnerName", offersBean.getPartner_name());
                        param.put("offerId", offersBean.getOffer_id());
                        param.put("favourite", offersBean.getFavourite());
                        param.put("latitude", offersBean.getLatitude());
                        param.put("longitude", offersBean.getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.OFFER_DETAIL_WITH_MAP_SCREEN,
                            "objectClicked", "nativeButton", "LocationsNearMe",
                            "LocationsNearMe", param.toString(), "staticButton");
                }
            }
        });
        // All-locations button. It mirrors near-me but posts event 99999, which switches to mode
        // 2.
        view_all = rootView.findViewById(R.id.view_all_locations);
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != 2) {
                    ((BaseActivity) getActivity()).hideKeyboard(v);
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                    focusMap = true;
                    HandlerHelper.getInstance().sendOnUiChangeEvent(99999, OfferDetailsWithMapFragment.this);
                    JSONObject param = new JSONObject();
                    try {
                        param.put("offerType", InStoreOfferListAdapter.offerType);
                        param.put("partnerName", offersBean.getPartner_name());
                        param.put("offerId", offersBean.getOffer_id());
                        param.put("favourite", offersBean.getFavourite());
                        param.put("latitude", offersBean.getLatitude());
                        param.put("longitude", offersBean.getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.OFFER_DETAIL_WITH_MAP_SCREEN,
                            "objectClicked", "nativeButton", "ViewAllLocations",
                            "ViewAllLocations", param.toString(), "staticButton");
                }
            }
        });
        like = rootView.findViewById(R.id.like);
        // Sends a MembershipFavourites request. getRequestParams computes the opposite of the
        // current favourite flag, and actionMembershipFavourites applies it when the response
        // succeeds.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(v);
                JSONObject param = new JSONObject();
                try {
                    param.put("type", "offer");
                    param.put("offerType", InStoreOfferListAdapter.offerType);
                    param.put("partnerName", offersBean.getPartner_name());
                    param.put("offerId", offersBean.getOffer_id());
                    param.put("favourite", offersBean.getFavourite().equals("1") ? "0" : "1");
                    param.put("latitude", offersBean.getLatitude());
                    param.put("longitude", offersBean.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");
            }
        });
        // Hides the keyboard whenever the search field loses focus.
        autoSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((BaseActivity) getActivity()).hideKeyboard(v);
                }
            }
        });
        autoSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Swaps the trailing icon to match the text. Empty text shows the search glass with 10
            // dp right padding and sets isSearchedLocation, so the next search runs again from the
            // current point. Any text shows the delete icon with no right padding.
            @Override
            public void afterTextChanged(Editable s) {
                int pixelRight = Globals.dpToPx(10);
                int padding = Globals.dpToPx(5);
                if (s.length() == 0) {
                    isAddressTyped = false;
                    autoSearch.setPadding(padding, 0, pixelRight, 0);
                    autoSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.glass, 0);
                    isSearchedLocation = true;
                    isAddressSearchbarCleared = true;
                } else {
                    autoSearch.setPadding(padding, 0, 0, 0);
                    isAddressSearchbarCleared = false;
                    isAddressTyped = true;
                    autoSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_delete, 0);
                }
            }
        });
        // Only the keyboard's search action with an empty field sends a new request, through event
        // 1000. Returning false leaves the default editor handling in place.
        autoSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyPad(autoSearch);
                    if (isSearchedLocation) {
                        if (v.getText().toString().equals("")) {
                            noRequestMapOffer = true;
                            HandlerHelper.getInstance().sendOnUiChangeEvent(1000, OfferDetailsWithMapFragment.this);
                        }
                    }
                }
                return false;
            }
        });
        // Any touch on the background hides the keyboard and drops the search focus and cursor.
        // Returning false does not consume the touch.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((BaseActivity) getActivity()).hideKeyboard(v);
                if (autoSearch != null) {
                    autoSearch.clearFocus();
                    autoSearch.setCursorVisible(false);
                }
                return false;
            }
        });
        // Every touch first scrolls toward the search field. On release the code checks for a tap
        // on the trailing icon. On press it gives the field focus and shows the keyboard.
        autoSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusOnView();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts the tap as hitting the trailing icon when its raw X is at least the
                    // field's right edge minus the icon width. For example, a right edge of 1000
                    // and an icon 60 wide means X of 940 or more.
                    if (event.getRawX() >= (autoSearch.getRight() - autoSearch.getCompoundDrawables()[2].getBounds().width())) {
                        // The delete icon clears the text, which fires afterTextChanged's empty
                        // branch and keeps the keyboard up. The glass icon acts like the search
                        // action.
                        if (isAddressTyped) {
                            autoSearch.selectAll();
                            autoSearch.setText("");
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(autoSearch, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            closeKeyPad(autoSearch);
                            if (isSearchedLocation) {
                                noRequestMapOffer = true;
                                HandlerHelper.getInstance().sendOnUiChangeEvent(1000, OfferDetailsWithMapFragment.this);
                            }
                        }
                        // Consumes the icon tap so it does not also move the cursor.
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    autoSearch.setCursorVisible(true);
                    autoSearch.setFocusable(true);
                    autoSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(autoSearch, InputMethodManager.SHOW_IMPLICIT);
                }
                return false;
            }
        });

        // The adapter gets this fragment. Rows are filled by event 100 through setList.
        poiList = rootView.findViewById(R.id.pois);
        poiList.setFocusable(false);
        poiListAdapter = new POIListAdapter(getContext(), this);
        poiList.setAdapter(poiListAdapter);
        // Indexes the static poi list by the row position, then zooms to that POI at level 18
        // after scrolling to the map.
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scrollToMap();
                LatLng poiPosition = new LatLng(poi.get(position).getLatitude(), poi.get(position).getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(poiPosition, 18));
            }
        });
        // The root stays hidden until a details response arrives or showEmptyResult runs.
        rootView.setVisibility(View.GONE);
        // Restores the button states and map visibility from the static mode. Mode 0 keeps the map
        // hidden.
        if (selectedButton == 0) {
            view_all.setSelected(false);
            near_me.setSelected(false);
            MapView.setVisibility(View.GONE);
        } else if (selectedButton == 1) {
            near_me.setSelected(true);
            MapView.setVisibility(View.VISIBLE);
        } else if (selectedButton == 2) {
            view_all.setSelected(true);
            MapView.setVisibility(View.VISIBLE);
        }
        // The suggestions adapter and the Places client belong to the activity, so the activity
        // must be a RewardActivity.
        autoSearch.setAdapter(((RewardActivity) getActivity()).mPlaceArrayAdapter);
        autoSearch.setOnItemClickListener(mAutocompleteClickListener);
        img_call_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the offer's phone number. The button is hidden when the response has no
                // number.
                String phone = offersBean.getPhone_number();
                Globals.dial(getContext(), phone);
            }
        });
    }

    /**
     * Try to scroll to Search EditText.
     */
    private final void focusOnView() {
        // Posting runs the scroll after layout, so getBottom is measured. The view adds 1200
        // pixels beyond the field's bottom, and scrollTo stays within the content.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, autoSearch.getBottom() + 1200);
            }
        });
    }

    /**
     * Fills the search field with the chosen address suggestion and requests its place details.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the keyboard, shows the picked suggestion's full text, then fetches that
            // place's details asynchronously. The result arrives in mUpdatePlaceDetailsCallback.
            closeKeyPad(autoSearch);
            autoSearch.setSelection(0);
            // The item is read from the activity's adapter at the clicked position, which is the
            // same adapter the field shows.
            final PlaceArrayAdapter.PlaceAutocomplete item = ((RewardActivity) getActivity()).mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            autoSearch.setText(item.fullText.toString());
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((RewardActivity) getActivity()).mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that moves the map to the first place result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure it only logs, and the current search point stays as it was.
            if (!places.getStatus().isSuccess()) {
                Log.e("tag", "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }
            // Selecting the first object buffer.
            final Place place = places.get(0);
            // Moves the search point to the place's coordinates through onGoogleMap.
            onGoogleMap(place.getLatLng().latitude, place.getLatLng().longitude);
        }
    };

    /**
     * Logs the screen and takes the selected offer from the activity
     */
    @Override
    public void initData() {
        super.initData();
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.OFFER_DETAIL_WITH_MAP_SCREEN);
        // Both request types read offersBean, so it has to be set before the first request is
        // built.
        offersBean = ((RewardActivity) getActivity()).getOffersBean();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).showBackButton();
        // The activity may carry a point and search text from an earlier search. A zero in either
        // coordinate counts as no point, so (0, 12.3) falls back to the GPS location.
        double offerLat = ((RewardActivity) getContext()).getOfferDetailLat();
        double offerLon = ((RewardActivity) getContext()).getOfferDetailLon();
        String offerSearchTerm = ((RewardActivity) getContext()).getOfferDetailSearchText();

        if (offerLat == 0 || offerLon == 0) {
            LatLng current = GPSTools.getLocation(getContext());
            lat = current.latitude;
            lon = current.longitude;
        } else {
            lat = offerLat;
            lon = offerLon;
            // Restoring the text fires afterTextChanged, which shows the delete icon.
            autoSearch.setText(offerSearchTerm);
        }
        // Starts the postal code lookup on a background thread. It does not block the request
        // below.
        fetchZipCode(lat, lon);
        // Requests the details only until the first response arrives, so later resumes keep the
        // screen as it is.
        if (!responseDetailsFlag)
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        // Forwards the resume to the map fragment.
        if (mapFragment != null)
            mapFragment.onResume();
    }

    @Override
    public void onDestroy() {
        // Ends the waiter thread, which would poll forever for a map that never loads once the
        // screen is gone.
        if (wait != null)
            wait.interrupt();
        super.onDestroy();
    }

    /**
     * Constructs a HashMap that contains parameters for API request call
     *
     * @return Map
     */
    @Override
    protected Map<String, String> getRequestParams(String tag) {
        // Replaces the inherited params map on each call, so a retry rebuilds from the current
        // state.
        params = new HashMap<>();
        if (tag.equals("GetOfferDetails")) {
            params.put("id", offersBean.getOffer_id());
            // Coordinates are sent only in a map mode, and the radius only in near-me. Mode 1
            // sends id, latitude, longitude, radius 5, version 3 and lang, plus any membership and
            // tracking ids.
            if (selectedButton == 1 || selectedButton == 2) {
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lon));
                if (selectedButton == 1) {
                    params.put("radius", "5");
                }
            }
            params.put("version", "3");
            params.put("lang", Globals.Lang);
            // Membership and tracking ids are added only when they are set globally.
            if (Globals.MemberShipNumber != null)
                params.put("membership_number", Globals.MemberShipNumber);
            if (Globals.TrackingID != null)
                params.put("tracking_id", Globals.TrackingID);
        } else if (tag.equals("MembershipFavourites")) {
            if (Globals.MemberShipNumber != null)
                params.put("membership_number", Globals.MemberShipNumber);
            if (Globals.TrackingID != null)
                params.put("tracking_id", Globals.TrackingID);
            params.put("type", "1");
            params.put("favouriteId", offersBean.getOffer_id());
            // Check favourite status of the offer and pass status to the body of the request
            favouriteOfferStatus = offersBean.getFavourite().equals("1") ? "0" : "1";
            // A current favourite of "1" sends status "0". Any other value sends "1".
            params.put("status", favouriteOfferStatus);
        }
        return params;
    }

    /**
     * Instantiates a new Presenter object
     *
     * @return OfferDetailsWithMapPresenter
     */
    @Override
    protected OfferDetailsWithMapPresenter getChildPresenter() {
        // The presenter gets this fragment as its view and again as a second argument, together
        // with the activity.
        return new OfferDetailsWithMapPresenter(this, getActivity(), this);
    }

    /**
     * This method allows us to handle the click event on view
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Shop now passes the built url to the activity and asks it to switch to screen code 10.
        if (v == img_shop_now) {
            RewardActivity attachedActivity = (RewardActivity) getActivity();
            attachedActivity.setWebUrl(url);
            attachedActivity.setScreen(10, true, "SCREEN_OFFER_DETAILS_WITH_MAP");
        } else if (v == searchAddress) {
            closeKeyPad(autoSearch);
            if (isSearchedLocation) {
                noRequestMapOffer = true;
                HandlerHelper.getInstance().sendOnUiChangeEvent(1000, OfferDetailsWithMapFragment.this);
            }
        }
    }

    /**
     * Updates our view with the response data from API call
     */
    @Override
    public void actionGetOfferDetails(OfferDetailsBean data) {
        // A response makes the content visible and hides the empty message, which may be showing
        // from an earlier cancel.
        rootView.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        zeroRecord.setVisibility(View.GONE);
        String message = "";
        // Adds the "new" label when DateUtils.getTimeDiffByDays for the start date is at least 0
        // and below 30. The end date adds the limited-time label the same way, and both labels can
        // appear together.
        if (!TextUtils.isEmpty(data.getOffer_startDate()))
            if (DateUtils.getTimeDiffByDays(data.getOffer_startDate()) < 30 && DateUtils.getTimeDiffByDays(data.getOffer_startDate()) >= 0) {
                message = getResources().getString(R.string.new_label) + " ";
            }
        if (!TextUtils.isEmpty(data.getOffer_endDate()))
            if (DateUtils.getTimeDiffByDays(data.getOffer_endDate()) < 30 && DateUtils.getTimeDiffByDays(data.getOffer_endDate()) >= 0) {
                message = message + getResources().getString(R.string.limited_time_label);
            }
        // Without a partner website or an offer URL, the shop-now button, its text and the divider
        // are hidden.
        if (TextUtils.isEmpty(data.getPartner_website()) && TextUtils.isEmpty(data.getOffer_url())) {
            tv_shop_now_text.setVisibility(View.GONE);
            dividerImg.setVisibility(View.GONE);
            img_shop_now.setVisibility(View.GONE);
        } else {
            img_shop_now.setVisibility(View.VISIBLE);
            dividerImg.setVisibility(View.VISIBLE);
            img_shop_now.setOnClickListener(this);
            // Category code "7" shows the book-now image; every other category shows shop-now.
            if (data.getCategory_code().equals("7"))
                img_shop_now.setImageResource(R.mipmap.btn_book_now);
            else
                img_shop_now.setImageResource(R.mipmap.btn_shop_now);
            // The partner website is used first; the offer URL only when no website is set.
            if (TextUtils.isEmpty(data.getPartner_website()))
                url = data.getOffer_url();
            else
                url = data.getPartner_website();

            // For partner class 3 the suffix's first {...} placeholder is replaced by the
            // membership number; e.g. "?m={id}&x=1" becomes "?m=<membership number>&x=1". A
            // suffix without "{" is appended unchanged.
            if (data.getPartner_class() == 3) {
                tv_shop_now_text.setVisibility(View.VISIBLE);
                String s = data.getUrl_suffix();
                if (!s.isEmpty()) {
                    int indexL = s.indexOf("{");
                    int indexR = s.indexOf("}");
                    url = url + (indexL < 0 ? s : s.substring(0, indexL) + Globals.MemberShipNumber + s.substring(indexR + 1, s.length()));
                }
            } else
                tv_shop_now_text.setVisibility(View.GONE);
        }
        // The call button appears only when the response has a phone number.
        if (TextUtils.isEmpty(data.getPhone_number()))
            img_call_now.setVisibility(View.GONE);
        else
            img_call_now.setVisibility(View.VISIBLE);
        tv_time_message.setText(message);
        tv_time_message.setTypeface(BaseActivity.robotoBold);
        tv_partner_name.setText(data.getPartner_name());
        tv_partner_name.setTypeface(BaseActivity.robotoMedium);
        partnerName = data.getPartner_name();

        // Each text field falls back to "N/A" when the response value is empty.
        tv_short_desc.setText(data.getOffer_short_description());
        if (TextUtils.isEmpty(data.getOffer_short_description()))
            tv_short_desc.setText("N/A");
        tv_short_desc.setTypeface(BaseActivity.robotoRegular);
        partnerSD = data.getOffer_short_description();

        tv_desc_value.setText(data.getOffer_description());
        if (TextUtils.isEmpty(data.getOffer_description()))
            tv_desc_value.setText("N/A");
        tv_desc_value.setTypeface(BaseActivity.robotoRegular);

        tv_restrictions_value.setText(data.getRestriction());
        if (TextUtils.isEmpty(data.getRestriction()))
            tv_restrictions_value.setText("N/A");
        tv_restrictions_value.setTypeface(BaseActivity.robotoRegular);

        tv_partner_desc.setText(data.getPartner_description());
        if (TextUtils.isEmpty(data.getPartner_description()))
            tv_partner_desc.setText("N/A");
        tv_partner_desc.setTypeface(BaseActivity.robotoRegular);

        tv_partner_hd.setText(getResources().getString(R.string.label_about) + " " + data.getPartner_name());
        tv_partner_hd.setTypeface(BaseActivity.robotoMedium);
        tv_detail_hd.setTypeface(BaseActivity.robotoMedium);
        tv_restriction_hd.setTypeface(BaseActivity.robotoMedium);

        // Set favourites image to un-like
        offersBean.setFavourite(data.getFavourite());
        if (data.getFavourite().equals("0")) {
            like.setImageResource(R.mipmap.fav_unselected);
        }
        // Set favourites image to like
        else {
            like.setImageResource(R.mipmap.fav_selected);
        }
        GlideUtil.loadImage(getActivity(), data.getPartner_image(), img_partner);
        // Resets the flag, so a later search action sends nothing until the point changes or the
        // field is cleared.
        if (isSearchedLocation) {
            isSearchedLocation = false;
        }

        // In a map mode, stores the locations for event 100 and notes whether there is exactly
        // one. A waiter starts only if none is running.
        if (selectedButton != 0) {
            locations = data.getLocations();
            if (locations.size() == 1) {
                isSinglePOI = true;
            } else {
                isSinglePOI = false;
            }
            if (wait == null) {
                wait = new Thread(this);
                wait.start();
            }
        }
        // Set last, so the waiter thread sees it only after the locations above are stored.
        responseDetailsFlag = true;
    }

    /**
     * Updates favourite image
     *
     * @param baseBean response of the favourite request
     */
    @Override
    public void actionMembershipFavourites(BaseBean baseBean) {
        // Status 0 is treated as success. The icon, the bean and FavouriteModel then take the
        // requested status. Any other status leaves all three unchanged.
        if (baseBean.getStatus() == 0) {
            like.setImageResource(favouriteOfferStatus.equals("1") ? R.mipmap.fav_selected : R.mipmap.fav_unselected);
            offersBean.setFavourite(favouriteOfferStatus);
            FavouriteModel.getInstance().setFavourite(offersBean);
        }
    }

    /**
     * Display error screen to user
     *
     * @param title       error title
     * @param content     error message
     * @param requestMode datatype which will be called next time
     * @param tag         datatype which will be called next time
     */
    @Override
    public void showNetError(String title, String content, final BasePresenter.RequestMode requestMode, final String tag) {
        // Delegates the error screen to the base fragment.
        super.showNetError(title, content, requestMode, tag);
    }

    /**
     * Retry the network call by calling the current request type again
     *
     * @param tag datatype that is to be called next
     */
    @Override
    public void netWorkTryAgain(String tag) {
        super.netWorkTryAgain(tag);
        // Rebuilds the parameters, so a retry uses the current point and favourite flag rather
        // than those of the failed call.
        if (tag.equals("GetOfferDetails")) {
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        } else if (tag.equals("MembershipFavourites")) {
            mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onMapLoaded registers next and finishes the map setup.
        map = googleMap;
        map.setOnMapLoadedCallback(this);
        if (mapFragment != null) {
            LatLng position;
            // Opens on the search point at zoom 14, or on the GPS location when the point is null
            // or has a zero coordinate.
            if (lat != null && lon != null && lat != 0 && lon != 0)
                position = new LatLng(lat, lon);
            else
                position = new LatLng(GPSTools.getLocation(getContext()).latitude, GPSTools.getLocation(getContext()).longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f));
            // Keep the scroll view from taking touches meant for the map.
            mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    if (scroll != null)
                        scroll.requestDisallowInterceptTouchEvent(true);
                }
            });
        }
    }

    @Override
    public void onMapLoaded() {
        // The cluster manager is created here, after the map has loaded. POIRenderer's constructor
        // reads both map and clusterManager, so it must be built after the assignment.
        clusterManager = new ClusterManager<POIDetail>(getContext(), map);
        clusterManager.setRenderer(new POIRenderer());
        // Camera idle events let the manager recluster. Marker clicks go through the manager,
        // which calls this fragment's cluster and item click callbacks.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Lets the waiter thread go on once the details response has also arrived.
        mapLoaded = true;
        // The my-location layer is turned on only when GPSTools reports the permission.
        if (GPSTools.checkPermission(getContext())) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // With a single POI, calls POI.setImage on the selected marker with true, then forgets the
        // selection.
        if (lastSelectedMarker != null && isSinglePOI)
            POI.setImage(lastSelectedMarker, true);
        lastSelectedMarker = null;
    }

    @Override
    public void onDismiss() {
        // Runs whenever a popup closes. It calls POI.setImage with false for a single POI, clears
        // the selection and frees isPopupShowing so another popup can open.
        if (lastSelectedMarker != null && isSinglePOI)
            POI.setImage(lastSelectedMarker, false);
        lastSelectedMarker = null;
        isPopupShowing = false;
    }

    /**
     * Searches the manager's single-item markers for one whose position exactly equals the POI's
     * coordinates. The first match becomes lastSelectedMarker; with no match the previous value
     * stays.
     */
    private void getSelectedMarker(POIDetail poi) {
        Marker marker;
        Collection<Marker> markers = clusterManager.getMarkerCollection().getMarkers();
        Iterator iterator = markers.iterator();
        while (iterator.hasNext()) {
            marker = (Marker) iterator.next();
            double lat = marker.getPosition().latitude;
            double lon = marker.getPosition().longitude;
            if (poi.getLatitude() == lat && poi.getLongitude() == lon) {
                lastSelectedMarker = marker;
                if (isSinglePOI)
                    POI.setImage(lastSelectedMarker, true);
                break;
            }
        }
    }

    @Override
    public boolean onClusterItemClick(POIDetail poi) {
        // A null item is consumed without any action.
        if (poi == null) {
            return true;
        }
        // Centres on the item, remembers it and its marker, scrolls to the map, then posts event
        // 400 with 1500 as the first argument. Event 400 opens the POI popup.
        CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(poi.getPosition());
        map.animateCamera(cameraPosition);
        lastSelectedPOI = poi;
        getSelectedMarker(poi);
        scrollToMap();
        HandlerHelper.getInstance().sendOnUiChangeEvent(1500, 400, OfferDetailsWithMapFragment.this);
        // Returning true consumes the click, so the map does not run its default marker handling.
        return true;
    }

    @Override
    public boolean onClusterClick(Cluster<POIDetail> cluster) {
        // A cluster of more than 5 zooms to fit its items with 128 pixels of padding. Smaller
        // clusters, which have at least 2 items under shouldRenderAsCluster, open a list popup
        // instead.
        if (cluster.getSize() > 5) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            Collection<POIDetail> items = cluster.getItems();
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ClusterItem item = (ClusterItem) iterator.next();
                builder.include(item.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // newLatLngBounds needs a laid-out map, so an exception from the move is caught and
            // printed.
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 128));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clusterCache = cluster;
            // The search point moves to the cluster centre, so later requests and camera moves use
            // it.
            lat = cluster.getPosition().latitude;
            lon = cluster.getPosition().longitude;
            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
            map.animateCamera(cameraPosition);
            scrollToMap();
            // Posts event 500 with 1500 as the first argument. Event 500 shows the cached cluster
            // in a list popup.
            HandlerHelper.getInstance().sendOnUiChangeEvent(1500, 500, OfferDetailsWithMapFragment.this);
        }
        return true;
    }

    public void showPopWindow(POIDetail poi) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popview = inflater.inflate(R.layout.poi_sq_popup, null);
        JSONObject param = new JSONObject();
        if (poi != null) {
            try {
                param.put("offerType", InStoreOfferListAdapter.offerType);
                param.put("partnerName", poi.getPartnerName());
                param.put("offerId", poi.getOfferId());
                param.put("latitude", poi.getLatitude());
                param.put("longitude", poi.getLongitude());
                param.put("categoryId", poi.getCategoryCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The location's distance is shown with a " KM" suffix.
        OfferDetailsBean.locations location = poi.getInfo();
        final TextView titleTxt = ViewHolder.get(popview, R.id.offer_title);
        titleTxt.setTypeface(BaseActivity.robotoMedium);
        final TextView descTxt = ViewHolder.get(popview, R.id.offer_desc);
        descTxt.setTypeface(BaseActivity.robotoRegular);
        TextView distanceTxt = ViewHolder.get(popview, R.id.offer_distance);
        distanceTxt.setTypeface(BaseActivity.robotoMedium);
        ImageView likeBtn = ViewHolder.get(popview, R.id.offer_detail_link);
        // Despite its name, this button opens directions. It dismisses the popup and builds
        // "saddr=<GPS lat>,<GPS lon>&daddr=<POI lat>,<POI lon>", for example
        // saddr=45.5,-73.6&daddr=45.6,-73.5, then starts an ACTION_VIEW intent on the maps URL.
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousPolyline != null) {
                    previousPolyline.remove();
                }
                if (lastSelectedMarker != null && isSinglePOI)
                    POI.setImage(lastSelectedMarker, false);
                popupWindow.dismiss();

                Double myCurrentLatitude = GPSTools.getLocation(getContext()).latitude;
                Double myCurrentLongitude = GPSTools.getLocation(getContext()).longitude;

                String uri = "saddr=" + Double.toString(myCurrentLatitude) + "," + Double.toString
                        (myCurrentLongitude) + "&" + "daddr=" + Double.toString(poi.getLatitude()) + "," +
                        Double.toString(poi.getLongitude());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + uri));
                startActivity(intent);
            }
        });
        // This icon only closes the popup, and only when a marker is selected.
        ImageView like = ViewHolder.get(popview, R.id.like);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedMarker != null)
                    popupWindow.dismiss();
            }
        });

        titleTxt.setText(poi.getPartnerName());
        descTxt.setText(poi.getOfferShortDescription());
        distanceTxt.setText(location.getDist() + " KM");
        // A new focusable popup replaces the field. Its dismiss listener is this fragment, so
        // onDismiss resets the selection state.
        popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shows only when no other popup is marked showing. onDismiss clears the mark.
        if (!popupWindow.isShowing() && !isPopupShowing) {
            isPopupShowing = true;
            final float scale = getResources().getDisplayMetrics().density;
            Display window = getActivity().getWindowManager().getDefaultDisplay();
            // Measures the content against the display size, so the width is known before showing.
            // The x offset of minus half that width centres the popup on the anchor.
            popview.measure(window.getWidth(), window.getHeight());
            // A single POI uses the small anchor when density is exactly 1.5 and the regular
            // anchor otherwise. Multiple POIs always use the small anchor.
            if (isSinglePOI) {
                if (scale == 1.5)
                    popupWindow.showAsDropDown(fakeViewPoiSmall, -(popview.getMeasuredWidth()) / 2, -(fakeViewPoiSmall.getHeight()) + (popupWindow.getHeight()));
                else
                    popupWindow.showAsDropDown(fakeViewPoi, -(popview.getMeasuredWidth()) / 2, -(fakeViewPoi.getHeight()) + (popupWindow.getHeight()));
            } else
                popupWindow.showAsDropDown(fakeViewPoiSmall, -(popview.getMeasuredWidth()) / 2, -(fakeViewPoiSmall.getHeight()) + (popupWindow.getHeight()));
        }
    }

    public void showClusterInfoWindow(Cluster<POIDetail> cluster) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popview = inflater.inflate(R.layout.cluster_list_detail, null);
        // Lists the cluster's items through ClusterListAdapterForDetail in a popup anchored at
        // fakeView with no horizontal shift.
        ListView listView = popview.findViewById(R.id.cluster_list);
        listView.setAdapter(new ClusterListAdapterForDetail(getContext(), cluster));
        popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!popupWindow.isShowing() && !isPopupShowing) {
            isPopupShowing = true;
            popupWindow.showAsDropDown(fakeView, 0, -(fakeView.getHeight()) + (popupWindow.getHeight()));
        }
    }

    /**
     * Waits until both the map and the offer details are loaded, then triggers the map update.
     */
    @Override
    public void run() {
        // Polls every 200 ms until the map has loaded and the details have arrived, posts event
        // 100, then clears wait so a later response can start a new waiter.
        try {
            while (!mapLoaded || !responseDetailsFlag) {
                Thread.sleep(200);
            }
            HandlerHelper.getInstance().sendOnUiChangeEvent(100, OfferDetailsWithMapFragment.this);
            // An interrupt from onDestroy during sleep lands in the empty catch, and the thread
            // ends without posting.
            wait = null;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onUiChangeFromHandle(int in) {
        // Event 100 drops the old POIs by calling clean and nulling each slot. It then empties the
        // list, the cluster items and every map overlay. Exceptions are ignored, such as on the
        // first run when poi is null.
        if (in == 100) {
            try {
                if (poi != null) {
                    for (int i = 0; i < poi.size(); i++) {
                        POIDetail temp = poi.get(i);
                        temp.clean();
                        poi.set(i, null);
                    }
                }
                poiListAdapter.clearList();
                clusterManager.clearItems();
                map.clear();
            } catch (Exception e) {
            }

            poi = null;
            int count = 0;
            // Builds new POIs, cluster items and bounds from the stored locations. With no
            // locations it hides the list and centres on the search point instead.
            if (locations != null && locations.size() != 0) {
                count = locations.size();
                poi = new ArrayList<POIDetail>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int index = 0; index < count; index++) {
                    try {
                        final OfferDetailsBean.locations s = locations.get(index);
                        if (s.getLatitude() != "" && s.getLongitude() != "") {
                            poi.add(new POIDetail(s));
                            // Labels are one-based positions, so location 0 shows "1". In
                            // multi-POI mode the renderer draws the label on the marker.
                            poi.get(index).setOfferLabel("" + (index + 1));
                            LatLng latLng = new LatLng(poi.get(index).getLatitude(), poi.get(index).getLongitude());
                            clusterManager.addItem(poi.get(index));
                            builder.include(latLng);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                if (poi.size() > 0) {
                    poiListAdapter.setList(poi);
                    poiListAdapter.notifyDataSetChanged();
                    poiList.setVisibility(View.VISIBLE);
                    // With one row, the list is sized to that row's measured height. measure(0, 0)
                    // asks for its natural size.
                    if (poi.size() == 1) {
                        View listItem = poiListAdapter.getView(0, null, poiList);
                        listItem.measure(0, 0);
                        int totalHeight = 0;
                        totalHeight += listItem.getMeasuredHeight();
                        ViewGroup.LayoutParams params = poiList.getLayoutParams();
                        params.height = totalHeight;
                        poiList.setLayoutParams(params);
                        poiList.requestLayout();
                    }
                    // After a mode button press, asks the parent to bring the list into view once.
                    if (focusMap) {
                        focusMap = false;
                        ViewParent parent = poiList.getParent();
                        parent.requestChildFocus(poiList, poiList);
                    }
                    // Saved so event 300 can fit all POIs in view later.
                    bounds = builder.build();
                    LatLng nearest = new LatLng(poi.get(0).getLatitude(), poi.get(0).getLongitude());
                    CameraUpdate mapLocation;
                    // Near-me centres on the search point at zoom 12. With a single POI more than
                    // 5 away it centres on that POI instead. In French a distance of "7,2" becomes
                    // 7.2, which exceeds 5.
                    if (selectedButton == 1) {
                        LatLng current = new LatLng(lat, lon);
                        if (poi.size() == 1) {
                            if (Double.parseDouble(Globals.Lang.equals("fr") ? poi.get(0).getDist().replace(",", ".") : poi.get(0).getDist()) > 5) {
                                mapLocation = CameraUpdateFactory.newLatLngZoom(nearest, 12);
                                map.moveCamera(mapLocation);
                            } else {
                                mapLocation = CameraUpdateFactory.newLatLngZoom(current, 12);
                                map.moveCamera(mapLocation);
                            }
                        } else {
                            mapLocation = CameraUpdateFactory.newLatLngZoom(current, 12);
                            map.moveCamera(mapLocation);
                        }
                    } else if (selectedButton == 2) {
                        CameraUpdate cameraUpdate;
                        if (poi.size() == 1) {
                            mapLocation = CameraUpdateFactory.newLatLngZoom(nearest, 7);
                            map.moveCamera(mapLocation);
                        } else {
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 7);
                            map.animateCamera(cameraUpdate);
                        }
                    }
                } else {
                    poiList.setVisibility(View.GONE);
                }
            } else {
                poiList.setVisibility(View.GONE);
                if (focusMap) {
                    focusMap = false;
                    ViewParent parent = MapBottom.getParent();
                    parent.requestChildFocus(MapBottom, MapBottom);
                }
                HandlerHelper.getInstance().sendOnUiChangeEvent(5000, OfferDetailsWithMapFragment.this);
            }
        } else if (in == 300) {
            // Event 300 needs bounds from an earlier event 100. It fits them with 128 pixels of
            // padding.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 128);
            map.animateCamera(cameraUpdate);
        } else if (in == 5000) {
            CameraUpdate cameraPosition;
            LatLng current = new LatLng(lat, lon);
            cameraPosition = CameraUpdateFactory.newLatLngZoom(current, 12);
            map.moveCamera(cameraPosition);
        } else if (in == 400) {
            // Events 400 and 500 show the popups for the item or cluster saved by the click
            // handlers.
            showPopWindow(lastSelectedPOI);
        } else if (in == 500) {
            showClusterInfoWindow(clusterCache);
        } else if (in == 1000) {
            // Event 1000 requests the details again with the current point and mode.
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        } else if (in == 200) {
            // Event 200 runs only once the map exists. It jumps to the new point at zoom 10,
            // empties the list and requests again. The response comes back through
            // actionGetOfferDetails and the waiter thread.
            if (map != null) {
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 10);
                map.moveCamera(cameraPosition);
                poiList.setVisibility(View.GONE);
                poiListAdapter.clearList();
                mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
            }
        } else if (in == 700) {
            // Event 700 looks up the postal code for the current point.
            fetchZipCode(lat, lon);
        } else if (in == 99999) {
            // Event 99999 stores mode 2 in the static field, shows the map container and asks for
            // the map again if onMapReady has not run yet. It then clears the list and requests
            // again. Event 55555 does the same for mode 1.
            selectedButton = 2;
            near_me.setSelected(false);
            view_all.setSelected(true);
            if (!MapView.isShown())
                MapView.setVisibility(View.VISIBLE);
            SupportMapFragment fragment;
            if (map == null) {
                fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                fragment.getMapAsync(this);
            }
            poiList.setVisibility(View.GONE);
            poiListAdapter.clearList();
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        } else if (in == 55555) {
            selectedButton = 1;
            near_me.setSelected(true);
            view_all.setSelected(false);
            if (!MapView.isShown())
                MapView.setVisibility(View.VISIBLE);
            SupportMapFragment fragment;
            if (map == null) {
                fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                fragment.getMapAsync(this);
            }
            poiList.setVisibility(View.GONE);
            poiListAdapter.clearList();
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        }
        return true;
    }

    public void fetchZipCode(final double lat, final double lon) {
        // Geocodes on a background thread. The parameters shadow the lat and lon fields, so the
        // coordinates are fixed when the call is made.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset first. If the geocoder returns no results or fails, postalCode stays
                    // empty.
                    postalCode = "";
                    Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                    // Asks for up to 10 results and keeps the first non-null postal code. If every
                    // result lacks one, postalCode ends up null.
                    List<Address> addresses = gcd.getFromLocation(lat, lon, 10);
                    if (addresses.size() > 0) {
                        postalCode = addresses.get(0).getPostalCode();
                        for (int index = 0; postalCode == null && index < addresses.size(); index++) {
                            postalCode = addresses.get(index).getPostalCode();
                        }
                    }
                    Log.i("postal code", "Code " + postalCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void onGoogleMap(Double latitude, Double longitude) {
        // A place picked before the map is ready is ignored.
        if (map != null) {
            noRequestMapOffer = true;
            isSearchedLocation = true;
            lat = latitude;
            lon = longitude;
            // Posts 700 before 200, so the postal code lookup for the new point starts before the
            // map moves and the request is sent.
            HandlerHelper.getInstance().sendOnUiChangeEvent(700, OfferDetailsWithMapFragment.this);
            HandlerHelper.getInstance().sendOnUiChangeEvent(200, OfferDetailsWithMapFragment.this);
        }
    }

    @Override
    public void netWorkCancel(String tag) {
        super.netWorkCancel(tag);
        // Cancelling the details request shows the empty result. Cancelling a favourite request
        // leaves the screen as it is.
        if (!tag.equals("MembershipFavourites")) {
            showEmptyResult();
        }
    }

    public void showEmptyResult() {
        // Shows the root with the content hidden and the no-record message visible.
        rootView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        zeroRecord.setVisibility(View.VISIBLE);
    }

    public void scrollToMap() {
        // Animates the scroll view over 1000 ms, horizontally to the map layout's X and vertically
        // to 1000 pixels. The listener methods are empty.
        int xLeft = (int) MapLayout.getX();
        ObjectAnimator xTranslate = ObjectAnimator.ofInt(scroll, "scrollX", xLeft);
        ObjectAnimator yTranslate = ObjectAnimator.ofInt(scroll, "scrollY", 1000);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.playTogether(xTranslate,yTranslate);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * The cluster and POI views are inflated once per renderer and reused. Each marker sets the
     * text, then takes a bitmap snapshot of the view.
     */
    private class POIRenderer extends DefaultClusterRenderer<POIDetail> {
        private View clusterView = getLayoutInflater(null).inflate(R.layout.cluster_poi, null);
        private TextView clusterNum = clusterView.findViewById(R.id.map_poi_count);
        private final ImageView mImageView;
        private View poiView = getLayoutInflater(null).inflate(R.layout.poi_view, null);
        private TextView poiNum = poiView.findViewById(R.id.poi_label);

        public POIRenderer() {
            // Reads map and clusterManager from the fragment, so it must be built after
            // onMapLoaded assigns the manager.
            super(getContext(), map, clusterManager);
            mImageView = new ImageView(getContext());
        }

        @Override
        protected void onBeforeClusterItemRendered(POIDetail person, MarkerOptions markerOptions) {
            // A single POI uses the item's icon resource, taken as a bitmap, with the offer id as
            // the marker title. Several POIs draw the numbered label view.
            if (isSinglePOI) {
                mImageView.setImageResource(person.getIconID());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) mImageView.getDrawable()).getBitmap())).
                        title(person.getOfferId());
            } else {
                poiNum.setText(person.getOfferLabel());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(poiView)));
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<POIDetail> cluster, MarkerOptions markerOptions) {
            // Counts above 1000 show as "1000+". For example, 1500 items show "1000+" and 37 show
            // "37".
            if (cluster.getSize() > 1000)
                clusterNum.setText("1000+");
            else
                clusterNum.setText("" + cluster.getSize());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(clusterView)));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of 2 or more draws as a cluster. A lone item is drawn as its own marker.
            return cluster.getSize() > 1;
        }

        public Bitmap convertViewToBitmap(View view) {
            // Measures with UNSPECIFIED specs to get the natural size, lays the view out at that
            // size and draws it onto a transparent ARGB_8888 bitmap. A view that measures to zero
            // width or height makes createBitmap throw.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            view.layout(0, 0, width, height);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }
    }
}
