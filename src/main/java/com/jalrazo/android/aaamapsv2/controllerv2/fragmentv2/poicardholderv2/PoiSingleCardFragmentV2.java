/*
 * Shows a single point-of-interest card in a bottom sheet and handles saving that place to My
 * Places. onCreateView finds the sheet container and collapses it. setBusinessCard then stores the
 * tagging context and rebuilds the card through SinglePoiViewBuilderV2, measuring distances from
 * an origin picked by the sort settings and sizing the collapsed peek height to the card's
 * content. A save request checks login, registers the user with TPT first when needed, and then
 * opens MyPlacesSaveUnsaveDialogFragmentV2. A login started from the card returns through
 * onActivityResult, which retries the save. A local broadcast receiver for My Places changes is
 * registered only while the fragment is resumed.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2Callback;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.aaamapsv2.viewv2.SinglePoiViewBuilderV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.Utils;

import java.util.List;

/**
 * Card fragment that the builder's views call back into for save, OpenTable and video actions.
 * setBusinessCard needs the view from onCreateView, and every call to
 * getAAAaaMapsApplicationContext needs a host activity implementing AAAMapsApplication.
 */
public class PoiSingleCardFragmentV2 extends Fragment implements PoiCardFragmentCallbackV2, MyPlacesSaveUnsaveDialogFragmentListenerV2 {

    /**
     * Behavior of singleCardContainer, which must sit in a CoordinatorLayout for
     * BottomSheetBehavior.from to succeed; its peek height is reset on each bind.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout singleCardContainer;
    /**
     * Created once in onCreate and registered only between onResume and onPause, with this
     * fragment as its listener.
     */
    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;
    private IntentFilter myPlacesChangedIntentFilter;
    /**
     * Handed to the view builder on every bind, so it must be set before setBusinessCard to reach
     * the new card.
     */
    private ViewOnActionListener viewOnActionListener;
    /**
     * Passed to the save/unsave dialog; it falls back to the BaseMapMarkerPoiItemsManager simple
     * name if still null when onCreate runs.
     */
    private String poiProviderName;
    private BusinessCard businessCard;
    private String subCategory;
    /**
     * Tag under which the save/unsave dialog is shown in the activity's fragment manager.
     */
    private static final String MY_PLACES_SAVE_UNSAVE_FRAGMENT_TAG = "saveUnsave_fragment";
    /**
     * Analytics page-view name chosen in setBusinessCard from the sub-category and reused by every
     * tagging call in this fragment.
     */
    private String pageViewType;
    private String panelId;
    private String panelName;
    private String parent;
    /**
     * Optional; when null, a CURRENT_LOCATION sort setting leaves the card without a distance
     * origin.
     */
    private AAAMapsActivityV2Callback aaaMapsActivityV2Callbacks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver calls back into this fragment's onMyPlacesChanged and
        // onGeocodedLocationAddedToMyPlaces methods, which only log here.
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        // Only local broadcasts whose action is exactly "MY_PLACES_CHANGED" reach the receiver.
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        // A name set through setPoiProviderName before onCreate is kept; otherwise the default is
        // used.
        if (poiProviderName == null)
            poiProviderName = BaseMapMarkerPoiItemsManager.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is not attached to the container here; the fragment manager adds the
        // returned layout root to the container.
        View view = inflater.inflate(R.layout.fragment_poi_single_card_fragment_v2, container, false);
        // The container is cleared and refilled on every bind, so it holds at most the one card
        // view.
        singleCardContainer = (LinearLayout) view.findViewById(R.id.singleCardContainer);
        bottomSheetBehavior = BottomSheetBehavior.from(singleCardContainer);
        // Starts collapsed so only the peek area is visible until the user drags the sheet up.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver is never registered twice across
        // resume cycles.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops My Places updates while the fragment is not in the foreground.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Collapsing on hide means the sheet reappears collapsed rather than left expanded from
        // earlier use.
        if (hidden) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void setBusinessCard(
            BusinessCard businessCard,
            boolean alwaysHideClearButton,
            String subCategory,
            String panelId,
            String panelName,
            String parent
    ) {
        this.businessCard = businessCard;
        this.subCategory = subCategory;
        this.panelId = panelId;
        this.panelName = panelName;
        this.parent = parent;

        // Example: subCategory "TTPTravelGuides" gives "logTravelGuidesMapPageView",
        // "TTPDriveTrips" gives "logTTPDriveTripMapPageViewPageView", and null or any other value
        // keeps "logTTPMapPageView".
        pageViewType = "logTTPMapPageView";
        if (subCategory != null) {
            if (subCategory.equals("TTPTravelGuides"))
                pageViewType = "logTravelGuidesMapPageView";
            else if (subCategory.equals("TTPDriveTrips"))
                pageViewType = "logTTPDriveTripMapPageViewPageView";
        }

        // Needs onCreateView to have run, because binding writes into singleCardContainer and the
        // bottom sheet behavior.
        bindBusinessCard(this.businessCard, alwaysHideClearButton);
    }

