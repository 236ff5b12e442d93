/*
 * Drives an offers screen that shows search results both as a paged list and as clustered map
 * markers, around a location taken from the device, a postal code or a typed address. Requests go
 * through the presenter by tag in a chain: offer types, then categories, then a search, each
 * response handler starting the next step while its data is still missing. actionGetSearchOffers
 * then fills both the list adapter and the cluster manager. Most UI actions do not call the
 * presenter directly but post numeric codes to HandlerHelper, which come back in
 * onUiChangeFromHandle. Fields such as lat, lon, requestRadius, the filter strings,
 * requestKeyword, page_num and requestMode form the query that getRequestParams reads, while flags
 * such as noRequestMapOffer and isRequesting keep camera events and requests in step.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.Interface.AddressLocation;
import com.renvazo.a.ama_reward.Interface.FavouriteDelegate;
import com.renvazo.a.ama_reward.Interface.FavouriteModel;
import com.renvazo.a.ama_reward.Interface.PostalCodeLocation;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.adapter.ClusterListAdapter;
import com.renvazo.a.ama_reward.adapter.FilterOfferCategoriesAdapter;
import com.renvazo.a.ama_reward.adapter.FilterOfferTypesAdapter;
import com.renvazo.a.ama_reward.adapter.InStoreOfferListAdapter;
import com.renvazo.a.ama_reward.adapter.KeywordAutoCompleteAdapter;
import com.renvazo.a.ama_reward.adapter.PlaceArrayAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter.RequestMode;
import com.renvazo.a.ama_reward.base.retorfitUtils.Constants;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.FavouriteBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.InStorePresenter;
import com.renvazo.a.ama_reward.core.view.InStoreView;
import com.renvazo.a.ama_reward.listener.OnDialogListener;
import com.renvazo.a.ama_reward.listener.OnUIChangeListener;
import com.renvazo.a.ama_reward.model.POI;
import com.renvazo.a.ama_reward.seekbar.DiscreteSeekBar;
import com.renvazo.a.ama_reward.switchLibrary.SwitchButton;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.ui.xlistview.IXListViewListener;
import com.renvazo.a.ama_reward.ui.xlistview.XListView;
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
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for view clicks, map readiness, map load, camera changes, cluster and
 * marker taps, list paging, popup dismissal, and the location, address and favourite callbacks, so
 * almost all control flow re-enters through its own methods. As a Runnable, run() waits out the
 * delay counter and then posts search code 100.
 */
