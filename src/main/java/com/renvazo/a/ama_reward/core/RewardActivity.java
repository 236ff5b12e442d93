/*
 * Hosts the rewards section as a tab bar activity. Six tab icons switch the content area through
 * setScreen with numeric screen ids, and the "more" tab opens a dropdown with favourites, partners
 * and how-it-works entries. The current screen (currentScreen), the chosen dropdown entry
 * (moreSelectedOptionIndex) and the open popup (popupWindow) together decide which icon stays
 * highlighted. initView wires the tabs, picks the start screen and builds a Places API client that
 * is handed to the autocomplete adapter once connected. It also starts a one-shot GPS fix. Error
 * dialogs are deferred through HandlerHelper back into onUiChangeFromHandle.
 */
package com.renvazo.a.ama_reward.core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.AppInterface;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.PlaceArrayAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.PartnersBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.RewardPresenter;
import com.renvazo.a.ama_reward.core.view.RewardView;
import com.renvazo.a.ama_reward.listener.OnLocationListener;
import com.renvazo.a.ama_reward.listener.OnUIChangeListener;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.Globals;
import com.renvazo.a.ama_reward.utils.HandlerHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RewardActivity extends BaseActivity<RewardPresenter> implements OnLocationListener, View.OnClickListener, RewardView, OnUIChangeListener , GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Static keyword and partner lists, shared by every instance and readable from other classes;
     * nothing in this class fills or clears them.
     */
    public static ArrayList<String> InStorekeywords = new ArrayList<>();
    public static ArrayList<String> OnLinekeywords = new ArrayList<>();
    public static ArrayList<String> Phonekeywords = new ArrayList<>();
    public static ArrayList<String> InStorePartners = new ArrayList<>();
    public static ArrayList<String> OnLinePartners = new ArrayList<>();
    public static ArrayList<String> PhonePartners = new ArrayList<>();

    /**
     * Created in initView without a client; onConnected supplies the GoogleApiClient and
     * onConnectionSuspended takes it away again.
     */
    public PlaceArrayAdapter mPlaceArrayAdapter;
    public GoogleApiClient mGoogleApiClient;

    public boolean isPopupOpen = false;
    /**
     * Non-null exactly while a dropdown created here is showing. Every dismissal path here also
     * sets it back to null, which is how onClick tells whether the more tab should open or close
     * the menu.
     */
    PopupWindow popupWindow = null;
    protected ImageView home;
    protected ImageView online;
    protected ImageView inStore;
    protected ImageView nearMe;
    protected ImageView search;
    protected ImageView more;
    /**
     * Static beans shared across screens; onDestroy resets only partnerData, and
     * Globals.resetStaticValues may or may not cover the rest.
     */
    public static CategoryBean categoryBean;

    public static  OfferTypeBean offerTypeBean;
    public static PartnersBean partnerData;

    /**
     * Position in this list is the tab index used by selectedTab and getSelectedTab: 0 home, 1
     * online, 2 in store, 3 near me, 4 search, 5 more.
     */
    protected ArrayList<ImageView> list;

    /**
     * String codes sent to RewardsLogDelegateManager (showHowITWorks sends HOW_IT_WORKS); they are
     * separate from the small integer ids passed to setScreen.
     */
    public static String HOME_SCREEN = "1000";
    public static String ONLINE_SCREEN = "1001";
    public static String INSTORE_LIST_SCREEN = "1003";
    public static String NEARME_LIST_SCREEN = "1006";
    public static String INSTORE_MAP_SCREEN = "1004";
    public static String NEARME_MAP_SCREEN = "1007";
    public static String FAVOURITES_SCREEN = "1009";
    public static String PARTNERS_SCREEN = "1010";
    public static String PARTNERS_DETAIL_SCREEN = "1011";
    public static String HOW_IT_WORKS = "1012";
    public static String OFFER_DETAIL_SCREEN = "1013";
    public static String OFFER_DETAIL_WITH_MAP_SCREEN = "1014";
    public static String FILTER_IN_INSTORE = "1005";
    public static String FILTER_IN_ONLINE = "1002";
    public static String FILTER_IN_NEARME = "1008";


    /**
     * State kept for the offer detail screens, read and written through the accessors below.
     */
    private SearchOffersBean.OffersBean offersBean;
    private PartnersBean.partners selectedPartnerBean;
    private double OfferDetailLat = 0.0;
    private double OfferDetailLon = 0.0;
    private String OfferDetailSearchText = "";
    private String webUrl;

    public static boolean onLineKeyword, inStoreKeyword;

    public SearchOffersBean.OffersBean getOffersBean() {
        return offersBean;
    }

    public void setOffersBean(SearchOffersBean.OffersBean offersBean) {
        this.offersBean = offersBean;
    }

    public PartnersBean.partners getSelectedPartnerBean() {
        return selectedPartnerBean;
    }

    public void setSelectedPartnerBean(PartnersBean.partners selectedPartnerBean) {
        this.selectedPartnerBean = selectedPartnerBean;
    }

    public double getOfferDetailLat() {
        return OfferDetailLat;
    }

    public void setOfferDetailLat(double offerDetailLat) {
        OfferDetailLat = offerDetailLat;
    }

    public double getOfferDetailLon() {
        return OfferDetailLon;
    }

    public void setOfferDetailLon(double offerDetailLon) {
        OfferDetailLon = offerDetailLon;
    }

    public String getOfferDetailSearchText() {
        return OfferDetailSearchText;
    }

    public void setOfferDetailSearchText(String offerDetailSearchText) {
        OfferDetailSearchText = offerDetailSearchText;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_bar_layout;
    }

    @Override
    public void initView() {
        super.initView();
        if (AppInterface.app != null)
            AppInterface.app.createDynamicMenu(R.id.left_drawer, this);

        createCustomNavigationBar(getString(R.string.tool_bar_title));

        // bringToFront makes the shadow draw above its sibling views in the same parent.
        FrameLayout shadow = (FrameLayout) findViewById(R.id.shadow);
        shadow.bringToFront();
        home = (ImageView) findViewById(R.id.tab_home);
        online = (ImageView) findViewById(R.id.tab_onLine);
        search = (ImageView) findViewById(R.id.tab_search);
        inStore = (ImageView) findViewById(R.id.tab_inStore);
        nearMe = (ImageView) findViewById(R.id.tab_nearMe);
        more = (ImageView) findViewById(R.id.tab_dropdown);

        // enlarge tab icons on high density screens
        float density = getResources().getDisplayMetrics().density;
        System.out.println("density  " + density);
        // On screens denser than 3x (for example density 3.5 or 4.0) the icons are forced to 260
        // pixels high. The LayoutParams objects are changed in place, so requestLayout is called
        // on each view to make the new height take effect.
        if (density > 3) {
            online.getLayoutParams().height = 260;
            inStore.getLayoutParams().height = 260;
            nearMe.getLayoutParams().height = 260;
            home.getLayoutParams().height = 260;
            search.getLayoutParams().height = 260;
            more.getLayoutParams().height = 260;

            online.requestLayout();
            inStore.requestLayout();
            nearMe.requestLayout();
            home.requestLayout();
            search.requestLayout();
            more.requestLayout();
        }


        // add icon to list
        list = new ArrayList<ImageView>(Arrays.asList(home, online, inStore, nearMe, search, more));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setOnClickListener(this);
        }
        // isBannerClick comes from the base class; when set, the activity opens on the near-me tab
        // (index 3, screen 4) instead of home (index 0, screen 1).
        if (isBannerClick) {
            selectedTab(3);
            setScreen(4, false, "SCREEN_NEAR_ME");
        } else {
            selectedTab(0);
            setScreen(1, false, "");
        }
        HandlerHelper.getInstance();
        // A client is built only when none exists or the existing one is not connected.
        // enableAutoManage ties connect and disconnect to this activity's lifecycle under
        // GOOGLE_API_CLIENT_ID and routes failures to onConnectionFailed.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient = new GoogleApiClient.Builder(RewardActivity.this)
                    .addApi(Places.GEO_DATA_API)
                    .enableAutoManage(RewardActivity.this, GOOGLE_API_CLIENT_ID, this)
                    .addConnectionCallbacks(this)
                    .build();
        }
        mPlaceArrayAdapter = new PlaceArrayAdapter(this, R.layout.places_list_item,
                null, null);
        // Location updates start only if both permission and GPS checks pass; otherwise no fix is
        // requested here.
        startLocationService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Each tab branch runs only when its screen is not already current. It clears the dropdown
        // choice and closes any open popup, then switches only if the tab is not already
        // highlighted. Tab-to-screen mapping: home 1, online 2, in store 3, near me 4, search 15.
        if (view == home && currentScreen != 1) {
            moreSelectedOptionIndex = 0;
            if (popupWindow != null)
                hideOrShowPopup();
            if (getSelectedTab() != 0) {
                selectedTab(0);
                setScreen(1, false, "SCREEN_HOME");
            }
        } else if (view == online  && currentScreen != 2) {
            moreSelectedOptionIndex = 0;
            if (popupWindow != null)
                hideOrShowPopup();
            if (getSelectedTab() != 1) {
                selectedTab(1);
                setScreen(2, false, "SCREEN_ONLINE");
            }
        } else if (view == inStore && currentScreen != 3) {
            moreSelectedOptionIndex = 0;
            if (popupWindow != null)
                hideOrShowPopup();
            if (getSelectedTab() != 2) {
                selectedTab(2);
                setScreen(3, false, "SCREEN_IN_STORE");
            }
        } else if (view == nearMe  && currentScreen != 4) {
            moreSelectedOptionIndex = 0;
            if (popupWindow != null)
                hideOrShowPopup();
            if (getSelectedTab() != 3) {
                selectedTab(3);
                setScreen(4, false, "SCREEN_NEAR_ME");
            }
        } else if (view == search && currentScreen != 15) {
            moreSelectedOptionIndex = 0;
            if (popupWindow != null)
                hideOrShowPopup();
            if (getSelectedTab() != 4 ) {
                selectedTab(4);
                setScreen(15, false, "SCREEN_SEARCH_TAG");
            }
        } else if (view == more) {
            if (popupWindow != null)
                hideOrShowPopup();
            else {
                view.setActivated(true);
                showListMenu(findViewById(R.id.tab_dropdown));
            }
        } else if (view.getId() == btnBack.getId()) {
            actionBack();
        } else if (view.getId() == btnMenu.getId()) {
            openMenu(1);
        }
    }


    /**
     * Highlights exactly the tab at index and clears the others. An index outside 0..5 clears
     * every tab; 5 highlights the more icon.
     */
    public void selectedTab(int index) {
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                list.get(i).setActivated(true);
            } else {
                list.get(i).setActivated(false);
            }
        }
    }

    /**
     * Returns the highest highlighted index, or 99 when no tab is activated, so callers compare
     * against a real index and a cleared bar never matches.
     */
    public int getSelectedTab() {
        int index = 99;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isActivated()) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    protected RewardPresenter getChildPresenter() {
        // The activity is passed twice, once as the context and once as the RewardView the
        // presenter reports back to.
        return new RewardPresenter(RewardActivity.this, this);
    }


    @Override
    protected Map<String, String> getRequestParams(String tag) {

        params = new HashMap<>();


        return params;
    }


    @Override
    protected void onDestroy() {
        partnerData = null;
        AppInterface.isLibraryDrawer = false;
        Globals.resetStaticValues();
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // GPS is stopped on every pause; onResume does not restart it, only initView calls
        // startLocationService.
        super.onPause();
        GPSTools.getInstance(this).stop();
    }


    public static int getContentView() {
        return R.layout.tab_bar_layout;
    }

    /**
     * Uses v's window token, so v must be attached to a window for the keyboard to be hidden.
     */
    public void closeKeyPad(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {

        if (AppInterface.isLibraryDrawer) {
            AppInterface.isLibraryDrawer = false;
            super.onBackPressed();
        }
        super.onBackPressed();
    }


    /**
     * Error details are stashed in fields because the dialog is shown later from the handler
     * callback, which only receives the event number.
     */
    private String statusCode;
    private String eventCode;
    private String errorMessage;

    private final int SHOW_ERROR_DIALOG = 10000000;

    /**
     * Stores the details and posts SHOW_ERROR_DIALOG through HandlerHelper, which calls
     * onUiChangeFromHandle. Any exception is swallowed, so callers never see a failure.
     */
    public void showErrorDialog(String statusCode, String eventCode, String msg) {
        try {
            this.statusCode = statusCode;
            this.eventCode = eventCode;
            this.errorMessage = msg;
            HandlerHelper.getInstance().sendOnUiChangeEvent(SHOW_ERROR_DIALOG, this);
        }catch (Exception ignored) {
        }
    }

    @Override
    public boolean onUiChangeFromHandle(int what) {
        // A dialog is built only when both eventCode and statusCode are the string "1"; every
        // other event is consumed silently, since the method always returns true.
        if (what == SHOW_ERROR_DIALOG && "1".equals(eventCode) && "1".equals(statusCode)) {
            String[] buttonLabel = new String[]{getString(R.string.app_name),getString(R.string.app_name)};

            new MessageDialog(this, eventCode, MessageDialog.STYLE_HORIZONTAL_2, " ", " ", buttonLabel);
        }
        return true;
    }

    public void onHandleEvent(String s, Hashtable<String, String> hashtable) {

    }

    @Override
    public void onStatusChange(String eventCode, int connectivityStatus) {

    }

    /**
     * Shows a full-width dropdown under anchor. Its filter label reuses this activity's onClick,
     * where no branch matches it.
     */
    private void showSearchMenu(View anchor) {
        View popUpView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_popup, null);
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchor);
        AutoCompleteTextView editText = (AutoCompleteTextView) popUpView.findViewById(R.id.search_view);
        AutoCompleteTextView editText2 = (AutoCompleteTextView) popUpView.findViewById(R.id.search_address_view);

        TextView filter = (TextView) popUpView.findViewById(R.id.filter);
        filter.setTypeface(robotoMedium);
        filter.setOnClickListener(this);
    }

    /**
     * Builds the more dropdown at a fixed dimension width. Each entry closes the popup, highlights
     * the more tab and switches screen only if that entry is not already the current choice.
     */
    private void showListMenu(final View anchor) {
        View popUpView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.divider_line, null);
        TextView favorite = (TextView) popUpView.findViewById(R.id.favorite);
        favorite.setTypeface(robotoMedium);
        TextView partners = (TextView) popUpView.findViewById(R.id.partners);
        TextView howItWorks = (TextView) popUpView.findViewById(R.id.how_it_work);
        partners.setTypeface(robotoMedium);
        howItWorks.setTypeface(robotoMedium);
        int width = (int) getResources().getDimension(R.dimen.tool_bar_drop_down_width);

        popupWindow = new PopupWindow(popUpView, width, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // While a dropdown entry is the current choice (index 1 to 3), dismissal leaves the more
        // icon highlighted; with index 0 it clears the highlight.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (moreSelectedOptionIndex != 0) {
                    anchor.setActivated(true);

                } else {
                    anchor.setActivated(false);

                }
            }
        });

        popupWindow.showAsDropDown(anchor);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first fires the dismiss listener while the index may still be 0,
                // which can clear the anchor. That is why the anchor is re-activated right after,
                // and the field is nulled so the next more tap opens a new popup.
                popupWindow.dismiss();
                popupWindow = null;
                anchor.setActivated(true);
                // Clears the icon of the main-tab screen still showing, before selectedTab(5)
                // moves the highlight to the more tab.
                setSelected(false);
                selectedTab(5);
                if (moreSelectedOptionIndex != 1) {
                    setScreen(5, false, "SCREEN_FAVOURITE");
                    moreSelectedOptionIndex = 1;
                }
            }
        });

        partners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow = null;
                anchor.setActivated(true);
                setSelected(false);
                selectedTab(5);
                if (moreSelectedOptionIndex != 2) {
                    setScreen(6, false, "SCREEN_PARTNER");
                    moreSelectedOptionIndex = 2;
                }
            }
        });

        howItWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow = null;
                anchor.setActivated(true);
                setSelected(false);
                selectedTab(5);
                if (moreSelectedOptionIndex != 3) {
                    showHowITWorks();
                    moreSelectedOptionIndex = 3;
                }
            }
        });
    }

    /**
     * 0 means no dropdown entry chosen, 1 favourites, 2 partners, 3 how it works; any main tab
     * click resets it to 0.
     */
    public int moreSelectedOptionIndex = 0;

    /**
     * Only dismisses, and does nothing when no popup is showing.
     */
    public void hideOrShowPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Maps currentScreen to its tab icon. Screens reached from the dropdown (5, 6, 7) have no icon
     * here and are left unchanged.
     */
    public void setSelected(boolean selected) {
        if (currentScreen == 1) {
            home.setActivated(selected);
        }
        if (currentScreen == 3) {
            inStore.setActivated(selected);
        }
        if (currentScreen == 2) {
            online.setActivated(selected);
        }
        if (currentScreen == 4) {
            nearMe.setActivated(selected);
        }
        if (currentScreen == 15) {
            search.setActivated(selected);
        }
    }

    /**
     * Logs the view, points webUrl at an asset file named by a string resource, hides the back
     * button and then switches to screen 7. The URL must be set before setScreen, since the new
     * screen may read it through getWebUrl.
     */
    private void showHowITWorks() {
          RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.HOW_IT_WORKS);
        setWebUrl("file:///android_asset/"+ getString(R.string.HOW_IT_WORKS));
        hideBackButton();
        setScreen(7, true, "SCREEN_HOW_IT_WORKS");
    }

    public void hideBackButton(){
        btnBack.setVisibility(View.INVISIBLE);
    }

    public void showBackButton(){
        btnBack.setVisibility(View.VISIBLE);
    }

    private boolean gpsAlertOpen = false;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Auto-manage id passed to enableAutoManage in initView.
     */
    private final int GOOGLE_API_CLIENT_ID = 1;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The adapter can query Places only after this hand-off.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
    }

    public void startLocationService() {
        if (GPSTools.checkPermission(this) && GPSTools.checkGps(this)) {
            GPSTools.getInstance(this).start(this,this);
        }
    }

    @Override
    public void onLocation(Location location) {
        // Stores the fix in the shared static and stops updates at once, so each start yields at
        // most one location.
        GPSTools.locationLastKnow = location;
        GPSTools.getInstance(this).stop();

    }
}