    private void bindBusinessCard(BusinessCard businessCard, boolean alwaysHideClearButton) {
        // Drops the previously bound card so a new business card replaces it instead of stacking
        // under it.
        singleCardContainer.removeAllViews();

        // Determine the location distances are measured from, based on the sort settings.
        LatLng distanceMeasuredFromLatLngToUse = null;
        // The origin stays null unless one of the two handled settings yields a location; any
        // other setting leaves the card without an origin.
        SortSettingsStateRepo.DistanceMeasuredFrom measuredFrom = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceMeasuredFrom();
        if (measuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION)) {
            if (aaaMapsActivityV2Callbacks != null) {
                // With CURRENT_LOCATION selected but no callback set, distances get no origin.
                distanceMeasuredFromLatLngToUse = aaaMapsActivityV2Callbacks.getCurrentLocationV2();
            }
        } else if (measuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION)) {
            // With SEARCHED_LOCATION, the last dropped pin wins; its lat and lng are strings
            // parsed as doubles, and Double.parseDouble throws NumberFormatException on
            // non-numeric text.
            GeocodedLocation geocodedLocation = getAAAaaMapsApplicationContext().getDroppedPinRepo().loadLastDroppedPin();
            if (geocodedLocation != null) {
                distanceMeasuredFromLatLngToUse = new LatLng(
                        Double.parseDouble(geocodedLocation.getLat()),
                        Double.parseDouble(geocodedLocation.getLng())
                );
            } else {
                // With no dropped pin, the last map location saved by LastMapStateRepoV2 is used,
                // and a null there leaves the origin null.
                LatLng latLng = ((LastMapStateRepoV2) getAAAaaMapsApplicationContext().getLastMapStateRepoV2()).getLastLocationLatLng();
                if (latLng != null)
                    distanceMeasuredFromLatLngToUse = latLng;
            }
        }

        final DistanceUnits distanceUnits = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceUnits();
        SinglePoiViewBuilderV2 singlePoiViewBuilder = new SinglePoiViewBuilderV2(
                getContext(),
                PoiSingleCardFragmentV2.class.getSimpleName(),
                parent
        );
        // Set before buildView because the builder reads the flag while building the card.
        singlePoiViewBuilder.setAlwaysHideClearButton(alwaysHideClearButton);
        // buildView receives this fragment as the card callback, so save, OpenTable and video
        // actions on the card come back to the trigger methods below.
        View root = singlePoiViewBuilder
                .businessCard(businessCard)
                .setDistanceUnits(distanceUnits)
                .setLocationLatLng(distanceMeasuredFromLatLngToUse)
                .buildView(getAAAaaMapsApplicationContext(), viewOnActionListener, this);
        singleCardContainer.addView(root);
        // Invalidate asks the container to redraw with the new child.
        singleCardContainer.invalidate(); // Force a redraw.

        // Base collapsed height in dp; it is kept when the card has no marker item or POI.
        float defPeekHeight = 154f;
        if (businessCard != null && businessCard.getMarkerPoiItem() != null && businessCard.getMarkerPoiItem().getPoi() != null) {
            // A saved MyPlace wrapping a POI is unwrapped so tagging and booking checks see the
            // inner POI. A MyPlace with no inner POI, or a plain POI, is used as is.
            Poi poi = (businessCard.getMarkerPoiItem().getPoi() instanceof MyPlace)
                    ? ((MyPlace) businessCard.getMarkerPoiItem().getPoi()).getPoi() != null
                    ? ((MyPlace) businessCard.getMarkerPoiItem().getPoi()).getPoi()
                    : businessCard.getMarkerPoiItem().getPoi()
                    : businessCard.getMarkerPoiItem().getPoi();

            // Each bind of a card with a POI logs a marker click under the current page-view type.
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                    getActivity(),
                    pageViewType,
                    "TTPPOIMarker",
                    panelId,
                    panelName,
                    TTPTagHelperV2.getPoiExtras(poi)
            );

            boolean isHertzRentalCarOffering = false;
            boolean isOpenTableBookable = false;
            boolean isAAROfferingBookable = false;

            // With null categories all three booking flags stay false, so only the OpenTable
            // indicator can still enlarge the card.
            if (poi.getCategories() != null) {
                isHertzRentalCarOffering = poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code);
                // Lodging counts as bookable only when it also has a non-empty Priceline ID.
                isOpenTableBookable = poi.getCategories().contains(AAAMapsCategories.LODGGING.code) && !Strings.isEmpty(poi.getPricelineID());
                isAAROfferingBookable = poi.getCategories().contains(AAAMapsCategories.AAR.code) && "Y".equals(poi.getBookOnlineInd());
            }


            // Example: a restaurant with OpenTable indicator "Y" gets 154 + 40 = 194dp, while a
            // POI with no booking option stays at 154dp.
            float addHeightPixels = 40f;
            // The extra 40dp makes room for a booking row when any one of the four conditions
            // holds.
            if ("Y".equals(poi.getOpenTableInd()) || isHertzRentalCarOffering || isOpenTableBookable || isAAROfferingBookable)
                defPeekHeight = 154f + addHeightPixels;
        }

        updateCardPeakHeight(defPeekHeight);
    }

    private void updateCardPeakHeight(float defPeekHeight) {
        // The manufacturer check is an exact, case-sensitive match on "samsung". Example: 194dp
        // becomes 174dp on those devices.
        if ("samsung".equals(android.os.Build.MANUFACTURER)) {
            defPeekHeight -= 20f; // Samsung devices get a 20dp lower peek height.
        }
        RelativeLayout poiCardLayout = (RelativeLayout) singleCardContainer.findViewById(R.id.poiCardParent);
        // dp are converted to pixels for this screen so the height matches across densities.
        int peakHeightPixels = Utils.dpToPx(defPeekHeight, getResources());
        // The card is given exactly the peek height, so the collapsed sheet shows the whole card
        // and nothing below it. This assumes the card layout contains a RelativeLayout with id
        // poiCardParent.
        poiCardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, peakHeightPixels));
        poiCardLayout.invalidate(); // force redraw.
        // Uses the same pixel value as the card height so the two stay in step.
        bottomSheetBehavior.setPeekHeight(peakHeightPixels);
    }

    public void setOnActionCallback(ViewOnActionListener viewOnActionListener) {
        this.viewOnActionListener = viewOnActionListener;
    }

    @Override
    public void triggerSaveToMyPlaces() {
        // Returns early when detached, because every later step needs the activity.
        if (getActivity() == null)
            return;

        User user = User.getInstance(getActivity());
        // A non-empty customer key is treated as logged in; otherwise the login dialog is shown
        // instead of saving.
        if (Strings.notEmpty(user.getCustKey())) {
            SharedPreferences sharedPreferences = getAAAaaMapsApplicationContext().getSharedPreferences();
            // Registration status is read from shared preferences and defaults to false, so a
            // missing entry triggers registration.
            Boolean tptRegistered = Boolean.valueOf(sharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false));
            if (!tptRegistered) { // TPT is not registered.
                final SharedPreferences fSharedPreferences = sharedPreferences;
                String clubCode = user.getClub().getClubcode();
                // Member status is "Y" when the user has a member number and "N" otherwise.
                String memberStatus = Strings.notEmpty(user.getMemberNumber()) ? "Y" : "N";
                // The callback receives the preferences, and its success action continues straight
                // into the save flow. If registration does not succeed, nothing here opens the
                // save dialog.
                TPTRegistrationServiceCallback callback = new TPTRegistrationServiceCallback(fSharedPreferences);
                callback.setPostSuccessAction(
                        new Action() {
                            @Override
                            public void execute() {
                                preLaunchSavePoiToMyPlaces();
                            }
                        }
                );
                TPTRegistrationAPI.register(user.getCustKey(), memberStatus, clubCode, callback);
            } else {
                // Already registered users go directly to the save/unsave dialog.
                preLaunchSavePoiToMyPlaces();
            }
        } else {
            // The dialog cannot be dismissed by tapping outside, so the user must choose Login or
            // Cancel.
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                                    getActivity(),
                                    pageViewType,
                                    "TTPLogin",
                                    panelId,
                                    panelName);
                            Intent loginIntent = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
                            // Request code 1 is the value onActivityResult checks to resume the
                            // save after login.
                            startActivityForResult(loginIntent, 1);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                                    getActivity(),
                                    pageViewType,
                                    "TTPLoginCancel",
                                    panelId,
                                    panelName);
                        }
                    }).show();
        }
    }

    @Override
    public void triggerChromeTabLaunch(Poi poi) {
        // The booking click is tagged only when the POI has an OpenTable path, but the tab launch
        // below runs either way.
        if (poi != null && poi.getOpenTablePath() != null) {
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                    getActivity(),
                    pageViewType,
                    "TTPBookRestaurant",
                    panelId,
                    panelName,
                    TTPTagHelperV2.getPoiExtras(poi)
            );
        }
        ViewUtilsV2.triggerChromeTabLaunchOpenTable(getActivity(), poi.getOpenTablePath());
    }

    @Override
    public void triggerShowYouTubeVideo(Poi poi) {
        // The video click is tagged only when the indicator is "Y" and a link exists; this method
        // does nothing beyond tagging.
        if (poi != null && "Y".equals(poi.getOaVideoLinkInd()) && poi.getOaVideoLink() != null) {
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                    getActivity(),
                    pageViewType,
                    "TTPPOICardVideo",
                    panelId,
                    panelName,
                    TTPTagHelperV2.getPoiExtras(poi)
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login started by the save dialog's request code 1 leads to a
        // booking-provider refresh and a second save attempt. By then the customer key should be
        // present, so the flow continues.
        if (requestCode == 1 /*LOGIN_REQUEST*/) {
            if (resultCode == Activity.RESULT_OK) {
                BookingService.refreshBookingProvider(getContext());
                triggerSaveToMyPlaces();
            }
        }
    }

    private void preLaunchSavePoiToMyPlaces() {
        // A marker item takes priority over a geocoded location; a card with neither does nothing.
        if (businessCard.getMarkerPoiItem() != null) {
            launchSavePoiToMyPlaces(businessCard.getMarkerPoiItem());
        } else if (businessCard.getGeocodedLocation() != null) {
            launchSavePoiToMyPlaces(businessCard.getGeocodedLocation());
        }
    }

    private void launchSavePoiToMyPlaces(Object object) {
        MyPlacesSaveUnsaveDialogFragmentV2 dialogFragment = null;
        // A POI that is already a MyPlace is tagged as an unsave, otherwise as a save. The same
        // dialog is created either way, from the POI's id and type.
        if (object instanceof MarkerPoiItem) {
            MarkerPoiItem markerPoiItem = (MarkerPoiItem) object;
            Poi poi = markerPoiItem.getPoi();
            // A marker item without a POI leaves dialogFragment null, so no dialog is shown.
            if (poi != null) {
                if (poi instanceof MyPlace) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                            getActivity(),
                            pageViewType,
                            "TTPUnsavePOI",
                            panelId,
                            panelName,
                            TTPTagHelperV2.getPoiExtras(poi)
                    );
                } else {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                            getActivity(),
                            pageViewType,
                            "TTPSavePOI",
                            panelId,
                            panelName,
                            TTPTagHelperV2.getPoiExtras(poi)
                    );
                }
                dialogFragment = MyPlacesSaveUnsaveDialogFragmentV2.newInstance(
                        poi.getId(),
                        poi.getType(),
                        poiProviderName,
                        parent
                );
            }
        } else if (object instanceof GeocodedLocation) {
            // Dropped-pin saves always use the "logTTPEntryPageView" page type instead of
            // pageViewType.
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(
                    getActivity(),
                    "logTTPEntryPageView",
                    "TTPSavePOI",
                    panelId,
                    panelName
            );
            GeocodedLocation geocodedLocation = (GeocodedLocation) object;
            dialogFragment = MyPlacesSaveUnsaveDialogFragmentV2.newInstance(geocodedLocation, poiProviderName, parent);
        }

        // Shown only while attached to an activity. An IllegalStateException from show, which can
        // happen after the activity has saved its state, is caught and printed rather than
        // crashing.
        if (dialogFragment != null && isAdded()) {
            try {
                dialogFragment.show(getActivity().getSupportFragmentManager(), MY_PLACES_SAVE_UNSAVE_FRAGMENT_TAG);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onMyPlacesChanged(LatLng latLng, String itemName, String id, MyPlaceAction myPlaceAction, String id1, String id2) {
        // The card is not refreshed on My Places changes; these listener callbacks only write
        // debug logs.
        Log.d(PoiSingleCardFragmentV2.class.getSimpleName(), "onMyPlacesChanged Single");
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlacesList) {
        Log.d(PoiSingleCardFragmentV2.class.getSimpleName(), "onMyPlacesChanged List");
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {
        Log.d(PoiSingleCardFragmentV2.class.getSimpleName(), "onGeocodedLocationAddedToMyPlaces");
    }

    /**
     * Throws IllegalStateException when the fragment is detached or the host does not implement
     * AAAMapsApplication, so binding and saving must run while attached to such an activity.
     */
    private AAAMapsApplicationContext getAAAaaMapsApplicationContext() throws IllegalStateException {
        FragmentActivity activity = getActivity();
        if (activity instanceof AAAMapsApplication) {
            return ((AAAMapsApplication) activity).getAAAMapsApplicationContext();
        } else {
            throw new IllegalStateException("Hosting activity needs to implement AAAMapsApplication interface or activity is null");
        }
    }

    /**
     * Takes effect for later dialogs; setting it before onCreate also stops the default from being
     * applied.
     */
    public void setPoiProviderName(String poiProviderName) {
        this.poiProviderName = poiProviderName;
    }

    /**
     * Must be set before setBusinessCard for current-location distances to appear on that bind.
     */
    public void setAaaMapsActivityV2Callbacks(AAAMapsActivityV2Callback aaaMapsActivityV2Callbacks) {
        this.aaaMapsActivityV2Callbacks = aaaMapsActivityV2Callbacks;
    }
}