public class InStoreFragment extends BaseFragment<InStorePresenter> implements PostalCodeLocation,
        View.OnClickListener, InStoreView,
        OnMapReadyCallback, Runnable, GoogleMap.OnMapLoadedCallback, OnUIChangeListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, PopupWindow.OnDismissListener,
        ClusterManager.OnClusterClickListener<POI>, ClusterManager.OnClusterItemClickListener<POI>,
        IXListViewListener, AddressLocation,FavouriteDelegate {

    public TextView filter;
    public TextView invisibleFilter;
    public TextView sort;


    public DiscreteSeekBar seekBar;


    public TextView cancel;
    public ImageView apply;
    public ImageView reset;
    public ImageView close;

    private XListView instore_offer_list;
    public TextView listCount;

    public LinearLayout list_model;
    public LinearLayout map_model;

    public MapView mMapView;
    public GoogleMap map;

    private InStoreOfferListAdapter inStoreOfferListAdapter;


    public ListView justShowList;
    public ListView categoriesList;

    /**
     * Countdown in 100 ms steps consumed by run(). onCameraChange sets it back to 15 only while it
     * is still positive, so each camera move during a countdown pushes the search back to about
     * 1.5 s away.
     */
    private int delay = 0;

    public ImageView mapCallOut;
    public ImageView model;
    public TextView addressModel;


    /**
     * Labels of the sort spinner, loaded in initData. A spinner position becomes sort_index, which
     * getRequestParams uses as an index into Constants.nearMeSortType.
     */
    public String[] options;

    public LinearLayout result;
    public LinearLayout load;

    public TextView resultValue;
    public TextView zeroRecord;


    public FrameLayout shadow;
    public Spinner sortSpinner;

    public ImageView search;

    public AutoCompleteTextView searchView;
    public AutoCompleteTextView autoSearch;


    public ImageView searchAddress;
    public TextView fakeView;

    public PopupWindow popupWindow;

    public FilterOfferTypesAdapter justShowListAdapter;
    public FilterOfferCategoriesAdapter categoriesListAdapter;
    private CategoryBean categoryBean;

    public ListView clusterList;
    public ClusterListAdapter clusterListAdapter;

    public Dialog dialog;
    public FrameLayout status;

    /**
     * Position of the sort option last applied. onItemSelected restores the spinner to it when
     * option 0 is picked without any known location.
     */
    private int sort_index = 0;

    /**
     * Search centre. When both are 0.0, no location is known yet; onClick, the sort spinner and
     * getRequestParams each check for this before using it.
     */
    public Double lat = 0.0, lon = 0.0;
    /**
     * Radius used when nothing else has been chosen; a searched-location response puts
     * requestRadius back to it. Its value, compared with 25, also picks the screen tag passed when
     * opening offer details.
     */
    public int deFaultRadius = 25;
    /**
     * Live value of the filter slider. It is copied into requestRadius only when the filter is
     * applied, so closing or cancelling the dialog keeps the old radius.
     */
    public int seekBarValue = deFaultRadius;
    /**
     * Page requested by the next search. Every fresh search resets it to 1, and onLoadMore
     * increments it.
     */
    public int page_num = 1;

    /**
     * Radius actually sent with category and search requests, and used to pick the map zoom.
     */
    protected int requestRadius = deFaultRadius;
    /**
     * Offer type and category filters as JSON array text. They are built from every id when a
     * types or categories response arrives, or read from the filter adapters on apply; the reset
     * paths set them to an empty string.
     */
    public String requestOfferType = "";
    public String requestCategoriesId = "";
    /**
     * Keyword sent with every search. When it is not empty, search responses also collect a bounds
     * box over all result locations so the map can be fitted to them.
     */
    public String requestKeyword = "";
    /**
     * Status value sent with the last favourite request, kept so the response can pick the
     * matching icon.
     */
    public String favouriteStatus="";

    /**
     * Whether each search box currently holds text. The right-hand icon tap either clears the box
     * or acts on it depending on this.
     */
    public boolean isAddressTyped;
    public boolean isTextTyped;

    public Double mapOfferLat;
    public Double mapOfferLon;

    /**
     * Tells actionGetSearchOffers whether the pending response replaces the results (FIRST) or
     * extends them (LOAD_MORE). Each request path sets it before calling the presenter, because
     * the response handler branches on this field and not on the response itself.
     */
    private RequestMode requestMode = RequestMode.FIRST;

    /**
     * Set before a camera move made by code so that the next onCameraChange returns early instead
     * of treating the move as user input; onCameraChange clears it.
     */
    public boolean noRequestMapOffer;
    /**
     * Set only when the user touches the sort spinner, so that setSelection calls made in code do
     * not trigger a search. It is cleared again once a search response arrives.
     */
    public boolean spinnerSortFlag = false;

    /**
     * When true, search code 100 also refetches offer types and categories along with the search.
     */
    public boolean isAddressSearchbarCleared;
    /**
     * Marks that lat and lon came from an address search. The next search response recentres the
     * map, restores the default radius, and then clears this flag.
     */
    public boolean isSearchedLocation = false;
    public boolean isMapDragSearch = false;

    public KeywordAutoCompleteAdapter keyWordAdapter;

    /**
     * Created in onMapReady, so it is null until the map is ready.
     */
    private ClusterManager<POI> clusterManager;

    /**
     * Markers of the current results, one POI per offer location. Being static, it is shared by
     * every instance of this fragment; it is null after a fresh search that returned no offers.
     */
    public static ArrayList<POI> poi;

    /**
     * Clone of the last tapped marker item. The renderer uses it to pick the highlighted icon, and
     * showInfoWindow uses it to fill the popup.
     */
    private POI lastSelectedPOI;
    /**
     * Map marker currently drawn highlighted, so that a map click or popup dismissal can restore
     * its normal icon.
     */
    private Marker lastSelectedMarker;
    public boolean isMapLoaded;
    /**
     * Bounds of all result locations for a keyword search, consumed by code 300.
     */
    private LatLngBounds bounds;
    /**
     * True while the map panel is shown instead of the list. Popups and camera fitting only act in
     * map mode.
     */
    public boolean isMapModel = false;
    /**
     * Set when a single marker is tapped, so that the camera change caused by the tap opens the
     * info popup.
     */
    public boolean markerClick;


    /**
     * Offers loaded so far across pages. onDismissPostalPopup uses it being empty to know that
     * nothing has been loaded yet.
     */
    public List<SearchOffersBean.OffersBean> offersBeanList = new ArrayList<>();
    private SearchOffersBean searchOffersBean;
    /**
     * Clones of the items in the last small cluster tapped, listed by the cluster popup.
     */
    private ArrayList<POI> clusterCache;
    /**
     * Set when a small cluster is tapped, so that the resulting camera change opens the cluster
     * list popup.
     */
    public boolean clusterClick;

    public String trace = "";
    /**
     * Record whether categories, offer types and a search have answered yet. The response handlers
     * use them to decide which request in the chain is still missing.
     */
    public boolean responseGetCategory;
    public boolean responseGetOfferType;
    public boolean responseGetSearchOffer;

    public boolean isRequesting;
    /**
     * Offer shown in the marker popup or chosen from the cluster list. It is static and is handed
     * to the activity when details are opened.
     */
    public static SearchOffersBean.OffersBean selectOfferBean;

    public ImageView favOfferSelectedImage; //记录最近选择点击喜欢的图标
    private int favouriteOfferPosition; //记录最近选择点击喜欢的图标的角标
    /**
     * Item whose marker the renderer last drew highlighted; onDismiss uses its offer id to find
     * that marker and reset its icon.
     */
    private POI pressedMarker;
    /**
     * Parameters of the last favourite request, kept so that a network retry can resend them
     * unchanged.
     */
    private Map<String, String> favouriteParams;

    /**
     * Inflates the layout, starts the MapView, and wires both search boxes, the sort spinner, the
     * paging list and the mode toggles. It ends by registering this fragment with GPSTools for
     * address results and with FavouriteModel for favourite changes.
     */
    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_instore, container, false);
        sort = (TextView) rootView.findViewById(R.id.sort);
        sort.setTypeface(BaseActivity.robotoMedium);
        invisibleFilter = (TextView) rootView.findViewById(R.id.address_filter);
        invisibleFilter.setTypeface(BaseActivity.robotoMedium);

        mMapView = (MapView) rootView.findViewById(R.id.map);

        mapCallOut = (ImageView) rootView.findViewById(R.id.map_callOut);
        shadow = (FrameLayout) rootView.findViewById(R.id.shadow);
        // Raised above its siblings so the shadow is drawn over the views it overlaps.
        shadow.bringToFront();

        mapCallOut.setOnClickListener(this);


        // MapView needs its lifecycle forwarded by hand. onCreate with the saved state and
        // onResume are called here so the map can render, and getMapAsync later calls onMapReady.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // A failure to initialise the maps library is only printed; setup continues.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(this);

        model = (ImageView) rootView.findViewById(R.id.list_callOut);

        addressModel = (TextView) rootView.findViewById(R.id.address_change);
        model.setOnClickListener(this);


        map_model = (LinearLayout) rootView.findViewById(R.id.map_model_view);
        list_model = (LinearLayout) rootView.findViewById(R.id.list_model_view);

        // The screen opens in list mode; mapCallOut switches to the map.
        map_model.setVisibility(View.GONE);


        instore_offer_list = (XListView) rootView.findViewById(R.id.instore_offer_list);
        // Paging by pull-up is enabled, but the footer stays hidden until onLoadMore shows it.
        // Pull-to-refresh is turned off, which is why onRefresh is empty.
        instore_offer_list.setPullLoadEnable(true);
        instore_offer_list.setXListViewListener(this);
        instore_offer_list.mFooterView.setVisibility(View.GONE);
        instore_offer_list.setPullRefreshEnable(false);


        // Hides the keyboard as soon as the list is touched. It returns false so that scrolling
        // and item taps still work.
        instore_offer_list.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }
        });


        searchView = (AutoCompleteTextView) rootView.findViewById(R.id.search_view);
        searchView.setHintTextColor(getResources().getColor(R.color.app_home_offers_desc));
        searchView.setTypeface(BaseActivity.robotoRegular);
        // Suggestions for the keyword box come from the partner and keyword lists that the
        // activity holds.
        keyWordAdapter = new KeywordAutoCompleteAdapter(getContext(),
                R.layout.spinner_address_dropdown_item, R.id.spinner_place_item);
        keyWordAdapter.setActivity(getActivity());
        keyWordAdapter.setPartners(RewardActivity.InStorePartners);
        keyWordAdapter.setKeywords(RewardActivity.InStorekeywords);
        searchView.setAdapter(keyWordAdapter);

        // Picking a suggestion closes the keyboard and searches at once with the chosen text.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                closeKeyPad(searchView);
                searchView.setSelection(0);
                searchOfferByKeyword();

            }
        });

        // Only the keyboard's search action starts a search. Returning false leaves the editor's
        // default handling in place.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOfferByKeyword();
                }
                return false;
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    ((BaseActivity) getActivity()).hideKeyboard(view);

                }
            }
        });


        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Swaps the right-hand icon between a magnifier when empty and a delete icon when
            // typed, and adjusts the padding to match. Typed text is copied into requestKeyword
            // right away, but clearing the box does not empty requestKeyword here; the delete tap
            // does that.
            @Override
            public void afterTextChanged(Editable s) {
                int left = Globals.dpToPx(10);
                int right = Globals.dpToPx(5);
                if (s.length() == 0) {
                    isTextTyped = false;
                    searchView.setPadding(right, 0, left, 0);
                    searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.glass, 0);

                } else {
                    isTextTyped = true;
                    searchView.setPadding(right, 0, 0, 0);
                    requestKeyword = searchView.getText().toString();
                    searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_delete, 0);
                }
            }
        });


        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    // Treats an ACTION_UP whose x lies within the width of the right-hand drawable
                    // from the view's right edge as a tap on that icon. With text it clears the
                    // box and the keyword; without text it searches. Returning true consumes the
                    // tap so no cursor move happens.
                    if(motionEvent.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())){
                        if (isTextTyped == true) {
                            searchView.selectAll();
                            searchView.setText("");
                            requestKeyword = "";
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            searchOfferByKeyword();
                        }
                        return true;
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // On touch-down, the cursor moves to this box and is hidden in the address
                    // box, so only one of the two boxes looks active.
                    autoSearch.setCursorVisible(false);
                    searchView.setCursorVisible(true);
                    searchView.setFocusable(true);
                    searchView.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
                }
                return false;
            }
        });

        filter = (TextView) rootView.findViewById(R.id.filter);
        filter.setTypeface(BaseActivity.robotoMedium);
        filter.setOnClickListener(this);
        status = (FrameLayout) rootView.findViewById(R.id.map_category_status_root);
        load = (LinearLayout) rootView.findViewById(R.id.map_category_status_manager);


        result = (LinearLayout) rootView.findViewById(R.id.map_category_result_manager);
        result.setOnClickListener(this);
        resultValue = (TextView) rootView.findViewById(R.id.map_category_result);
        zeroRecord = (TextView) rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);
        listCount = (TextView) rootView.findViewById(R.id.list_count);

        sortSpinner = (Spinner) rootView.findViewById(R.id.sort_dropdown);
        // Touching the spinner hides the keyboard and arms spinnerSortFlag, so the selection that
        // follows is treated as a user choice.
        sortSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                spinnerSortFlag = true;
                return false;
            }
        });


        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Option 0 cannot be used without a location. In that case the spinner is put back
                // to the previous index with the flag disarmed, and the location popup is shown
                // with this fragment as its postal code listener. Other choices only search when a
                // user touch armed the flag and the list is showing.
                if (i == 0 && (lat == 0 && lon == 0) && Globals.postalLon == 0 && Globals.postalLon == 0) {
                    spinnerSortFlag = false;
                    sortSpinner.setSelection(sort_index);
                    GPSTools.getInstance(getContext()).setPostalCodeListener(InStoreFragment.this);
                    GPSTools.getInstance(getContext()).showLocationPopup(getContext());
                } else if (spinnerSortFlag && !isMapModel) {
                    searchOfferBySort(i);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        autoSearch = (AutoCompleteTextView) rootView.findViewById(R.id.search_address_view);
        autoSearch.setTypeface(BaseActivity.robotoRegular);
        autoSearch.setHintTextColor(getResources().getColor(R.color.app_home_offers_desc));

        autoSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    ((BaseActivity) getActivity()).hideKeyboard(view);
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

            @Override
            public void afterTextChanged(Editable s) {
                int left = Globals.dpToPx(10);
                int right = Globals.dpToPx(5);
                if (s.length() == 0) {
                    isAddressTyped = false;
                    autoSearch.setPadding(right, 0, left, 0);
                    autoSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.glass, 0);
                    isSearchedLocation = true;
                    Globals.Log(" isSearchedLocation = true;", " isSearchedLocation = true;");
                    isAddressSearchbarCleared = true;

                } else {
                    autoSearch.setPadding(right, 0, 0, 0);

                    isAddressSearchbarCleared = false;
                    isAddressTyped = true;
                    autoSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_delete, 0);

                }
            }
        });


        autoSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard search action: an empty box after a searched location resets
                // both filters, takes the device location and posts code 200 to recentre and rerun
                // the request chain. Non-empty text is sent to GPSTools for geocoding instead; a
                // geocoding IOException is only printed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyPad(autoSearch);

                    if (isSearchedLocation && v.getText().toString().equals("")) {
                        if (autoSearch.getText().toString().equals("")) {
                            requestCategoriesId = "";
                            requestOfferType = "";
                            LatLng latLng = GPSTools.getLocation(getContext());
                            lat = latLng.latitude;
                            lon = latLng.longitude;
                        }
                        noRequestMapOffer = true;
                        HandlerHelper.getInstance().sendOnUiChangeEvent(200, InStoreFragment.this);
                    }
                    if (!v.getText().toString().equals("")) {
                        try {
                            GPSTools.getInstance(getContext()).getLatLongFromAddress(autoSearch.getText().toString(), getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        autoSearch.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Same right-hand icon hit test as the keyword box. With text, filters are
                    // reset and lat and lon go back to the device location before the text is
                    // cleared; clearing the text then runs the address watcher above.
                    if (motionEvent.getRawX() >= (autoSearch.getRight() - autoSearch.getCompoundDrawables()[2].getBounds().width())) {
                        if (isAddressTyped == true) {
                            requestCategoriesId = "";
                            requestOfferType = "";
                            LatLng latLng = GPSTools.getLocation(getContext());
                            lat = latLng.latitude;
                            lon = latLng.longitude;
                            autoSearch.selectAll();
                            autoSearch.setText("");
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(autoSearch, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            closeKeyPad(autoSearch);

                        }
                        return true;
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch-down gives this box the visible cursor and focus and hides the cursor
                    // in the keyword box.
                    autoSearch.setCursorVisible(true);
                    searchView.setCursorVisible(false);
                    autoSearch.setFocusable(true);
                    autoSearch.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(autoSearch, InputMethodManager.SHOW_IMPLICIT);
                }

                return false;
            }
        });


        // Looks up the same view id as addressModel, so both fields refer to one view.
        fakeView = (TextView) rootView.findViewById(R.id.address_change);


        // The address box shows place suggestions from the activity's adapter; picking one
        // resolves it to coordinates through mAutocompleteClickListener.
        autoSearch.setAdapter(((RewardActivity) getActivity()).mPlaceArrayAdapter);
        autoSearch.setOnItemClickListener(mAutocompleteClickListener);

        GPSTools.getInstance(getContext()).setAddressLocationListener(this);
        FavouriteModel.getInstance().setOnFavouriteDelegate(this);

    }

    /**
     * Shows the chosen suggestion's full text, then asks the Places API for the place by id using
     * the activity's GoogleApiClient; the result arrives in mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            closeKeyPad(autoSearch);
            autoSearch.setSelection(0);
            PlaceArrayAdapter.PlaceAutocomplete item = ((RewardActivity) getActivity()).mPlaceArrayAdapter.getItem(i);
            final String placeId = String.valueOf(item.placeId);
            autoSearch.setText(item.fullText.toString());
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((RewardActivity) getActivity()).mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed place lookup is only logged, and the current location stays in place.
            if (!places.getStatus().isSuccess()) {
                Log.e("tag", "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }
            // Uses the first place in the buffer and hands its coordinates to onGoogleMap, which
            // moves the search there.
            Place myPlace = places.get(0);
            onGoogleMap(myPlace.getLatLng().latitude, myPlace.getLatLng().longitude);
        }
    };

    /**
     * Shows how many offers the list adapter holds. In English the bold count sits between the
     * "showing" and "offers" labels, giving "Showing <b>7</b>  offers" for seven items; other
     * languages put the bold count before a single label.
     */
    public void setListCountMessage() {
        if (Globals.Lang.equals("en")) {
            String inStoreReceiveString = getResources().getString(R.string.showing_label) + " <b>" + inStoreOfferListAdapter.getCount() + "</b>  " + getResources().getString(R.string.offers_label);
            listCount.setText(Html.fromHtml(inStoreReceiveString));
            listCount.setTypeface(BaseActivity.robotoMedium);
        } else {
            String inStoreReceiveString = "<b>" + inStoreOfferListAdapter.getCount() + "</b>  " + getResources().getString(R.string.show_offers);
            listCount.setText(Html.fromHtml(inStoreReceiveString));
            listCount.setTypeface(BaseActivity.robotoMedium);
        }
    }

    /**
     * Same message built from a given count; netWorkCancel passes 0.
     */
    public void setListCountMessage(int offerCount) {
        if (Globals.Lang.equals("en")) {
            String inStoreReceiveString = getResources().getString(R.string.showing_label) + " <b>" + offerCount + "</b>  " + getResources().getString(R.string.offers_label);
            listCount.setText(Html.fromHtml(inStoreReceiveString));
            listCount.setTypeface(BaseActivity.robotoMedium);
        } else {
            String inStoreReceiveString = "<b>" + offerCount + "</b>  " + getResources().getString(R.string.show_offers);
            listCount.setText(Html.fromHtml(inStoreReceiveString));
            listCount.setTypeface(BaseActivity.robotoMedium);
        }
    }


    /**
     * Restarts paging at page 1 with the new sort index and requests the search directly, without
     * going through code 100, so isRequesting is not set for it.
     */
    public void searchOfferBySort(int sort) {
        page_num = 1;
        requestMode = RequestMode.FIRST;
        sort_index = sort;
        mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
    }



    /**
     * Logs the screen, attaches the list adapter and starts the activity's location service. About
     * 500 ms later it reads the last known location into lat and lon, or 0.0 for both when there
     * is none, and only then gives the sort spinner its adapter.
     */
    @Override
    public void initData() {
        super.initData();

        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.INSTORE_LIST_SCREEN);

        // The adapter gets this fragment as its third argument, and the value 11 as its second.
        inStoreOfferListAdapter = new InStoreOfferListAdapter(getActivity(), 11, this);

        instore_offer_list.setAdapter(inStoreOfferListAdapter);


        options = getResources().getStringArray(R.array.instore_sort);


        ((RewardActivity) getActivity()).startLocationService();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler();
                // The delayed step runs only if the fragment is still attached to an activity;
                // otherwise it returns, because getActivity() would be null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (GPSTools.locationLastKnow != null) {
                            lat = GPSTools.locationLastKnow.getLatitude();
                            lon = GPSTools.locationLastKnow.getLongitude();
                        } else {
                            lat = 0.0;
                            lon = 0.0;
                        }


                        // Spinner cells are drawn with the medium font; dropdown rows use their
                        // own layout.
                        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, options) {
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTypeface(BaseActivity.robotoMedium);

                                return v;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.selected_spinner_item);
                        sortSpinner.setAdapter(adapter);

                    }
                }, 500);
            }
        });


    }

    /**
     * Three cases apply. With GPS off and no postal coordinates, the location popup is shown and
     * any pending banner navigation is dropped. After a banner tap, the flag is cleared and the
     * activity opens the stored offer on screen 11. Otherwise, the request chain is started by
     * fetching offer types if they have not answered yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).hideBackButton();
        if (!GPSTools.getInstance(getContext()).isGPSEnabled(getContext()) && (Globals.postalLat == 0) && (Globals.postalLon == 0)) {
            GPSTools.getInstance(getContext()).setPostalCodeListener(this);
            GPSTools.getInstance(getContext()).showLocationPopup(getContext());
            ((BaseActivity) getActivity()).isBannerClick = false;
            BaseActivity.nearMeOfferItem = null;
        } else if (((BaseActivity) getActivity()).isBannerClick) {
            ((BaseActivity) getActivity()).isBannerClick = false;
            OfferDetailsWithMapFragment.selectedButton = 0;
            ((RewardActivity) getActivity()).setOffersBean(BaseActivity.nearMeOfferItem);
            ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_NEAR_ME");

        } else {

            if(!responseGetOfferType){
                mPresenter.requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
            }

        }

    }

    /**
     * The presenter gets this fragment both as its view and as a third argument.
     */
    @Override
    protected InStorePresenter getChildPresenter() {
        return new InStorePresenter(this, getActivity(), this);
    }

    /**
     * In map mode a search shows no base loading indicator, because code 100 already shows the
     * status strip; every other tag uses the default indicator.
     */
    @Override
    public void showLoading(String tag, RequestMode requestMode) {
        if (tag.equals("SearchOffers")) {
            if(!isMapModel) {
                super.showLoading(tag, requestMode);
            }

        }else if(tag.equals("GetCategories")) {
            super.showLoading(tag, requestMode);
        }else{
            super.showLoading(tag, requestMode);
        }
    }

    /**
     * Handles the filter, the filter dialog buttons, the search icons and the two mode toggles.
     * Each mode toggle only acts when the current mode allows it, and then flips isMapModel.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == filter) {
            showFilter();
        } else if (v == cancel) {
            filter.setEnabled(true);
            dialog.dismiss();
        } else if (v == apply) {
            filter.setEnabled(true);
            // Applying needs at least one category selected. Only then is the slider value kept as
            // the new radius and the search restarted; if no categories are known, they are
            // requested again.
            if (!isfilterSelected()) {
                showFilterWarning();
            } else {
                requestRadius = seekBarValue;
                dialog.dismiss();
                filterSearchOffer();

                if(categoryBean.getCategories().size()==0){
                    mPresenter.requestData(getRequestParams("GetCategories"), RequestMode.FIRST, "GetCategories");
                }
            }
        } else if (v == reset) //刷新
        {
            // Reset turns every category and offer type back on. Codes are added to the adapters
            // for every row, because rows that are off screen are rebuilt by getViewByPosition as
            // throwaway views, so only adapter state carries the selection.
            seekBar.setProgress(deFaultRadius);
            for (int i = 0; i < categoriesList.getCount(); i++) {
                ViewGroup viewChild = (ViewGroup) getViewByPosition(i, categoriesList);


                categoriesListAdapter.addCodeToList(((CategoryBean.CategoriesBean) categoryBean.getCategories().get(i)).getCode());

                categoriesListAdapter.isToggled.set(i, true);



                // Passing false makes unCheckAllChildrenCascade switch every SwitchButton in the
                // row on, without firing listeners.
                unCheckAllChildrenCascade(viewChild, false);

            }

            for (int i = 0; i < justShowList.getCount(); i++) {
                ViewGroup viewChild = (ViewGroup) getViewByPosition(i, justShowList);
                unCheckAllChildrenCascade(viewChild, false);
                justShowListAdapter.addCodeToList(((OfferTypeBean.OfferTypesBean) RewardActivity.offerTypeBean.getOffer_types().get(i)).getId());
            }
        } else if (v == search) {
            searchOfferByKeyword();

        } else if (v == searchAddress) {
            closeKeyPad(autoSearch);
            // The address icon only searches again when the location came from an address search.
            if (isSearchedLocation) {
                noRequestMapOffer = true;
                HandlerHelper.getInstance().sendOnUiChangeEvent(100, this);
            }
        } else if (v == model) {
            // Leaving map mode shows the list and the map callout again, and hides the list
            // callout and the address view.
            if (isMapModel) {
                mapCallOut.setVisibility(View.VISIBLE);
                model.setVisibility(View.GONE);
                map_model.setVisibility(View.GONE);
                list_model.setVisibility(View.VISIBLE);
                fakeView.setVisibility(View.GONE);
                isMapModel ^= true;
            }

        } else if (v == mapCallOut) {
            // Without any known location the map cannot be centred, so the location popup is shown
            // instead of switching to map mode.
            if(lat ==0 && lon ==0){
                GPSTools.getInstance(getContext()).showLocationPopup(getContext());
            }else{
                SpannableString content = new SpannableString(getString(R.string.label_list));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mapCallOut.setVisibility(View.INVISIBLE);
                fakeView.setVisibility(View.INVISIBLE);
                model.setVisibility(View.VISIBLE);
                addressModel.setVisibility(View.GONE);
                map_model.setVisibility(View.VISIBLE);
                list_model.setVisibility(View.GONE);
                isMapModel ^= true;
            }


        }
    }


    /**
     * The filter dialog needs both categories and offer types. If either is missing, offer types
     * are requested, and the dialog opens only when the user taps filter again after the data has
     * arrived.
     */
    public void showFilter() {
        closeKeyPad(filter);
        if (categoryBean == null || RewardActivity.offerTypeBean == null)
        {
            requestMode = RequestMode.FIRST;
            mPresenter.requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
        } else {
            fixDataToFilter();
        }

    }

    /**
     * Trims the keyword and asks for a fresh first page through code 100. noRequestMapOffer is set
     * so that the next camera move is ignored.
     */
    public void searchOfferByKeyword() {
        requestMode = RequestMode.FIRST;
        page_num = 1;
        closeKeyPad(searchView);
        noRequestMapOffer = true;

        requestKeyword =  searchView.getText().toString();
        if(!requestKeyword.equals("")) {
            requestKeyword = requestKeyword.trim();
        }
        HandlerHelper.getInstance()
                .sendOnUiChangeEvent(100, InStoreFragment.this);
    }

    /**
     * Builds a modal dialog that cannot be dismissed from outside. The filter button stays
     * disabled until cancel, close or apply re-enables it, so a second dialog cannot be opened on
     * top.
     */
    public void fixDataToFilter() {
        filter.setEnabled(false);
        dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.setContentView(R.layout.filter_pop_up_with_radius);
        justShowList = (ListView) dialog.findViewById(R.id.show_list);
        categoriesList = (ListView) dialog.findViewById(R.id.categories_list);
        reset = (ImageView) dialog.findViewById(R.id.reset);
        apply = (ImageView) dialog.findViewById(R.id.apply);

        TextView noRecord = (TextView) dialog.findViewById(R.id.no_record_found);
        TextView start = (TextView) dialog.findViewById(R.id.start_distance);
        TextView middle = (TextView) dialog.findViewById(R.id.middle_distance);
        TextView end = (TextView) dialog.findViewById(R.id.last_distance);

        start.setTypeface(BaseActivity.robotoRegular);
        middle.setTypeface(BaseActivity.robotoRegular);
        end.setTypeface(BaseActivity.robotoRegular);

        noRecord.setTypeface(BaseActivity.robotoMedium);
        reset.setOnClickListener(this);
        apply.setOnClickListener(this);


        TextView findOffers = (TextView) dialog.findViewById(R.id.find_offers);
        TextView filterText = (TextView) dialog.findViewById(R.id.filter_label);
        TextView catagoruesTitle = (TextView) dialog.findViewById(R.id.categories);

        justShowList = (ListView) dialog.findViewById(R.id.show_list);

        findOffers.setTypeface(BaseActivity.robotoMedium);
        filterText.setTypeface(BaseActivity.robotoMedium);
        catagoruesTitle.setTypeface(BaseActivity.robotoMedium);

        justShowListAdapter = new FilterOfferTypesAdapter(getActivity());

        // Earlier selections are passed to the adapters before their lists are set, so rows open
        // in their previous state.
        if (!TextUtils.isEmpty(requestOfferType)) {
            justShowListAdapter.setOfferTypeParam(requestOfferType);
        }

        justShowListAdapter.addList(RewardActivity.offerTypeBean.getOffer_types(), false);
        justShowList.setAdapter(justShowListAdapter);
        seekBar = (DiscreteSeekBar) dialog.findViewById(R.id.seekBar);
        // The slider starts at the applied radius, and seekBarValue mirrors it until the user
        // moves it.
        seekBar.setProgress(requestRadius);
        seekBarValue = requestRadius;
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                seekBarValue = value;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        categoriesListAdapter = new FilterOfferCategoriesAdapter(getActivity(), true);
        if (!TextUtils.isEmpty(requestCategoriesId)) {
            categoriesListAdapter.setOfferCategoriesParam(requestCategoriesId);
        }

        categoriesList.setAdapter(categoriesListAdapter);
        // With no categories, a "no category" message replaces the list.
        if (categoryBean.getCategories().size() > 0) {
            categoriesListAdapter.addList(categoryBean.getCategories(), false);
            categoriesListAdapter.setToggleList(categoryBean.getCategories().size());
            categoriesList.setVisibility(View.VISIBLE);
        } else {
            noRecord.setText(getResources().getString(R.string.no_category_found));
            noRecord.setVisibility(View.VISIBLE);
            categoriesList.setVisibility(View.GONE);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }



        // Close only re-enables the filter button and dismisses; nothing chosen in the dialog is
        // kept.
        close = (ImageView) dialog.findViewById(R.id.close_popup);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog!=null){
                    filter.setEnabled(true);
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Reads the chosen offer types and categories from the dialog adapters and requests a fresh
     * first page through code 100.
     */
    public void filterSearchOffer() {
        requestOfferType = "";
        requestCategoriesId = "";
        requestOfferType = justShowListAdapter.getOfferTypeParam();
        requestCategoriesId = categoriesListAdapter.getOfferCategoriesParam();
        requestMode = RequestMode.FIRST;
        page_num = 1;


        HandlerHelper.getInstance().sendOnUiChangeEvent(100, InStoreFragment.this);
    }

    /**
     * A failed search clears isRequesting so that later code-100 events can search again, and
     * posts code 1000 to hide the status strip.
     */
    @Override
    public void showNetError(String tag, String error, RequestMode requestMode, String errorCode) {
        closeProgressHUD();
        if (tag.equals("SearchOffers")) {
            isRequesting = false;
            super.showNetError(tag, error, requestMode, errorCode);
            HandlerHelper.getInstance().sendOnUiChangeEvent(10 * 100, this);
        } else
            super.showNetError(tag, error, requestMode, errorCode);
    }


    /**
     * Retry resends by tag. Searches rebuild their parameters, favourites reuse the stored map,
     * and offer types and categories resend whatever map getRequestParams built last.
     */
    @Override
    public void netWorkTryAgain(String clickId) {
        super.netWorkTryAgain(clickId);

        if (clickId.equals("SearchOffers")) {
            mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
        } else if (clickId.equals("MembershipFavourites")) {
            mPresenter.requestData(favouriteParams, RequestMode.FIRST, "MembershipFavourites");
        } else if (clickId.equals("GetOfferTypes")) {
            mPresenter.requestData(params, RequestMode.FIRST, "GetOfferTypes");
        } else if (clickId.equals("GetCategories")) {
            mPresenter.requestData(params, RequestMode.FIRST, "GetCategories");
        }
    }




    /**
     * Stores the offer types on the activity for the filter dialog. If no type filter is set yet,
     * every type id is selected as JSON text; ids 1, 2 and 3 give ["1","2","3"].
     */
    @Override
    public void actionGetOfferType(OfferTypeBean offerTypeBean)
    {
        RewardActivity.offerTypeBean = offerTypeBean;

        responseGetOfferType = true;

        if (requestOfferType.equals("")) {
            List<String> types = new ArrayList<>();
            for (int i = 0; i < offerTypeBean.getOffer_types().size(); i++) {
                types.add(((OfferTypeBean.OfferTypesBean) offerTypeBean.getOffer_types().get(i)).getId() + "");
            }
            JSONArray jsonArray = new JSONArray(types);
            requestOfferType = jsonArray.toString();
        }
        if(!responseGetCategory && categoryBean==null){ //首次地图页进来时，请求获取分类接口值
            mPresenter.requestData(getRequestParams("GetCategories"), RequestMode.FIRST, "GetCategories");
        }
    }

    /**
     * Stores the categories and always resets the category filter to all their codes as JSON text.
     * An empty category list leaves the filter as an empty string. A search follows only if no
     * search response has arrived since the last reset of responseGetSearchOffer.
     */
    @Override
    public void actionGetOfferCategories(CategoryBean categoryBean) {
        this.categoryBean = categoryBean;

        responseGetCategory = true;


        requestCategoriesId = "";
        List categories = new ArrayList<>();
        for (int i = 0; i < categoryBean.getCategories().size(); i++) {
            categories.add(((CategoryBean.CategoriesBean) categoryBean.getCategories().get(i)).getCode());
        }
        if (categoryBean.getCategories().size() > 0) {
            JSONArray jsonArray = new JSONArray(categories);
            requestCategoriesId = jsonArray.toString();
        }


        if(!responseGetSearchOffer){
            page_num = 1;
            requestMode = RequestMode.FIRST;
            mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
        }

    }

    @Override
    public void actionGetSearchOffers(SearchOffersBean searchOffersBean) {
        // Responses that arrive after the fragment has been detached are dropped, because the
        // views and resources below need an attached fragment.
        if (!isAdded()) {
            return;
        }


        isRequesting = false;
        zeroRecord.setVisibility(View.GONE);

        if (isMapDragSearch) {
            isMapDragSearch = false;
        }

        if (spinnerSortFlag) {
            spinnerSortFlag = false;
        }

        // A fresh search replaces everything: old POIs are cleaned and nulled, and cluster items
        // and map markers are cleared. Any exception while clearing is ignored, including a null
        // cluster manager before the map is ready.
        if (requestMode == RequestMode.FIRST) {
            try {
                if(poi!=null) {
                    for (int i = 0; i < poi.size(); i++) {
                        poi.get(i).clean();
                        poi.set(i, null);
                    }
                }
                clusterManager.clearItems();
                map.clear();
            }catch (Exception e){

            }

            poi = null;
            // With no offers, the status reads as zero locations and the empty message shows.
            // After an address search, the map still centres on the searched point and the radius
            // returns to its default.
            if (searchOffersBean == null || searchOffersBean.getOffers() == null || searchOffersBean.getOffers().size() == 0) {
                setStatus(true, "0");
                showEmptyResult();
                if (isSearchedLocation) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), Globals.getZoomLevel(requestRadius)));
                    isSearchedLocation = false;
                    requestRadius = deFaultRadius;
                    if(categoriesListAdapter!=null) {
                        categoriesListAdapter.clearList();
                    }
                }
                inStoreOfferListAdapter.clearList();
            }else {



                List<SearchOffersBean.OffersBean> offers = searchOffersBean.getOffers();
                int locationSize = offers.size();
                for (int i = 0; i < locationSize; i++) {
                    offers.get(i).getLocations().size();
                }




                // Each offer is split into one POI per location, using a copy of the offer tied to
                // that location index. An offer with three shops gives three markers, so the
                // status count is of locations, not offers.
                poi = new ArrayList<>();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (int i = 0; i < locationSize; i++) {
                    try {
                        SearchOffersBean.OffersBean item = offers.get(i);
                        for (int locationIndex = 0; locationIndex < item.getLocations().size(); locationIndex++) {
                            SearchOffersBean.OffersBean itemCopy = new SearchOffersBean.OffersBean(item, locationIndex);
                            POI poiItem = new POI(itemCopy);
                            poi.add(poiItem);
                            clusterManager.addItem(poiItem);

                            LatLng latLng = new LatLng(Double.parseDouble(((SearchOffersBean.OffersBean.locations) offers.get(i).getLocations().get(locationIndex)).getLatitude())
                                    , Double.parseDouble(((SearchOffersBean.OffersBean.locations) offers.get(i).getLocations().get(locationIndex)).getLongitude()));

                            if(!requestKeyword.equals("")) {
                                builder.include(latLng);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A location that fails to convert stops the loop, so the offers after it
                        // get no markers.
                        break;
                    }
                }
                // For a keyword search, code 300 fits the camera to all result locations once the
                // map is shown.
                if(!requestKeyword.equals("")) {
                    bounds = builder.build();
                    HandlerHelper.getInstance().sendOnUiChangeEvent(300, this);
                }



                if (isSearchedLocation) {
                    isSearchedLocation = false;
                    requestRadius = deFaultRadius;
                }

                // Centres the map on the search point at the zoom for the current radius; after an
                // address search that radius has just been reset.
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), Globals.getZoomLevel(requestRadius)));
                }
                setStatus(true, poi.size() + "");

            }

            this.searchOffersBean = searchOffersBean;

            // The list always shows the whole response, even when marker building stopped early.
            inStoreOfferListAdapter.addList(searchOffersBean.getOffers(), false);

            if (!isMapModel) {
                instore_offer_list.setSelection(0);

            }

            responseGetSearchOffer = true;

            // A search answer may arrive before the filter data, so any offer types or categories
            // still missing are requested now, types first.
            if(!responseGetOfferType && RewardActivity.offerTypeBean==null){
                mPresenter.requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");

            }else if(!responseGetCategory && categoryBean==null){
                mPresenter.requestData(getRequestParams("GetCategories"), RequestMode.FIRST, "GetCategories");
            }

        } else if (requestMode == RequestMode.LOAD_MORE) {
            // Pages after the first are appended to both the list and the markers.
            List<SearchOffersBean.OffersBean> offers = searchOffersBean.getOffers();

            instore_offer_list.stopLoadMore();
            inStoreOfferListAdapter.addList(offers, true);


            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            try {
                for (int i = 0; i < offers.size(); i++) {
                    SearchOffersBean.OffersBean item = offers.get(i);
                    for (int locationIndex = 0; locationIndex < item.getLocations().size(); locationIndex++) {
                        SearchOffersBean.OffersBean itemCopy = new SearchOffersBean.OffersBean(item, locationIndex);
                        POI poiItem = new POI(itemCopy);
                        poi.add(poiItem);
                        clusterManager.addItem(poiItem);

                        LatLng latLng = new LatLng(Double.parseDouble(((SearchOffersBean.OffersBean.locations) offers.get(i).getLocations().get(locationIndex)).getLatitude())
                                , Double.parseDouble(((SearchOffersBean.OffersBean.locations) offers.get(i).getLocations().get(locationIndex)).getLongitude()));

                        if(!requestKeyword.equals("")) {
                            builder.include(latLng);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            if(!requestKeyword.equals("")) {
                bounds = builder.build();
                HandlerHelper.getInstance().sendOnUiChangeEvent(300, this);
            }


            if (map != null) {
                // Load-more responses recentre on the search point at the zoom for radius 5, not
                // the current radius.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), Globals.getZoomLevel(5)));
            }
            setStatus(true, poi.size() + "");
        }

        if (isSearchedLocation) {
            isSearchedLocation = false;
        }

        // Pages hold 20 offers, so a full page of 20 keeps pull-to-load enabled, and any shorter
        // page, such as 13, disables it as the last one.
        if (searchOffersBean.getOffers().size() == 20) {
            instore_offer_list.setPullLoadEnable(true);
        } else {
            instore_offer_list.setPullLoadEnable(false);
        }


        setListCountMessage();

        // offersBeanList is replaced on a fresh search and extended on load more, but only when
        // the response has offers. An empty response leaves it unchanged.
        if (inStoreOfferListAdapter.getCount() != 0 && searchOffersBean != null && searchOffersBean.getOffers() != null && searchOffersBean.getOffers().size() != 0) {
            if (requestMode == RequestMode.LOAD_MORE) {
                offersBeanList.addAll(searchOffersBean.getOffers());
            } else {
                offersBeanList.clear();
                offersBeanList.addAll(searchOffersBean.getOffers());
            }
        }

        // Reclusters once after all items have been added, so markers appear in a single pass.
        if (clusterManager != null) {
            clusterManager.cluster();
        }

    }

    /**
     * Builds a new map for each call and also keeps it in the inherited params field, which
     * retries of types and categories resend. Location is included only when lat and lon are set
     * or postal coordinates exist.
     */
    @Override
    protected Map<String, String> getRequestParams(String tag) {
        params = new HashMap<String, String>();

        if (tag.equals("GetOfferTypes")) {
            params.put("version", "2");
            params.put("lang", Globals.Lang);
        } else if (tag.equals("GetCategories")) {
            params.put("version", "2");
            params.put("lang", Globals.Lang);
            params.put("club_code", Globals.ClubCode);
            params.put("type", Constants.functionType[1]);

            // Both coordinates must be non-zero to use lat and lon. Otherwise postal coordinates
            // are copied into lat and lon, but the request sends the position returned by
            // GPSTools.getLocation.
            if (lat != 0 && lon != 0) {
                params.put("radius", String.valueOf(requestRadius));
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lon));
            } else if((Globals.postalLat!=0)&&(Globals.postalLon!=0)) {
                lat = Globals.postalLat;
                lon = Globals.postalLon;
                params.put("radius", String.valueOf(requestRadius));
                LatLng location = GPSTools.getLocation(getContext());
                params.put("latitude", String.valueOf(location.latitude));
                params.put("longitude", String.valueOf(location.longitude));
            }

        } else if (tag.equals("SearchOffers")) {

            if (lat != 0 && lon != 0) {
                params.put("radius", String.valueOf(requestRadius));
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lon));
            } else if((Globals.postalLat!=0)&&(Globals.postalLon!=0)) {
                lat = Globals.postalLat;
                lon = Globals.postalLon;
                params.put("radius", String.valueOf(requestRadius));
                LatLng location = GPSTools.getLocation(getContext());
                params.put("latitude", String.valueOf(location.latitude));
                params.put("longitude", String.valueOf(location.longitude));
            }


            Globals.Log("Http requestOfferType Ok", requestOfferType);
            Globals.Log("Http category_code Ok", requestCategoriesId);

            params.put("offer_type", requestOfferType);
            params.put("category_code", requestCategoriesId);

            // sort_index must stay within the bounds of Constants.nearMeSortType.
            String sort = Constants.nearMeSortType[sort_index];
            // Page size 20 matches the full-page test in actionGetSearchOffers.
            params.put("count", String.valueOf(20));
            params.put("page_number", String.valueOf(page_num));
            params.put("sort", sort);
            params.put("lang", Globals.Lang);
            params.put("type", Constants.functionType[1]);
            params.put("version", "4");
            params.put("club_code", Globals.ClubCode);
            params.put("keyword",requestKeyword);
            params.put("show_all_locations","1");

            if (Globals.MemberShipNumber != null) {
                params.put("membership_number",Globals.MemberShipNumber);
            }

            if (Globals.TrackingID != null) {
                params.put("tracking_id", Globals.TrackingID);
            }

        }

        return params;
    }

    /**
     * Sleeps in 100 ms steps until delay reaches zero, then posts search code 100. It blocks its
     * thread for delay × 100 ms, so 15 steps take about 1.5 s.
     */
    @Override
    public void run() {
        while (delay > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            delay--;

        }

        HandlerHelper.getInstance().sendOnUiChangeEvent(100, this);

    }

    /**
     * Called when the map camera position changes.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // Marker and cluster taps set their flag and then animate the camera, so the first camera
        // change afterwards opens the matching popup through code 8888 or 7777.
        if (markerClick) {
            markerClick = false;
            HandlerHelper.getInstance().sendOnUiChangeEvent(8888, this);
        }

        if (clusterClick) {
            clusterClick = false;
            HandlerHelper.getInstance().sendOnUiChangeEvent(7777, this);

        }


        // One camera change is swallowed after a move made by code. Otherwise, a countdown already
        // running in delay is restarted at 15.
        if (noRequestMapOffer)
        {
            noRequestMapOffer = false;
            return;
        } else if (delay > 0) {
            delay = 15;
        }

    }

    /**
     * Saves the map first and returns if the fragment has no context yet. Otherwise it builds the
     * cluster manager and hands it idle and marker events, so reclustering and item or cluster
     * taps run through it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;


        if (getContext() == null) {
            return;
        }

        // clusterManager must be assigned before the renderer is built, because the POIRenderer
        // constructor reads this field.
        clusterManager = new ClusterManager<POI>(getContext(), googleMap);
        clusterManager.setRenderer(new POIRenderer());

        map.setOnCameraChangeListener(this);

        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);


        googleMap.setOnMapLoadedCallback(this);

        // The my-location layer is enabled only when location permission is granted.
        if (GPSTools.checkPermission(getContext()))
            map.setMyLocationEnabled(true);


    }

    /**
     * Restores the normal icon of the highlighted marker and forgets it.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (lastSelectedMarker != null) {
            POI.setImage(lastSelectedMarker, false);
        }

        lastSelectedMarker = null;
    }

    /**
     * When a popup closes, the marker last drawn highlighted is found by its title, which the
     * renderer sets to the offer id, and its icon is reset. The cluster clones are released and
     * any remembered marker is cleared.
     */
    @Override
    public void onDismiss() {
        if (pressedMarker != null) {
            Collection<Marker> markers = clusterManager.getMarkerCollection().getMarkers();
            for (Marker m : markers) {
                if (pressedMarker.getOfferId().equals(m.getTitle())) {
                    POI.setImage(m, false);
                    break;
                }
            }
            pressedMarker = null;
        }

        clusterCache = null;

        if (lastSelectedMarker != null) {
            POI.setImage(lastSelectedMarker, false);
        }

        lastSelectedMarker = null;
    }

    /**
     * Highlights the first rendered marker whose position equals the item's position exactly. With
     * several offers at one spot, only the first match found is highlighted.
     */
    private void getSelectedMarker(POI pressedCopy) {
        Collection<Marker> markers = clusterManager.getMarkerCollection().getMarkers();
        for (Marker m : markers) {
            if (pressedCopy.getLatitude() == m.getPosition().latitude && pressedCopy.getLongitude() == m.getPosition().longitude) {
                lastSelectedMarker = m;
                POI.setImage(m, true);
                break;
            }
        }

    }

    /**
     * Centres on the tapped item and flags markerClick, so the camera change opens the info popup.
     * Returning true consumes the tap, so the map's default marker handling does not run.
     */
    @Override
    public boolean onClusterItemClick(POI pressed) {
        if (pressed != null) {
            LatLng position = pressed.getPosition();
            noRequestMapOffer = true;
            CameraUpdate moveTo = CameraUpdateFactory.newLatLng(position);
            map.animateCamera(moveTo);
            markerClick = true;
            try {
                // Keeps a clone rather than the list entry itself, because a fresh search cleans
                // and nulls the poi entries.
                lastSelectedPOI = (POI) pressed.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            getSelectedMarker(pressed);
        }
        return true;
    }

    @Override
    public boolean onClusterClick(Cluster<POI> cluster) {
        if (cluster.getItems() != null) {
            for (ClusterItem i : cluster.getItems()) {
                System.out.println(i.getSnippet() + " " + i.getTitle() + " " + i.getPosition());
            }

            // Clusters of more than five items zoom the camera to fit them with 128 px of padding.
            // Clusters of five or fewer open a list popup instead, so a cluster of 6 zooms and a
            // cluster of 5 lists.
            if (cluster.getSize() > 5) {
                noRequestMapOffer = true;
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ClusterItem i : cluster.getItems()) {
                    builder.include(i.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 128));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Cleans the previous clones before replacing them with clones of this cluster's
                // items.
                if (clusterCache != null) {
                    for (int i = 0; i < clusterCache.size(); i++) {
                        clusterCache.get(i).clean();
                    }
                    clusterCache.clear();
                }

                clusterCache = null;


                clusterCache = new ArrayList<>();


                for (POI i : cluster.getItems()) {
                    try {
                        clusterCache.add((POI) i.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                }


                if (clusterListAdapter != null) {
                    notifyClusterAdapter();
                }


                // Marks the cluster tap so the coming camera change opens the list, and moves the
                // search centre to the cluster, which code 400 then animates to.
                noRequestMapOffer = true;
                clusterClick = true;

                lat = cluster.getPosition().latitude;
                lon = cluster.getPosition().longitude;



                HandlerHelper.getInstance().sendOnUiChangeEvent(400, this);
            }
        }

        // Always consumes the tap, so the default cluster zoom does not run.
        return true;
    }

    /**
     * Runs on the UI thread. The adapter is detached and the rows invalidated so the list redraws,
     * then the adapter is notified.
     */
    private void notifyClusterAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clusterList.setAdapter(null);
                clusterList.invalidateViews();
                if (clusterListAdapter != null) {
                    clusterListAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Shows a list of the cluster's offers under the map in map mode, replacing any open popup.
     * Nothing is shown when there are no current results.
     */
    public void showClusterInfoWindow(ArrayList<POI> cluster) {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }



        if (poi == null) {
            return;
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cluster_list, null);

        if (isMapModel) {
            clusterList = (ListView) view.findViewById(R.id.cluster_list);
            clusterListAdapter = new ClusterListAdapter(getContext(), cluster);
            clusterList.setAdapter(clusterListAdapter);
            clusterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectOfferBean = ((POI) adapterView.getItemAtPosition(i)).getSearchOffersBean();
                    String offerType;
                    // Choosing an offer records it, passes the search centre, the address text and
                    // the offer to the activity, and opens screen 11 with a tag that depends on
                    // the default radius.
                    if (deFaultRadius == 25) {
                        offerType = "inStore";
                    } else {
                        offerType = "nearMe";
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("offerType", offerType);
                        data.put("partnerName", selectOfferBean.getPartner_name());
                        data.put("offerId", selectOfferBean.getOffer_id());
                        data.put("favourite", selectOfferBean.getFavourite());
                        data.put("latitude", selectOfferBean.getLatitude());
                        data.put("longitude", selectOfferBean.getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    ((RewardActivity) getActivity()).setOfferDetailLat(lat);
                    ((RewardActivity) getActivity()).setOfferDetailLon(lon);
                    ((RewardActivity) getActivity()).setOfferDetailSearchText(autoSearch.getText().toString());
                    ((RewardActivity) getActivity()).setOffersBean(selectOfferBean);
                    OfferDetailsWithMapFragment.selectedButton = 0; //重置为0
                    if (deFaultRadius == 25) {
                        ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_IN_STORE");
                    } else {
                        ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_NEAR_ME");
                    }

                }
            });


            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);


            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(this);
            // A background drawable is set along with the touch flags, and dismissal runs
            // onDismiss to restore marker icons.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            final float scale = getResources().getDisplayMetrics().density;
            // The vertical offset is picked by screen density: 1.5 and 2.0 give 65. Only densities
            // strictly between 3.0 and 4.0 give 140, so 3.0 itself and every other density give
            // 45.
            if (scale == 1.5) {
                popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 65);
            } else if (scale == 2.0) {
                popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 65);
            } else if (scale > 3.0 && scale < 4.0) {
                popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 140);
            } else {
                popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 45);
            }
        }


    }


    /**
     * In map mode, builds a popup for the last tapped offer. It shows the offer's title,
     * description, image and labels, a favourite toggle, and either a shop or booking button or a
     * details link.
     */
    public void showInfoWindow() {



        View view = LayoutInflater.from(getActivity()).inflate(R.layout.poi_adapter, null);

        if (lastSelectedPOI != null && isMapModel) {


            if (poi != null) {
                for (int i = 0; i < poi.size(); i++) {
                    // The view is filled for every result entry with the tapped offer id. position
                    // ends up as the index of the last match in poi.
                    if (lastSelectedPOI.getOfferId().equals(poi.get(i).getOfferId())) {
                        selectOfferBean = lastSelectedPOI.getSearchOffersBean();


                        String offerType;
                        if (deFaultRadius == 25) {
                            offerType = "inStore";
                        } else {
                            offerType = "nearMe";
                        }

                        JSONObject data = new JSONObject();
                        try {
                            data.put("offerType", offerType);
                            data.put("partnerName", selectOfferBean.getPartner_name());
                            data.put("offerId", selectOfferBean.getOffer_id());
                            data.put("favourite", selectOfferBean.getFavourite());
                            data.put("latitude", selectOfferBean.getLatitude());
                            data.put("longitude", selectOfferBean.getLongitude());
                            data.put("categoryId", selectOfferBean.getCategory_code());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        TextView copTitle = (TextView) ViewHolder.get(view, R.id.offer_title);
                        copTitle.setTypeface(BaseActivity.robotoMedium);
                        TextView des = (TextView) ViewHolder.get(view, R.id.offer_desc);
                        des.setTypeface(BaseActivity.robotoRegular);

                        TextView new_offer = (TextView) ViewHolder.get(view, R.id.new_title);
                        new_offer.setTypeface(BaseActivity.robotoBold);
                        ImageView detailLink = (ImageView) ViewHolder.get(view, R.id.offer_detail_link);
                        detailLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("offerType", offerType);
                                    data.put("partnerName", selectOfferBean.getPartner_name());
                                    data.put("offerId", selectOfferBean.getOffer_id());
                                    data.put("favourite", selectOfferBean.getFavourite());
                                    data.put("latitude", selectOfferBean.getLatitude());
                                    data.put("longitude", selectOfferBean.getLongitude());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                                ((RewardActivity) getActivity()).setOfferDetailLat(lat);
                                ((RewardActivity) getActivity()).setOfferDetailLon(lon);
                                ((RewardActivity) getActivity()).setOfferDetailSearchText(autoSearch.getText().toString());
                                ((RewardActivity) getActivity()).setOffersBean(selectOfferBean);
                                OfferDetailsWithMapFragment.selectedButton = 0; //重置为0
                                if (deFaultRadius == 25) {
                                    ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_IN_STORE");
                                } else {
                                    ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_NEAR_ME");
                                }

                            }
                        });
                        String newLabel = "";

                        // The "new" label shows when the start date is between 0 and 29 days away
                        // by DateUtils' day difference. The "limited time" label is appended when
                        // the end date is in the same range. With a start 5 days off and an end 10
                        // days off, both labels show.
                        if (!TextUtils.isEmpty(selectOfferBean.getOffer_startDate()) && DateUtils.getTimeDiffByDays(selectOfferBean.getOffer_startDate()) < 30 && DateUtils.getTimeDiffByDays(selectOfferBean.getOffer_startDate()) >= 0) {
                            newLabel = getResources().getString(R.string.new_label)+" ";

                            new_offer.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty(selectOfferBean.getOffer_endDate()) && DateUtils.getTimeDiffByDays(selectOfferBean.getOffer_endDate()) < 30 && DateUtils.getTimeDiffByDays(selectOfferBean.getOffer_endDate()) >= 0) {
                            newLabel += getResources().getString(R.string.limited_time_label);

                            new_offer.setVisibility(View.VISIBLE);
                        }
                        new_offer.setText(newLabel);


                        TextView offerType1 = (TextView) ViewHolder.get(view, R.id.offer_type);
                        offerType1.setTypeface(BaseActivity.robotoMedium);


                        ImageView like = (ImageView) ViewHolder.get(view, R.id.like);
                        // The icon follows the list adapter's favourite status, not the popup's
                        // copy of the offer.
                        if (inStoreOfferListAdapter.getFavStatus(selectOfferBean.getOffer_id()).equals("1")) {
                            like.setImageResource(R.mipmap.fav_selected);
                        } else {
                            like.setImageResource(R.mipmap.fav_unselected);
                        }
                        // Final copy of the poi index for the click listener. It only matters for
                        // the non-map branch of actionMembershipFavourites.
                        final int position = i;
                        like.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String status = "0";
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("type", "offer");
                                    data.put("offerType", offerType);
                                    data.put("partnerName", selectOfferBean.getPartner_name());
                                    data.put("offerId", selectOfferBean.getOffer_id());
                                    data.put("favourite", selectOfferBean.getFavourite().equals("1") ? "0" : "1");
                                    data.put("latitude", selectOfferBean.getLatitude());
                                    data.put("longitude", selectOfferBean.getLongitude());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                ImageView imageView = (ImageView) view;
                                String favStatus = inStoreOfferListAdapter.getFavStatus(selectOfferBean.getOffer_id());
                                Map<String, String> params = new HashMap<String, String>();
                                if (Globals.MemberShipNumber != null) {
                                    params.put("membership_number", Globals.MemberShipNumber);
                                }


                                if (Globals.TrackingID != null) {
                                    params.put("tracking_id", Globals.TrackingID);
                                }

                                params.put("type", "1");
                                params.put("favouriteId", selectOfferBean.getOffer_id());

                                // Asks for the opposite of the adapter's current status: "1"
                                // becomes "0" and anything else becomes "1".
                                if (favStatus.equals("1")) {
                                    status = "0";
                                } else {
                                    status = "1";
                                }
                                params.put("status", status);

                                sendActionMembershipFavourites(params, imageView, position);
                            }

                        });

                        final ImageView shop = (ImageView) ViewHolder.get(view, R.id.shop_now);
                        // With neither a partner website nor an offer URL, only the details link
                        // shows.
                        if (TextUtils.isEmpty(selectOfferBean.getPartner_website()) && TextUtils.isEmpty(selectOfferBean.getOffer_url())) {
                            shop.setVisibility(View.GONE);
                            detailLink.setVisibility(View.VISIBLE);
                        } else {
                            // Partner class "3" opens offer details in the app and hides the
                            // details link. Other classes open a web page: the partner website, or
                            // the offer URL when the website is empty, on screen 10.
                            if (selectOfferBean.getPartner_class().equals("3")) {

                                shop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (popupWindow != null) {
                                            popupWindow.dismiss();
                                        }
                                        ((RewardActivity) getActivity()).setOffersBean(selectOfferBean);
                                        ((RewardActivity) getActivity()).setOfferDetailLat(lat);
                                        ((RewardActivity) getActivity()).setOfferDetailLon(lon);
                                        ((RewardActivity) getActivity()).setOfferDetailSearchText(autoSearch.getText().toString());
                                        OfferDetailsWithMapFragment.selectedButton = 0; //重置为0
                                        if (deFaultRadius == 25) {
                                            ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_IN_STORE");
                                        } else {
                                            ((RewardActivity) getActivity()).setScreen(11, true, "SCREEN_NEAR_ME");
                                        }
                                    }
                                });

                                detailLink.setVisibility(View.GONE);

                            } else {
                                shop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (popupWindow != null) {
                                            popupWindow.dismiss();
                                        }

                                        if (TextUtils.isEmpty(selectOfferBean.getPartner_website())) {
                                            ((RewardActivity) getActivity()).setWebUrl(selectOfferBean.getOffer_url());
                                        } else {
                                            String url = selectOfferBean.getPartner_website();
                                            ((RewardActivity) getActivity()).setWebUrl(url);
                                        }

                                        if (deFaultRadius == 25) {
                                            ((RewardActivity) getActivity()).setScreen(10, true, "SCREEN_IN_STORE");
                                        } else {
                                            ((RewardActivity) getActivity()).setScreen(10, true, "SCREEN_NEAR_ME");
                                        }
                                    }
                                });
                            }

                            // Category "7" shows a booking button image; all others show the shop
                            // button image.
                            if (selectOfferBean.getCategory_code().equals("7")) {
                                shop.setImageResource(R.mipmap.btn_book_now);
                            } else
                                shop.setImageResource(R.mipmap.btn_shop_now);

                            shop.setVisibility(View.VISIBLE);
                        }


                        copTitle.setText(selectOfferBean.getPartner_name());
                        des.setText(selectOfferBean.getOffer_short_description());

                        ImageView offer_img = (ImageView) ViewHolder.get(view, R.id.offer_img);
                        GlideUtil.loadImage(getContext(), selectOfferBean.getPartner_image(), offer_img);

                    }
                }

            }

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);

            popupWindow.setOnDismissListener(this);
            // 设置好参数之后再show
            final float scale = getResources().getDisplayMetrics().density;


            // The offset also depends on whether a partner website exists: 1.5 gives 50 or 60, 2.0
            // gives 15 or 25, densities strictly between 3.0 and 4.0 give 90 or 130, and others
            // give 25 or 40.
            if (!TextUtils.isEmpty(selectOfferBean.getPartner_website())) {
                if (scale == 1.5) {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 50);
                } else if (scale == 2.0) {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 15);
                } else if (scale > 3.0 && scale < 4.0) {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 90);
                } else {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 25);
                }
            } else {
                if (scale == 1.5) {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 60);
                } else if (scale == 2.0) {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 25);
                } else if (scale > 3.0 && scale < 4.0) {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 130);
                } else {
                    popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 40);

                }
            }
        }

    }


    /**
     * Marks the map as loaded and centres it on the search point at the zoom for the current
     * radius. noRequestMapOffer is set so that this first camera move does not count as user
     * input.
     */
    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
        noRequestMapOffer = true;



        if(lat!=null&&lon!=null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), Globals.getZoomLevel(requestRadius)));
        }else{

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(GPSTools.getLocation(getContext()), Globals.getZoomLevel(requestRadius)));
        }

    }

    /**
     * Dispatches the numeric codes posted through HandlerHelper. 100 searches, 99 and 200 reset
     * the filters and rerun the request chain, 300 and 400 move the camera, 1000 hides the status
     * strip, 7777 and 8888 open popups, 2 shows the empty message, and 4 offers a postal code
     * retry. It always returns true.
     */
    @Override
    public boolean onUiChangeFromHandle(int request) {

        if (request == 100) {
            // The search needs a ready map and no search already in flight. isRequesting is set
            // here and cleared when the search response, error or cancel arrives, so repeated 100
            // codes collapse into one request.
            if (map != null && !isRequesting) {
                isRequesting = true;
                setStatus(true, null);
                page_num = 1;
                requestMode = RequestMode.FIRST;

                mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
                /*只在地址搜索框清空时请求分类和offertype*/
                if(isAddressSearchbarCleared){
                    mPresenter.requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
                    mPresenter.requestData(getRequestParams("GetCategories"), RequestMode.FIRST, "GetCategories");
                }

            }

        }else if (request == 99) {
            // Clears both filters and every response flag and fetches offer types, so the chain
            // runs again: types, categories, then a search. It is skipped while a search is in
            // flight.
            if (map != null && !isRequesting) {

                /*在搜索时清空推荐分类id等置空*/
                requestCategoriesId = "";
                requestOfferType = "";
                responseGetCategory = false;
                categoryBean = null;
                responseGetSearchOffer = false;
                page_num = 1;
                requestMode = RequestMode.FIRST;
                mPresenter.requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");

            }

        }
        else if (request == 200) {
            // Like 99, but first animates to the new lat and lon, and runs even while a search is
            // in flight.
            if (map != null) {
                requestCategoriesId = "";
                requestOfferType = "";
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), Globals.getZoomLevel(requestRadius)));

                requestMode = RequestMode.FIRST;
                page_num = 1;
                /*在搜索时清空推荐分类id等置空*/
                categoryBean = null;
                responseGetSearchOffer = false;
                responseGetCategory = false;
                mPresenter.requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
            }

        } else if (request == 300) {
            // Fits the camera to the keyword results. The move is marked as coming from code so it
            // triggers nothing.
            noRequestMapOffer = true;
            if (isMapModel) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 128);
                map.animateCamera(cameraUpdate);
            }

        } else if (request == 400) {
            // Centres on the tapped cluster without zooming, marked as a move made by code.
            noRequestMapOffer = true;
            if (isMapModel) {

                LatLng latLng = new LatLng(lat, lon);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                map.animateCamera(cameraUpdate);

            }

        } else if (request ==10*100) {
            setStatus(false, null);
        } else if (request == 7777) {
            showClusterInfoWindow(clusterCache);
        } else if (request == 8888) {
            showInfoWindow();
        } else if (request == 2) {
            showEmptyResult();
        }


        // A failed postal code lookup offers one "try again" button, which reopens the location
        // popup.
        if (request == 4) {
            String[] strings = {(String) getActivity().getResources().getString(R.string.Try_Again)};
            MessageDialog messageDialog = new MessageDialog(getContext(), "", MessageDialog.STYLE_HORIZONTAL_1, "",
                    getContext().getString(R.string.MSG_POSTAL_CODE_TRY_AGAIN), strings);

            messageDialog.setOnDialogListener(new OnDialogListener() {
                @Override
                public void onDialogClick(String result, int which, String content) {
                    GPSTools.getInstance(getContext()).showLocationPopup(getContext());
                }
            });

            messageDialog.show();
        }

        if (request == 5) {
            String[] strings = {(String) getContext().getString(R.string.Dismiss)};
            MessageDialog messageDialog = new MessageDialog(getActivity(), "", MessageDialog.STYLE_HORIZONTAL_1, "",
                    getContext().getString(R.string.MSG_INVALID_ADDRESS), strings);
        }

        return true;
    }

    /**
     * A null count shows the loading view inside the strip. Any count shows the result text
     * instead, and a count that does not parse counts as zero: "0" or "x" gives the "no location
     * found" text, while "12" gives "12 " followed by the found label.
     */
    protected void setStatus(boolean visible, String locationCount) {
        if (visible) {
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        if (locationCount != null) {
            load.setVisibility(View.GONE);
            result.setVisibility(View.VISIBLE);
            int value = 0;
            try {
                value = Integer.parseInt(locationCount);
            } catch (Exception ex) {
            }
            try {
                if (value == 0)
                    resultValue.setText(getString(R.string.label_no_location_found));
                else
                    resultValue.setText((locationCount + " " + getString(R.string.label_location_found)));
                // Posts a follow-up HandlerHelper event with the values 2000 and 1000. Code 1000
                // in onUiChangeFromHandle hides the status strip.
                HandlerHelper.getInstance().sendOnUiChangeEvent(2000, 1000, this);

            } catch (Exception e) {
            }
        } else {
            load.setVisibility(View.VISIBLE);
            result.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only once the map exists. It takes the given point as the search centre, marks it as a
     * searched location, and posts code 200 to move the camera and rerun the chain. The camera
     * move itself is ignored as user input.
     */
    private void onGoogleMap(Double lat1, Double lon1) {
        if (map != null) {
            noRequestMapOffer = true;
            isSearchedLocation = true;

            this.lat = lat1;
            this.lon = lon1;
            HandlerHelper.getInstance().sendOnUiChangeEvent(200, this);
        }
    }

    /**
     * Set offer like or unlike status
     */
    public void sendActionMembershipFavourites(Map<String, String> params, View view, int position) {
        // Keeps the icon, status, position and parameters of this request, because the response
        // and a retry both read them from fields and not from arguments.
        requestMode = RequestMode.FIRST;


        favOfferSelectedImage = (ImageView) view;
        favouriteStatus = params.get("status");
        favouriteOfferPosition = position;
        favouriteParams = params;
        mPresenter.requestData(params, RequestMode.FIRST, "MembershipFavourites");
    }

    /**
     * Acts only when the response status is 0. The tapped icon is set from the requested status.
     */
    @Override
    public void actionMembershipFavourites(FavouriteBean favouriteBean) {
        if (favouriteBean.getStatus() == 0) {
            favOfferSelectedImage.setImageResource(favouriteStatus.equals("1")?R.mipmap.fav_selected:R.mipmap.fav_unselected);
            // In map mode the offer is updated by id in the list, because position there is an
            // index into poi. In list mode position indexes the adapter directly.
            if(selectOfferBean!=null&&isMapModel) {
                selectOfferBean.setFavourite(favouriteBean.getFavourite_status());
                inStoreOfferListAdapter.updateFavOffer(selectOfferBean.getOffer_id(), favouriteBean.getFavourite_status());
            }else {
                inStoreOfferListAdapter.getItem(favouriteOfferPosition).setFavourite(favouriteStatus);
            }
            inStoreOfferListAdapter.notifyDataSetChanged();
        }

    }

    public void showEmptyResult() {
        zeroRecord.setVisibility(View.VISIBLE);
        zeroRecord.setText(getString(R.string.Empty_Offer_Msg));
    }

    /**
     * Pull-to-refresh is disabled in loadUI, so there is nothing to do.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Shows the footer and requests the next page: after page 1 it asks for page 2, and the
     * response is appended.
     */
    @Override
    public void onLoadMore() {
        if(instore_offer_list!=null){
            instore_offer_list.mFooterView.setVisibility(View.VISIBLE);
        }

        requestMode = RequestMode.LOAD_MORE;
        page_num++;
        mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.LOAD_MORE, "SearchOffers");
    }

    /**
     * Zero coordinates mean the postal code gave no location, so only the empty message shows.
     * Otherwise sort goes back to option 0 without arming the spinner flag, and code 99 reruns the
     * request chain from the new point.
     */
    @Override
    public void onPostalCodeLocation(Double lat2, Double lon2) {

        this.lat = lat2;
        this.lon = lon2;


        if ((lat.doubleValue() == 0) && (lon.doubleValue() == 0)) {
            HandlerHelper.getInstance().sendOnUiChangeEvent(2, this);
        } else {

            isAddressSearchbarCleared = true; //地址搜索框清空时调用了获取offertype和分类的接口
            sort_index = 0;
            spinnerSortFlag = false;
            sortSpinner.setSelection(sort_index);


            HandlerHelper.getInstance().sendOnUiChangeEvent(99, this);

        }


    }

    /**
     * Runs only when no offers have been loaded yet. Sort option 1 is chosen and the location is
     * cleared, so code 99 runs the chain without a location.
     */
    @Override
    public void onDismissPostalPopup() {
        if (offersBeanList.size() == 0) {
            spinnerSortFlag = false;
            sort_index = 1;
            sortSpinner.setSelection(sort_index);


            lat = 0.0;
            lon = 0.0;
            HandlerHelper.getInstance().sendOnUiChangeEvent(99, this);
        }
    }

    /**
     * Posts code 4, which offers to retry the postal code.
     */
    @Override
    public void onPostalAPIFailure() {
        HandlerHelper.getInstance().sendOnUiChangeEvent(4, this);
    }

    /**
     * A geocoded address becomes the new search centre through onGoogleMap.
     */
    @Override
    public void onAddressLocation(Double lat, Double lon) {
        onGoogleMap(lat, lon);
    }

    /**
     * Posts code 5 for a failed address lookup.
     */
    @Override
    public void onAddressAPIFailure() {
        HandlerHelper.getInstance().sendOnUiChangeEvent(5, this);
    }

    /**
     * Applies a favourite change made elsewhere. It is used only in map mode with a popup offer,
     * and updates both that offer and its list entry by id.
     */
    @Override
    public void setOfferFavouriteStatus(SearchOffersBean.OffersBean item) {
        if(selectOfferBean!=null&&isMapModel && inStoreOfferListAdapter!=null) {
            selectOfferBean.setFavourite(item.getFavourite());
            inStoreOfferListAdapter.updateFavOffer(item.getOffer_id(), item.getFavourite());
        }

    }


    /**
     * A cancelled search clears isRequesting. Any cancel other than a favourite request also shows
     * a zero count and the empty message.
     */
    @Override
    public void netWorkCancel(String clickId) {
        super.netWorkCancel(clickId);
        if (clickId.equals("SearchOffers")) {
            isRequesting = false;
        }
        if(!clickId.equals("MembershipFavourites")){
            setListCountMessage(0);
            showEmptyResult();
        }
    }

    /**
     * Walks the view tree and sets every SwitchButton it finds without firing listeners: false
     * turns them on and true turns them off.
     */
    private void unCheckAllChildrenCascade(ViewGroup vg, boolean checked) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);

            if (v instanceof SwitchButton) {
                // 如果是多选框
                if (checked) {
                    ((SwitchButton) v).setCheckedImmediatelyNoEvent(false);
                } else {
                    ((SwitchButton) v).setCheckedImmediatelyNoEvent(true);
                }
            } else if (v instanceof ViewGroup) {
                // 如果是ViewGroup，则要遍历
                unCheckAllChildrenCascade((ViewGroup) v, checked);
            }
        }
    }


    /**
     * Returns the live row when the position is on screen; otherwise it asks the adapter for a
     * fresh view. With the first visible position 3 and 5 children, the visible range is 3 to 7,
     * so position 5 is child 2 and position 9 is newly built.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * The filter counts as set only when at least one category is selected; offer types are not
     * checked.
     */
    public boolean isfilterSelected() {
        if (categoriesListAdapter.getOfferCategoriesParam().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Builds the warning for the case where no category is selected.
     */
    public void showFilterWarning() {
        if (categoriesListAdapter.getOfferCategoriesParam().equals("")) {
            MessageDialog messageDialog = new MessageDialog(getActivity(), "", MessageDialog.STYLE_HORIZONTAL_1,
                    getContext().getString(R.string.MSG_TTL_FILTER_WARNING), getContext().getString(R.string.MSG_LL_FILTER_WARNING_CATEGORY),
                    new String[]{getContext().getString(R.string.Dismiss)});
        }
    }


    /**
     * Renders offer markers and cluster markers with a count label.
     */
    private class POIRenderer extends DefaultClusterRenderer<POI> {
        /**
         * A single inflated view, reused for every cluster icon by changing its count text.
         */
        private View clusterView;
        private TextView clusterNum;
        /**
         * A single ImageView reused to turn each item's icon resource into a bitmap. The icons
         * must therefore be bitmap drawables for the cast below.
         */
        private final ImageView mImageView;

        /**
         * Reads the fragment's map and cluster manager, so it must be built after both are set.
         */
        public POIRenderer() {
            super(InStoreFragment.this.getContext(), InStoreFragment.this.map, InStoreFragment.this.clusterManager);
            clusterView = InStoreFragment.this.getLayoutInflater(null).inflate(R.layout.cluster_poi, null);
            clusterNum = (TextView) clusterView.findViewById(R.id.map_poi_count);
            mImageView = new ImageView(InStoreFragment.this.getContext());
            mImageView.setImageResource(R.mipmap.automotive);
        }



        /**
         * Items whose offer id matches the last tapped item get the highlighted icon and are
         * recorded as pressedMarker, but only while a marker is selected. All other items get
         * their normal icon.
         */
        @Override
        protected void onBeforeClusterItemRendered(POI item, MarkerOptions markerOptions) {
            if ((lastSelectedPOI == null) || (lastSelectedMarker == null)) {
                mImageView.setImageResource(item.getIconID());
            } else {
                if (lastSelectedPOI.getOfferId().equals(item.getOfferId())) {
                    mImageView.setImageResource(item.getTempIconID());
                    pressedMarker = item; //记录点击的marker
                } else {
                    mImageView.setImageResource(item.getIconID());
                }
            }




            // The marker title is the offer id, which onDismiss uses to find the marker again.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) mImageView.getDrawable()).getBitmap())).title(item.getOfferId());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<POI> cluster, MarkerOptions markerOptions) {
            // Counts above 1000 show "1000+": a cluster of 1001 shows "1000+", and 1000 shows
            // "1000".
            if(cluster.getSize()>1000){
                clusterNum.setText("1000+");
            }else{
                clusterNum.setText(""+(cluster.getSize()));
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(clusterView)));
        }

        /**
         * Any group of two or more items is drawn as a cluster, so only single items show their
         * own icon.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }


        /**
         * Measures the view at its natural size, lays it out there, and draws it into an ARGB_8888
         * bitmap cleared to transparent, so a view that is never attached can serve as a marker
         * icon.
         */
        public Bitmap convertViewToBitmap(View v){
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(spec,spec);
            int measuredWidth=v.getMeasuredWidth();
            int measuredHeight=v.getMeasuredHeight();
            v.layout(0,0,measuredWidth,measuredHeight);
            Bitmap bitmap=Bitmap.createBitmap(measuredWidth,measuredHeight,Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            Canvas canvas=new Canvas(bitmap);
            v.draw(canvas);
            return bitmap;
        }

    }

}
