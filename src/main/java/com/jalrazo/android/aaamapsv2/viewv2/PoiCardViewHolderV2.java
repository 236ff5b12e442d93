/*
 * Fills one RecyclerView card either for a point of interest (POI) or, when no POI item is given,
 * for a geocoded address. `bindViewHolder` drives everything. It resets and fills the title,
 * distance and category-specific rows, wires a gesture detector and the button bar to the action
 * listener and fragment callback, and picks a category background drawable. It then asks
 * `displayImageForCategory` for a remote photo that may replace that background. A saved place
 * with no wrapped POI is fetched over the network by an `AsyncTask`, and the result is dropped if
 * the holder has been rebound meanwhile. The view references are looked up once in the constructor
 * and reused across recycles, which is why each bind hides optional rows before deciding which to
 * show.
 */
package com.jalrazo.android.aaamapsv2.viewv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.GasPrice;
import com.jalrazo.android.aaamaps.model.poi.Image;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.universalimageloader.core.DisplayImageOptions;
import com.jalrazo.android.aaamaps.universalimageloader.core.ImageLoader;
import com.jalrazo.android.aaamaps.universalimageloader.core.assist.LoadedFrom;
import com.jalrazo.android.aaamaps.universalimageloader.core.display.BitmapDisplayer;
import com.jalrazo.android.aaamaps.universalimageloader.core.imageaware.ImageAware;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiCardFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2.AAAMapsFragmentChildV2;
import com.jalrazo.android.aaamapsv2.modelsv2.poifetch.PoiFetchV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2.AppPreferencesV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.aaamapsv2.utilsv2.YouTubeUtilsV2;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holders are recycled, so every setter below that shows a view has a matching reset earlier in
 * the same bind. A new optional row needs the same hide-then-show pattern, or it will keep the
 * state of the last item bound.
 */
public class PoiCardViewHolderV2 extends RecyclerView.ViewHolder {
    public ImageView poiCardBackground;
    public FrameLayout transParentGradientOverlay;
    public LinearLayout parentCardLayout;
    public View dragBarIndicator;
    public LinearLayout sponsoredListingParent;
    public TextView txtTitle;
    public TextView txtSubTitle;
    public TextView txtSponsoredListing;
    public TextView txtDistance;
    public TextView txtCuisine;
    public ImageView gemRating;
    public ImageView imgDiamondRating;
    /**
     * Package-private. It is shown only for campgrounds whose OA indicator is "Y" and that matched
     * none of the earlier category branches in the bind.
     */
    LinearLayout inspectedAndApproved;
    TextView txtInspectedAndApproved;

    // ROW 3
    public TextView txtPrice;
    public TextView txtTopTier;
    public TextView txtLevel1;
    public TextView txtLevel2;
    public TextView txtEvdcFast;
    public RelativeLayout openTableParent;
    public TextView txtFindATable;
    public ImageView rightSavingsIcon;

    // ROW 4
    public RelativeLayout hotelParentBar;
    public TextView txtBookHotel;
    public ImageView imgBookIcon;
    public RelativeLayout hertzParentBar;
    public TextView txtBookHertz;

    // ROW 5
    public LinearLayout btnBar;
    public Button btnDirections;
    public Button btnSave;
    public Button btnClear;
    public ImageView youTubeLaunchIcon;

    //DATE STUFF FOR EVENTS
    public LinearLayout toFromDateParent;
    public TextView firstPositionMonth;
    public TextView firstPositionDayOfMonth;
    public TextView toFromEventTo;
    public TextView secondPositionMonth;
    public TextView secondPositionDayOfMonth;

    /**
     * Shadows the superclass field of the same name. Each constructor assigns it before calling
     * `getReferences`, which reads it for every lookup.
     */
    private View itemView;
    /**
     * When non-empty and different from the category chosen from the POI, it swaps only the
     * background drawable. The selected category code used for photo matching and the savings
     * badge stays as found on the POI.
     */
    private String intendedCatCode;
    /**
     * Both tags are passed unchanged to every `onAction` call. `strTag2` is also compared with
     * fragment simple class names, which hides the hotel bar inside the reservation screen and
     * switches photo picking to first-image mode on the map child fragment.
     */
    private String strTag1;
    private String strTag2;
    /**
     * Only the address path of the bind reads this flag. POI cards hide the clear button
     * regardless of it.
     */
    private boolean alwaysHideClearButton = false;
    /**
     * Captured from the layout at construction, together with the icon below. A lodging bind can
     * then restore the text and icon after an auto repair bind on the same holder has replaced
     * them.
     */
    private CharSequence defaultBookHotelText;
    private Drawable defaultBookIcon;
    /**
     * The item most recently passed to `bindViewHolder`. `GetMultiPois` keeps its own snapshot and
     * compares the two by identity, so a fetch started for an older item does nothing once the
     * holder shows another item.
     */
    private MarkerPoiItem boundMarkerPoiItem;

    /**
     * The only constructor that sets `alwaysHideClearButton`; the others leave it false.
     * Constructors without tag parameters leave both tags null, and null is then what listeners
     * receive.
     */
    public PoiCardViewHolderV2(View itemView, boolean alwaysHideClearButton, String strTag1, String strTag2) {
        super(itemView);
        this.strTag1 = strTag1;
        this.strTag2 = strTag2;
        this.alwaysHideClearButton = alwaysHideClearButton;
        this.itemView = itemView;
        getReferences();
    }

    /**
     * Carries an intended category for background overrides plus the listener tags.
     */
    public PoiCardViewHolderV2(View itemView, String intendedCatCode, String strTag1, String strTag2) {
        super(itemView);
        this.itemView = itemView;
        this.intendedCatCode = intendedCatCode;
        this.strTag1 = strTag1;
        this.strTag2 = strTag2;
        getReferences();
    }

    /**
     * Leaves the intended category and both tags null, so backgrounds always follow the POI's own
     * categories.
     */
    public PoiCardViewHolderV2(View itemView) {
        super(itemView);
        this.itemView = itemView;
        getReferences();
    }

    /**
     * Sets an intended category but no tags.
     */
    public PoiCardViewHolderV2(View itemView, String intendedCatCode) {
        super(itemView);
        this.itemView = itemView;
        this.intendedCatCode = intendedCatCode;
        getReferences();
    }

    /**
     * Applies only to the sponsored-listing label. `bindViewHolder` does not call it, so callers
     * must call it themselves after binding.
     */
    public void setDefaultBoldFont(Typeface boldFace) {
        setFontForView(txtSponsoredListing, boldFace);
    }

    /**
     * Re-applied at the end of every bind when a typeface is passed, so the listed views keep it
     * across recycles.
     */
    public void setDefaultFont(Typeface defaultFace) {
        setFontForView(txtTitle, defaultFace);
        setFontForView(txtDistance, defaultFace);
        setFontForView(txtSubTitle, defaultFace);
        setFontForView(txtPrice, defaultFace);
        setFontForView(txtLevel1, defaultFace);
        setFontForView(txtLevel2, defaultFace);
        setFontForView(txtEvdcFast, defaultFace);
        setFontForView(txtBookHotel, defaultFace);
        setFontForView(txtBookHertz, defaultFace);
        setFontForView(btnDirections, defaultFace);
        setFontForView(btnSave, defaultFace);
        setFontForView(btnClear, defaultFace);
        setFontForView(firstPositionMonth, defaultFace);
        setFontForView(firstPositionDayOfMonth, defaultFace);
        setFontForView(toFromEventTo, defaultFace);
        setFontForView(secondPositionMonth, defaultFace);
        setFontForView(secondPositionDayOfMonth, defaultFace);
        setFontForView(txtFindATable, defaultFace);
        setFontForView(txtTopTier, defaultFace);
        setFontForView(txtInspectedAndApproved, defaultFace);
    }

    /**
     * A null reference, from a layout without that id, is skipped. Buttons pass the instanceof
     * test because `Button` extends `TextView`.
     */
    private void setFontForView(View view, Typeface typeface) {
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Each lookup yields null when the inflated layout lacks the id. Only the hotel-book defaults
     * guard against that, while the bind dereferences most of the other fields directly, so
     * layouts used with this holder must contain those ids.
     */
    private void getReferences() {
        // ROW KEY HOLDER
        parentCardLayout = (LinearLayout) itemView.findViewById(R.id.parentCardLayout);

        //BACKGROUND
        transParentGradientOverlay = (FrameLayout) itemView.findViewById(R.id.transParentGradientOverlay);
        dragBarIndicator = itemView.findViewById(R.id.dragBarIndicator);

        // ROW 1
        txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);

        // sponored listing
        sponsoredListingParent = (LinearLayout) itemView.findViewById(R.id.sponsoredListingParent);
        txtSponsoredListing = (TextView) itemView.findViewById(R.id.txtSponsoredListing);

        // distance, cuisine, rightSavingsIcon
        txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
        txtCuisine = (TextView) itemView.findViewById(R.id.txtCuisine);
        rightSavingsIcon = (ImageView) itemView.findViewById(R.id.rightSavingsIcon);

        // ROW 3
        txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
        txtTopTier = (TextView) itemView.findViewById(R.id.txtTopTier);
        txtLevel1 = (TextView) itemView.findViewById(R.id.txtLevel1);
        txtLevel2 = (TextView) itemView.findViewById(R.id.txtLevel2);
        txtEvdcFast = (TextView) itemView.findViewById(R.id.txtEvdcFast);

        gemRating = (ImageView) itemView.findViewById(R.id.gemRating);
        imgDiamondRating = (ImageView) itemView.findViewById(R.id.imgDiamondRating);

        poiCardBackground = (ImageView) itemView.findViewById(R.id.poiCardBackground);

        // ROW 5
        btnBar = (LinearLayout) itemView.findViewById(R.id.btnBar);
        btnDirections = (Button) itemView.findViewById(R.id.btnDirections);
        btnSave = (Button) itemView.findViewById(R.id.btnSave);
        btnClear = (Button) itemView.findViewById(R.id.btnClear);

        //EVENTS DATES
        toFromDateParent = (LinearLayout) itemView.findViewById(R.id.toFromDateParent);
        firstPositionMonth = (TextView) itemView.findViewById(R.id.fromMonth);
        firstPositionDayOfMonth = (TextView) itemView.findViewById(R.id.fromDayOfMonth);
        toFromEventTo = (TextView) itemView.findViewById(R.id.toFromEventTo);
        secondPositionMonth = (TextView) itemView.findViewById(R.id.toMonth);
        secondPositionDayOfMonth = (TextView) itemView.findViewById(R.id.toDayOfMonth);

        // Open Table
        openTableParent = (RelativeLayout) itemView.findViewById(R.id.openTableParent);
        txtFindATable = (TextView) itemView.findViewById(R.id.txtFindATable);

        // Hotel Book
        hotelParentBar = (RelativeLayout) itemView.findViewById(R.id.hotelParentBar);
        txtBookHotel = (TextView) itemView.findViewById(R.id.txtBookHotel);
        imgBookIcon = (ImageView) itemView.findViewById(R.id.imgBookIcon);
        // Read now, before any bind changes them, so these hold the layout's own text and
        // drawable.
        defaultBookHotelText = txtBookHotel != null ? txtBookHotel.getText() : null;
        defaultBookIcon = imgBookIcon != null ? imgBookIcon.getDrawable() : null;

        // Hertz Book
        hertzParentBar = (RelativeLayout) itemView.findViewById(R.id.hertzParentBar);
        txtBookHertz = (TextView) itemView.findViewById(R.id.txtBookHertz);

        inspectedAndApproved = (LinearLayout) itemView.findViewById(R.id.inspectedAndApproved);
        txtInspectedAndApproved = (TextView) itemView.findViewById(R.id.txtInspectedAndApproved);

        // youtube launch icon
        youTubeLaunchIcon = (ImageView) itemView.findViewById(R.id.youTubeLaunchIcon);
    }

    /**
     * Takes one of two content paths. It uses the POI path when the listener, item and its POI are
     * all non-null, otherwise the address path when the listener and location are non-null. With
     * neither, only the bottom bar, savings badge, background and font are set. The category
     * background is applied before the photo request, so the card is filled while the image loads.
     */
    public void bindViewHolder(
            final AAAMapsApplicationContext appContext,
            final Context context, final ViewOnActionListener viewOnActionListener, final MarkerPoiItem markerPoiItem,
            final GeocodedLocation location, DistanceUnits distanceUnits, final LatLng lastLatLng, final PoiCardFragmentCallbackV2 poiCardFragmentCallback,
            boolean showBtnBottomBar, Typeface defaultTypeface) {
        // Recorded before any image work, so a `GetMultiPois` created later in this call snapshots
        // this item.
        boundMarkerPoiItem = markerPoiItem;

        // monitors events on the entire row, not just on the button bar
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // A single tap asks for more info, except for POIs whose type is "ADDRESS". On the
                // address path the item is null, so taps do nothing.
                if (markerPoiItem != null && markerPoiItem.getPoi() != null && !"ADDRESS".equals(markerPoiItem.getPoi().getType())) {
                    viewOnActionListener.onAction(ViewActionKey.MORE_INFO, markerPoiItem, strTag1, strTag2);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float velocityY) {
                // Screen y grows downward, so a positive y velocity is a downward fling, which
                // asks to clear the card. On the address path the item passed is null. The
                // listener is not null-checked here because the detector is only wired in branches
                // that checked it.
                if (velocityY > 0) {
                    viewOnActionListener.onAction(ViewActionKey.CLEAR_IT, markerPoiItem, strTag1, strTag2);
                }
                return false;
            }
        });

        // POI path.
        if (viewOnActionListener != null && markerPoiItem != null && markerPoiItem.getPoi() != null) {
            Poi poi;
            // A saved place may wrap the POI it was saved from. When the wrapper holds one, that
            // inner POI supplies names, flags and dates. Otherwise the saved place itself is used.
            if (markerPoiItem.getPoi() instanceof MyPlace) {
                MyPlace myPlace = (MyPlace) markerPoiItem.getPoi();
                if (myPlace.getPoi() != null) {
                    poi = myPlace.getPoi();
                } else {
                    poi = markerPoiItem.getPoi();
                }
            } else {
                poi = markerPoiItem.getPoi();
            }

            // primary data
            parentCardLayout.setTag(markerPoiItem);

            // to intercept all kinds of gesture
            parentCardLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The View's onTouch gives the MotionEvent to the Gesture Detector
                    gestureDetector.onTouchEvent(motionEvent);
                    // Returning true ensures that the View gets che motionEvent in the case of Ontap etc.
                    return true;
                }
            });

            // ROW 1 and 2
            if (!Strings.isEmpty(poi.getName())) {
                // The else branch clears the text as well as hiding it, so a recycled card shows
                // no earlier name. The subtitle below works the same way.
                txtTitle.setText(poi.getName());
                txtTitle.setVisibility(View.VISIBLE);
            } else {
                txtTitle.setText(null);
                txtTitle.setVisibility(View.GONE);
            }

            if (!Strings.isEmpty(poi.getStreetAddress())) {
                txtSubTitle.setText(poi.getStreetAddress());
                txtSubTitle.setVisibility(View.VISIBLE);
            } else {
                txtSubTitle.setText(null);
                txtSubTitle.setVisibility(View.GONE);
            }

            setupDistanceFromLocation(markerPoiItem, location, distanceUnits, lastLatLng);

            // All category-driven bars, their click listeners and the video icon are reset first.
            // The chain below may then leave them hidden without stale handlers from an earlier
            // item.
            hertzParentBar.setVisibility(View.GONE); hertzParentBar.setOnClickListener(null);
            hotelParentBar.setVisibility(View.GONE); hotelParentBar.setOnClickListener(null);
            inspectedAndApproved.setVisibility(View.GONE);
            youTubeLaunchIcon.setVisibility(View.GONE); youTubeLaunchIcon.setOnClickListener(null);
            // Categories are tested in a fixed order and only the first match acts. A POI listing
            // both the car rental and lodging codes gets only the car bar. The lodging branch is
            // skipped when `strTag2` is the hotel reservation fragment's simple name, and the
            // check then falls through to the auto repair and campground tests.
            if (poi.getCategories() != null) {
                // The car rental bar gets a yellow ripple background and forwards `BOOK_IT` with
                // the item.
                if (poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
                    hertzParentBar.setVisibility(View.VISIBLE);
                    Drawable backgroundColor = new ColorDrawable(ContextCompat.getColor(context, R.color.hertz_book_yellow));
                    int rippleColor = ContextCompat.getColor(context, R.color.light_gray);
                    ViewUtilsV2.setRippleRelativeLayout(hertzParentBar, rippleColor, backgroundColor);
                    hertzParentBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewOnActionListener.onAction(ViewActionKey.BOOK_IT, markerPoiItem, strTag1, strTag2);
                        }
                    });
                } else if (poi.getCategories().contains(AAAMapsCategories.LODGGING.code) && !HotelReservationFragmentV2_2.class.getSimpleName().equals(strTag2)) {
                    // the book bar is shown only for hotels with a priceline id
                    if (!Strings.isEmpty(poi.getPricelineID())) {
                        // Reached only for lodging with a non-empty priceline id. Lodging without
                        // one shows no book bar but can still show the video icon below.
                        hotelParentBar.setVisibility(View.VISIBLE);
                        // Puts back the text and icon captured in `getReferences`, undoing an
                        // earlier auto repair bind on this holder.
                        txtBookHotel.setText(defaultBookHotelText);
                        imgBookIcon.setImageDrawable(defaultBookIcon);
                        Drawable backgroundColor = new ColorDrawable(ContextCompat.getColor(context, R.color.hotel_book_green));
                        int rippleColor = ContextCompat.getColor(context, R.color.light_gray);
                        ViewUtilsV2.setRippleRelativeLayout(hotelParentBar, rippleColor, backgroundColor);
                        hotelParentBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewOnActionListener.onAction(ViewActionKey.BOOK_IT, markerPoiItem, strTag1, strTag2);
                            }
                        });
                    }

                    // The video icon is set up only for lodging; it is hidden with the bars above
                    // for every other POI.
                    if (poi.getCategories().contains(AAAMapsCategories.LODGGING.code) && "Y".equals(poi.getOaVideoLinkInd())) {
                        // Shown when the video indicator is "Y". The click reads the link from the
                        // bound item's own POI, not from the unwrapped `poi`, then notifies the
                        // callback. Any exception in either step is printed and the click has no
                        // further effect.
                        youTubeLaunchIcon.setVisibility(View.VISIBLE);
                        youTubeLaunchIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    String url = markerPoiItem.getPoi().getOaVideoLink();
                                    YouTubeUtilsV2.showVideo(context, url);
                                    poiCardFragmentCallback.triggerShowYouTubeVideo(markerPoiItem.getPoi());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (poi.getCategories().contains(AAAMapsCategories.AAR.code)) {
                    // Auto repair reuses the hotel bar with appointment text and icon, and its
                    // click opens a web page instead of calling the listener.
                    hotelParentBar.setVisibility(View.VISIBLE);
                    // The AAR branch reuses the hotel bar with the appointment text and icon.
                    // The lodging branch restores the layout's text and icon.
                    txtBookHotel.setText(R.string.make_appointment);
                    imgBookIcon.setImageResource(R.drawable.appointment_icon_white);

                    Drawable backgroundColor = new ColorDrawable(ContextCompat.getColor(context, R.color.hotel_book_green));
                    int rippleColor = ContextCompat.getColor(context, R.color.light_gray);
                    ViewUtilsV2.setRippleRelativeLayout(hotelParentBar, rippleColor, backgroundColor);
                    hotelParentBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The page address is built from the displayed POI's id plus an
                            // appointment-only query flag.
                            String url = "https://www.autoclub.example/autorepair/shop/id-" + poi.getId() + "?appointmentonly=Y";
                            ViewUtilsV2.triggerChromeTabLaunch(context, url, null);
                        }
                    });
                } else if (poi.getCategories().contains(AAAMapsCategories.CAMPGROUNDS.code) &&
                        "Y".equals(poi.getOaInd())) {
                    // Only reached when no earlier category matched, so a campground that is also
                    // lodging never shows this badge.
                    inspectedAndApproved.setVisibility(View.VISIBLE);
                }
            }

            // TO FROM DATE
            setToFromEventDate(poi, itemView);

            // Diamond(AAA official rating) + Gem(AAA official rating watch out!!)
            setupDiamondsRatingsView(markerPoiItem);

            // ROW 3
            setupCuisine(markerPoiItem);
            // Fuel price and charger levels use the bound item's own POI, not the unwrapped one,
            // so a saved place is judged by its outer object's fields.
            setupFuelPrice(appContext, context, markerPoiItem);
            setupEVCSLevel(appContext, context, markerPoiItem);

            // Hidden first, then shown only for an exact "Y".
            sponsoredListingParent.setVisibility(View.GONE);
            if ("Y".equals(poi.getSponsoredListing())) {
                sponsoredListingParent.setVisibility(View.VISIBLE);
            }

            openTableParent.setVisibility(View.GONE);
            // On click, the callback opens the reservation page for the unwrapped POI. A null
            // callback makes the click do nothing.
            if ("Y".equals(poi.getOpenTableInd())) {
                openTableParent.setVisibility(View.VISIBLE);
                Drawable backgroundColor = new ColorDrawable(ContextCompat.getColor(context, R.color.hotel_book_green));
                int rippleColor = ContextCompat.getColor(context, R.color.light_gray);
                ViewUtilsV2.setRippleRelativeLayout(openTableParent, rippleColor, backgroundColor);
                openTableParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (poiCardFragmentCallback != null) {
                            poiCardFragmentCallback.triggerChromeTabLaunch(poi);
                        }
                    }
                });
            }
        } else if (viewOnActionListener != null && location != null) {
            // ROW 1 and 2
            setupDistanceFromLocation(markerPoiItem, location, distanceUnits, lastLatLng);
            // Address path: the single-line address becomes the title, and the subtitle, top-tier
            // badge and sponsored label are hidden.
            if (!Strings.isEmpty(location.getSingleLineAddress())) {
                txtTitle.setText(location.getSingleLineAddress());
                txtTitle.setVisibility(View.VISIBLE);
            } else {
                txtTitle.setText(null);
                txtTitle.setVisibility(View.GONE);
            }
            // The subtitle is cleared too, because a recycled holder may still hold a street
            // address.
            txtSubTitle.setText(null);
            txtSubTitle.setVisibility(View.GONE);
            txtTopTier.setVisibility(View.GONE);

            sponsoredListingParent.setVisibility(View.GONE);

            // to intercept all kinds of gesture
            parentCardLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The View's onTouch gives the MotionEvent to the Gesture Detector
                    gestureDetector.onTouchEvent(motionEvent);
                    // Returning true ensures that the View gets che motionEvent in the case of Ontap etc.
                    return true;
                }
            });
        }

        // With the bar off, the drag indicator is hidden too. With it on, the indicator's
        // visibility is left as it was.
        if (!showBtnBottomBar) {
            dragBarIndicator.setVisibility(View.GONE);
            btnBar.setVisibility(View.GONE);
        } else {
            btnBar.setVisibility(View.VISIBLE);

            // The item is stored as the button tag and read back on click, so the click routes
            // whatever the tag holds at that moment.
            if (markerPoiItem != null) {
                // POI cards never show the clear button. Only address cards can, subject to
                // `alwaysHideClearButton`.
                btnClear.setVisibility(View.GONE);
                btnDirections.setTag(markerPoiItem);
                btnDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MarkerPoiItem markerPoiItem = (MarkerPoiItem) view.getTag();
                        viewOnActionListener.onAction(ViewActionKey.ROUTE_IT, markerPoiItem, strTag1, strTag2);
                    }
                });
            } else if (location != null) {
                // Same tag-and-read pattern as above, with the location as payload.
                btnDirections.setTag(location);
                btnDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeocodedLocation geocodedLocation = (GeocodedLocation) view.getTag();
                        viewOnActionListener.onAction(ViewActionKey.ROUTE_IT, geocodedLocation, strTag1, strTag2);
                    }
                });
                if( alwaysHideClearButton ) {
                    btnClear.setVisibility(View.GONE);
                }
                else {
                    btnClear.setVisibility(View.VISIBLE);
                    btnClear.setTag(location);
                    btnClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GeocodedLocation geocodedLocation = (GeocodedLocation) view.getTag();
                            viewOnActionListener.onAction(ViewActionKey.CLEAR_IT, geocodedLocation, strTag1, strTag2);
                        }
                    });
                }
            }

            // Save is hidden when member features are off or the POI is a car rental. Otherwise it
            // is shown, including on address cards, where the item is null and the label reads
            // "save".
            if (!AppPreferencesV2.memberFeaturesOn) {
                btnSave.setVisibility(View.GONE);
            } else if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getCategories() != null && markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
                // Car rental POIs cannot be saved from the card.
                btnSave.setVisibility(View.GONE);
            } else {
                btnSave.setVisibility(View.VISIBLE);
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (poiCardFragmentCallback != null) {
                            poiCardFragmentCallback.triggerSaveToMyPlaces();
                        }
                    }
                });

                // A saved place is treated as already saved, so the button offers "unsave" with
                // the filled icon. Anything else gets "save" with the empty icon.
                if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi() instanceof MyPlace) {
                    btnSave.setText(R.string.unsave);
                    Drawable topIcon = ContextCompat.getDrawable(context, R.drawable.common_details_save_icon);
                    btnSave.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
                } else {
                    btnSave.setText(R.string.save);
                    Drawable topIcon = ContextCompat.getDrawable(context, R.drawable.common_details_save_empty_icon);
                    btnSave.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
                }
            }
        }

        // first priority
        CatCodeResId valueTupleCompat = getBackgroundResIdByCategory(markerPoiItem, intendedCatCode);

        // `getBackgroundResIdByCategory` chose both the drawable and the category code just above.
        // Here the dollar badge appears when the POI has at least one discount and its selected
        // category is not savings. For example, one discount on a dining POI shows the badge,
        // while one discount on a savings-only POI does not.
        if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getDiscounts() != null) {
            boolean showDollarIcon = markerPoiItem.getPoi().getDiscounts().size() > 0;
            boolean isAAASavings = AAAMapsCategories.AAA_SAVINGS.code.equals(valueTupleCompat.getSelectedCatCode());
            if( showDollarIcon && !isAAASavings) {
                rightSavingsIcon.setVisibility(View.VISIBLE);
                rightSavingsIcon.setImageResource(R.drawable.dollar_badge_v2);
            } else {
                // `INVISIBLE` rather than `GONE` keeps the badge's space in the layout, so
                // neighbouring views do not shift between cards.
                rightSavingsIcon.setVisibility(View.INVISIBLE);
                rightSavingsIcon.setImageBitmap(null);
            }
        } else {
            rightSavingsIcon.setVisibility(View.INVISIBLE);
            rightSavingsIcon.setImageBitmap(null);
        }

        // Second PrioritY
        ViewUtilsV2.setRippleImage(context, poiCardBackground, valueTupleCompat.getBackgroundResId());
        // The gradient overlay stays hidden until a remote bitmap is actually displayed, so it is
        // never drawn over the plain category drawable.
        transParentGradientOverlay.setVisibility(View.GONE);
        // Third priority // written on poi image url call back
        displayImageForCategory(context, poiCardBackground, markerPoiItem, valueTupleCompat);

        // Applied last so it covers any text the bind replaced.
        if (defaultTypeface != null) {
            setDefaultFont(defaultTypeface);
        }
    }

    /**
     * Does nothing for a null item or POI. A saved place without a wrapped POI goes to a network
     * lookup, and every other case picks a photo from the POI's own images.
     */
    private void displayImageForCategory(final Context context, final ImageView imageView, final MarkerPoiItem markerPoiItem, @NonNull final CatCodeResId catCodeResId) {
        Poi poi;
        if( markerPoiItem != null && markerPoiItem.getPoi() != null ) {
            if (markerPoiItem.getPoi() instanceof MyPlace) {
                MyPlace myPlace = (MyPlace) markerPoiItem.getPoi();
                if (myPlace.getPoi() == null) {
                    // Returns right away, so the photo, if any, arrives later through
                    // `onPostExecute` on the main thread.
                    getMissingPoi(context, imageView, catCodeResId, markerPoiItem.getPoi());
                    return;
                } else {
                    poi = myPlace.getPoi();
                }
            } else {
                poi = markerPoiItem.getPoi();
            }
            // False means the photo must match the selected category, unless `strTag2` forces
            // first-image mode.
            showImage(context, imageView, poi, catCodeResId, false);
        }
    }

    /**
     * One task per call. Nothing here cancels it when the holder is rebound; staleness is handled
     * in `onPostExecute`.
     */
    private void getMissingPoi(final Context context, final ImageView imageView, final CatCodeResId catCodeResId, Poi poi) {
        GetMultiPois getMultiPois = new GetMultiPois(context, imageView, catCodeResId);
        getMultiPois.execute(poi);
    }

    /**
     * Non-static inner class, so it reads the holder's `boundMarkerPoiItem` and `strTag2` and
     * calls `showImage` on the holder. Its result type is the fetched POI, or null on any failure.
     */
    private class GetMultiPois extends AsyncTask<Poi, String, Poi> {
        Context context;
        ImageView imageView;
        CatCodeResId catCodeResId;
        String club;
        /**
         * The field initializer runs when the task is constructed on the calling thread, capturing
         * the item bound at request time.
         */
        MarkerPoiItem boundItem = boundMarkerPoiItem;

        public GetMultiPois (Context context, ImageView imageView, CatCodeResId catCodeResId) {
            this.context = context;
            this.imageView = imageView;
            this.catCodeResId = catCodeResId;
            // The club code is read on the calling thread, before the background work starts.
            this.club = Club.getInstance(this.context).getClubcode();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. It builds an id list from the single input POI's type and id
         * joined by a pipe, so type "T" and id "42" give "T|42". Any other array length returns
         * null without a request.
         */
        @Override
        protected Poi doInBackground(Poi... poiArray) {
            Poi poi = null;

            try {
                if (poiArray != null && poiArray.length == 1) {
                    String idList = poiArray[0].getType() + "|" + poiArray[0].getId();
                    Uri.Builder builderUri = new Uri.Builder();
                    builderUri.scheme("https")
                            .authority("tdr.autoclub.example")
                            .appendPath("tdrl")
                            .appendPath("ttp")
                            .appendQueryParameter("UserName", "API_USER_NAME")
                            .appendQueryParameter("club", club)
                            .appendQueryParameter("imagetypelist", "v")
                            .appendQueryParameter("uniquepoilist", "Y")
                            .appendQueryParameter("idlist", idList);

                    // A synchronous call is fine here because `doInBackground` is already off the
                    // main thread.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(builderUri.toString())
                            .build();
                    try {
                        Response response = client.newCall(request).execute();
                        if (response != null && response.body() != null && response.body().toString() != null) {
                            // An OkHttp response body can be read only once, and `string()` here
                            // is that one read. Gson maps the JSON onto `PoiFetchV2`.
                            PoiFetchV2 poiFetch = new Gson().fromJson(response.body().string(), PoiFetchV2.class);
                            if (poiFetch != null) {
                                // The loop leaves `poi` as the last entry, and an empty list
                                // leaves it null. A null list throws inside the try, the outer
                                // catch prints it, and the task returns null.
                                for (Poi temPoi : poiFetch.getPois()) {
                                    poi = temPoi;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch( Exception e) {
                e.printStackTrace();
            }
            return poi;
        }

        /**
         * Runs on the main thread, so it may touch the view directly.
         */
        @Override
        protected void onPostExecute(Poi result) {
            super.onPostExecute(result);
            try {
                // Identity comparison: if the holder was rebound to another item while the request
                // ran, the result is discarded so the old photo cannot land on the new card. True
                // selects first-image mode, since the fetched POI's image categories are not
                // matched.
                if (result != null && boundItem == boundMarkerPoiItem) {
                    showImage(context, imageView, result, catCodeResId, true);
                }
            } catch( Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses at most one image URL and hands it to the image loader. With no images, a null
     * selected category or no match, nothing is loaded and the category background set earlier
     * stays. `poi` must be non-null.
     */
    private void showImage(final Context context, final ImageView imageView, final Poi poi, @NonNull final CatCodeResId catCodeResId, boolean lookUpMissingPoi) {
        String poiImageUrl = null;
        if (poi.getImages() != null && poi.getImages().size() > 0) {
            List<Image> images = poi.getImages();
            if (catCodeResId.getSelectedCatCode() != null) {
                // Cards whose selected category is CAT011 never load a photo.
                if ("CAT011".equals(catCodeResId.getSelectedCatCode())) {
                    return;
                }

                // First-image mode takes the first image with a non-null preferred URL, whatever
                // its category. It is used for fetched saved places and for cards shown in the map
                // child fragment.
                if( lookUpMissingPoi || AAAMapsFragmentChildV2.class.getSimpleName().equals(strTag2)) {
                    // get the first image available
                    for (Image image : images) {
                        poiImageUrl = image.getPreferredVariationlUrl();
                        if (poiImageUrl != null) {
                            // A fixed query suffix is appended to every chosen URL, in both modes.
                            poiImageUrl += "?ratio=267:100&rwidth=1125";
                            break;
                        }
                    }
                } else {
                    // Otherwise an image counts only when its category equals the selected code.
                    // The first such image with a non-null URL wins.
                    for (Image image : images) {
                        if (catCodeResId.getSelectedCatCode().equals(image.getCategory())) {
                            poiImageUrl = image.getPreferredVariationlUrl();
                            if (poiImageUrl != null) {
                                poiImageUrl += "?ratio=267:100&rwidth=1125";
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (poiImageUrl != null) {
            // The category drawable is the placeholder while loading and the image for an empty
            // URI or a failed load. Memory and disk caching are both on, so a recycled card for
            // the same POI can load without a new download.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(catCodeResId.getBackgroundResId())
                    .showImageForEmptyUri(catCodeResId.getBackgroundResId())
                    .showImageOnFail(catCodeResId.getBackgroundResId())
                    .displayer(new BitmapDisplayer() {
                        @Override
                        public void display(final Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            // Posting to the main looper makes the view work below run on the UI
                            // thread whatever thread calls the displayer. The bitmap goes to the
                            // captured `imageView`, and the overlay appears together with it.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageView != null && transParentGradientOverlay != null) {
                                        ViewUtilsV2.setRippleImage(context, imageView, bitmap);
                                        transParentGradientOverlay.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }).cacheOnDisk(true).build();
            // The loader is a process-wide singleton, so its configuration must be set up before
            // any bind reaches this line.
            ImageLoader.getInstance().displayImage(poiImageUrl, imageView, options);
        }
    }

    /**
     * Hides the date block first, then shows it only for event POIs with both dates present and
     * parseable. The POI's category list must be non-null here because it is read without a check.
     */
    private void setToFromEventDate(Poi poi, View view) {
        toFromDateParent.setVisibility(View.GONE);
        if (poi != null && poi.getCategories().contains(AAAMapsCategories.EVENTS.code)) {
            String fromDate = poi.getFromDate();
            String toDate = poi.getToDate();
            if( fromDate != null && toDate != null ) {
                String[] formatter = new DateFormatSymbols().getShortMonths();
                try {
                    // Dates must be in MM/dd/yyyy form with US month digits. A value that fails to
                    // parse leaves the date block hidden.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
                    // `Calendar.getInstance` and `SimpleDateFormat` both use the default time
                    // zone, so the month and day read back match the parsed text. For example,
                    // month field 12 and day 05 give `Calendar.MONTH` 11 and day "5".
                    Calendar cal = Calendar.getInstance();

                    // Either parse can throw. The catch below skips `bindToFromEventDates`, so a
                    // bad `toDate` hides the whole block even when `fromDate` parsed.
                    cal.setTime(sdf.parse(fromDate));
                    String month = getMonthName(cal.get(Calendar.MONTH));
                    String day = Strings.toString(cal.get(Calendar.DAY_OF_MONTH));

                    cal.setTime(sdf.parse(toDate));
                    String month2 = getMonthName(cal.get(Calendar.MONTH));
                    String day2 = Strings.toString(cal.get(Calendar.DAY_OF_MONTH));

                    bindToFromEventDates(month, day, month2, day2);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects a `Calendar.MONTH` value from 0 to 11 and returns the short month name for the
     * default locale. For example, 0 returns that locale's name for January.
     */
    private String getMonthName(int someMonthNumber) {
        String[] formatter = new DateFormatSymbols().getShortMonths();
        return formatter[someMonthNumber];
    }

    /**
     * A one-day event (same month name and day string) shows only the second position. The first
     * position and the "to" label become `INVISIBLE` rather than `GONE`, so the single date keeps
     * its usual place. Only month names and day strings are compared, so the year plays no part.
     */
    private void bindToFromEventDates(String from, String fromDay, String to, String toDay) {
        toFromDateParent.setVisibility(View.VISIBLE);

        if (from.equals(to) && fromDay.equals(toDay)) {
            firstPositionMonth.setVisibility(View.INVISIBLE);
            firstPositionDayOfMonth.setVisibility(View.INVISIBLE);
            toFromEventTo.setVisibility(View.INVISIBLE);

            secondPositionMonth.setText(from);
            secondPositionDayOfMonth.setText(fromDay);
        } else {
            firstPositionMonth.setVisibility(View.VISIBLE);
            firstPositionDayOfMonth.setVisibility(View.VISIBLE);
            toFromEventTo.setVisibility(View.VISIBLE);
            firstPositionMonth.setText(from);
            firstPositionDayOfMonth.setText(fromDay);

            secondPositionMonth.setText(to);
            secondPositionDayOfMonth.setText(toDay);
        }
    }

    /**
     * Uses the POI item when present, otherwise the geocoded location, and formats with width 4
     * and one decimal. For example, 3.14159 miles gives " 3.1 Mi", lowercased to " 3.1 mi", while
     * 12 kilometres gives "12.0 Km" with the case kept. Units other than miles or kilometres leave
     * the text null, which clears the view.
     */
    private void setupDistanceFromLocation(
            MarkerPoiItem markerPoiItem, GeocodedLocation geocodedLocation, DistanceUnits distanceUnits, LatLng lastLatLng) {

        String mi = null;
        if (markerPoiItem != null) {
            if( DistanceUnits.MILES.equals(distanceUnits) ) {
                float distanceInMiles = markerPoiItem.getPOIDistanceFromLocation(lastLatLng, DistanceUnits.MILES);
                mi = String.format("%4.1f Mi", distanceInMiles);
                mi = mi.toLowerCase();
            } else if( DistanceUnits.KILOMETERS.equals(distanceUnits) ) {
                float distanceInKm = markerPoiItem.getPOIDistanceFromLocation(lastLatLng, DistanceUnits.KILOMETERS);
                mi = String.format("%4.1f Km", distanceInKm);
            }
        } else if (geocodedLocation != null) {
            if( DistanceUnits.MILES.equals(distanceUnits) ) {
                float distanceInMiles = geocodedLocation.getPOIDistanceFromLocation(lastLatLng, DistanceUnits.MILES);
                mi = String.format("%4.1f Mi", distanceInMiles);
                mi = mi.toLowerCase();
            } else if( DistanceUnits.KILOMETERS.equals(distanceUnits) ) {
                float distanceInKm = geocodedLocation.getPOIDistanceFromLocation(lastLatLng, DistanceUnits.KILOMETERS);
                mi = String.format("%4.1f Km", distanceInKm);
            }
        }

        // avoid showing -1 as distance
        if( mi != null && !mi.trim().startsWith("-1.0")) {
            // Trimming first lets a value such as " -1.0 mi" also match the prefix, so that value
            // clears the view instead of showing.
            txtDistance.setText(mi);
        } else {
            txtDistance.setText(null);
        }
    }

    /**
     * The cuisine text is shown only for POIs in the dining category with a non-empty cuisine.
     * Every other case leaves it cleared and hidden.
     */
    private void setupCuisine(MarkerPoiItem markerPoiItem) {
        txtCuisine.setText(null);
        txtCuisine.setVisibility(View.GONE);
        if (markerPoiItem != null && markerPoiItem.getPoi() != null && !Strings.isEmpty(markerPoiItem.getPoi().getCuisine())) {
            if( markerPoiItem.getPoi().getCategories() != null &&
                    markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.DINNING.code)) {
                txtCuisine.setText(markerPoiItem.getPoi().getCuisine());
                txtCuisine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both views are hidden first. Everything below needs a non-empty category list and a type
     * other than "EVCS". Price text is built only for fuel POIs that carry a price list.
     */
    private void setupFuelPrice(AAAMapsApplicationContext appContext, Context context, MarkerPoiItem markerPoiItem) {
        txtPrice.setVisibility(View.GONE);
        txtTopTier.setVisibility(View.GONE);
        if (markerPoiItem != null && markerPoiItem.getPoi() != null) {
            if (markerPoiItem.getPoi().getCategories() != null && markerPoiItem.getPoi().getCategories().size() > 0) {
                Poi currentPoi = markerPoiItem.getPoi();
                if (!"EVCS".equals(currentPoi.getType())) {
                    if (currentPoi.getCategories().contains(AAAMapsCategories.FUEL.code)) {
                        String unavailablePrice = context.getResources().getString(R.string.price_unavailable);
                        if (currentPoi.getPrices() != null && currentPoi.getPrices().size() > 0) {
                            CharSequence price = getGasPrices(context, markerPoiItem, appContext.getSortSettingsStateRepo().getPreferredGasGrade());
                            if( unavailablePrice.equals(price)) {
                                txtPrice.setVisibility(View.GONE);
                                txtPrice.setText(null);
                            }
                            else {
                                txtPrice.setVisibility(View.VISIBLE);
                                txtPrice.setText(price);
                            }
                        }
                    }

                    // Independent of the fuel check, so any non-charger POI with a "Y" top-tier
                    // flag shows the badge.
                    if ("Y".equals(currentPoi.getTopTierInd())) {
                        txtTopTier.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Charger POIs (type "EVCS") show up to three counts. Each count is shown only when non-empty
     * and not "0", as its label, a space and the count. For example, a level 2 value of "4" gives
     * the level 2 label followed by " 4".
     */
    private void setupEVCSLevel(AAAMapsApplicationContext appContext, Context context, MarkerPoiItem markerPoiItem) {
        txtLevel1.setVisibility(View.GONE);
        txtLevel2.setVisibility(View.GONE);
        txtEvdcFast.setVisibility(View.GONE);
        if (markerPoiItem != null && markerPoiItem.getPoi() != null) {
            if (markerPoiItem.getPoi().getCategories() != null && markerPoiItem.getPoi().getCategories().size() > 0) {
                Poi currentPoi = markerPoiItem.getPoi();
                if ("EVCS".equals(currentPoi.getType())) {
                    if (!TextUtils.isEmpty(currentPoi.getLevel1()) && !"0".equals(currentPoi.getLevel1())) {
                        String label = context.getString(R.string.level_1);
                        txtLevel1.setVisibility(View.VISIBLE);
                        txtLevel1.setText(label + " " + currentPoi.getLevel1());
                    }

                    if (!TextUtils.isEmpty(currentPoi.getLevel2()) && !"0".equals(currentPoi.getLevel2())) {
                        String label = context.getString(R.string.level_2);
                        txtLevel2.setVisibility(View.VISIBLE);
                        txtLevel2.setText(label + " " + currentPoi.getLevel2());
                    }

                    if (!TextUtils.isEmpty(currentPoi.getEvdcFast()) && !"0".equals(currentPoi.getEvdcFast())) {
                        String label = context.getString(R.string.evdc_fast);
                        txtEvdcFast.setVisibility(View.VISIBLE);
                        txtEvdcFast.setText(label + " " + currentPoi.getEvdcFast());
                    }
                }
            }
        }
    }


    /**
     * Pairs the chosen background drawable with the category code it came from. The code is null
     * when no known category matched, and that null disables photo matching and the savings-badge
     * exclusion.
     */
    private class CatCodeResId {
        private int backgroundResId;
        private String selectedCatCode;

        public CatCodeResId(int backgroundResId, String catCode) {
            setBackgroundResId(backgroundResId);
            setSelectedCatCode(catCode);
        }

        public int getBackgroundResId() {
            return backgroundResId;
        }

        public void setBackgroundResId(int backgroundResId) {
            this.backgroundResId = backgroundResId;
        }

        public String getSelectedCatCode() {
            return selectedCatCode;
        }

        public void setSelectedCatCode(String selectedCatCode) {
            this.selectedCatCode = selectedCatCode;
        }
    }

    /**
     * A saved place is judged only by its active category, and other POIs by their whole list,
     * tested in fixed order. For example, a list with both dining and lodging yields the hotel
     * drawable and the lodging code. The POI must have a non-empty category list, even for a saved
     * place, or the generic drawable and a null code are returned.
     */
    private CatCodeResId getBackgroundResIdByCategory(MarkerPoiItem markerPoiItem, String intendedCode) {
        int backGroundId = R.drawable.generic_list_view_bg;
        boolean isEvcs = false;
        boolean isCAA = false;
        String selectedCatCode = null;

        if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getCategories() != null && markerPoiItem.getPoi().getCategories().size() > 0) {
            Poi currentPoi = markerPoiItem.getPoi();
            List<String> strings = null;
            if (currentPoi instanceof MyPlace) {
                MyPlace myPlace = ((MyPlace) currentPoi);
                strings = new ArrayList<>();
                strings.add(myPlace.getActiveCat());
            } else {
                strings = currentPoi.getCategories();
            }

            // The order of these tests decides which category a multi-category POI shows and which
            // image category `showImage` looks for.
            if (strings.contains(AAAMapsCategories.LODGGING.code)) {
                backGroundId = R.drawable.hotel_list_view_bg;
                selectedCatCode = AAAMapsCategories.LODGGING.code;
            } else if (strings.contains(AAAMapsCategories.DINNING.code)) {
                backGroundId = R.drawable.rest_list_view_bg;
                selectedCatCode = AAAMapsCategories.DINNING.code;
            } else if (strings.contains(AAAMapsCategories.ATTRACTIONS.code)) {
                backGroundId = R.drawable.attr_list_view_bg;
                selectedCatCode = AAAMapsCategories.ATTRACTIONS.code;
            } else if (strings.contains(AAAMapsCategories.FUEL.code)) {
                // check if EVCS
                if ("EVCS".equals(currentPoi.getType())) {
                    backGroundId = R.drawable.evcs_list_view_bg;
                    isEvcs = true;
                } else {
                    backGroundId = R.drawable.fuel_list_view_bg;
                }
                selectedCatCode = AAAMapsCategories.FUEL.code;
            } else if (strings.contains(AAAMapsCategories.EVENTS.code)) {
                backGroundId = R.drawable.events_list_view_bg;
                selectedCatCode = AAAMapsCategories.EVENTS.code;
            } else if (strings.contains(AAAMapsCategories.CAMPGROUNDS.code)) {
                backGroundId = R.drawable.camping_list_view_bg;
                selectedCatCode = AAAMapsCategories.CAMPGROUNDS.code;
            } else if (strings.contains(AAAMapsCategories.AAA_SAVINGS.code)) {
                backGroundId = R.drawable.savings_list_view_bg;
                selectedCatCode = AAAMapsCategories.AAA_SAVINGS.code;
            } else if (strings.contains(AAAMapsCategories.AAR.code)) {
                backGroundId = R.drawable.autorepair_list_view_bg;
                selectedCatCode = AAAMapsCategories.AAR.code;
            } else if (strings.contains(AAAMapsCategories.HERTZ_CAR.code)) {
                backGroundId = R.drawable.hertz_list_view_bg;
                selectedCatCode = AAAMapsCategories.HERTZ_CAR.code;
            } else if (strings.contains(AAAMapsCategories.AAA_OFFICES.code)) {
                // check if CAA
                if ("CAA".equals(currentPoi.getAssoc())) {
                    backGroundId = R.drawable.caa_list_view_bg;
                    isCAA = true;
                } else {
                    backGroundId = R.drawable.aaa_list_view_bg;
                }
                selectedCatCode = AAAMapsCategories.AAA_OFFICES.code;
            } else if (strings.contains(AAAMapsCategories.REST_AREA.code)) {
                backGroundId = R.drawable.rest_area_list_view_bg;
                selectedCatCode = AAAMapsCategories.REST_AREA.code;
            }
        }

        // The override changes only the drawable. For example, with intended code fuel and a
        // lodging POI, the fuel drawable is shown but the selected code stays lodging. The charger
        // and office-variant flags are false unless the POI itself matched those categories, so
        // such overrides use the plain variants.
        if (!TextUtils.isEmpty(intendedCode) && !intendedCode.equals(selectedCatCode)) {
            backGroundId = getBackgroundResIdByIntendedCategory(intendedCode, isEvcs, isCAA);
        }

        return new CatCodeResId(backGroundId, selectedCatCode);
    }

    /**
     * Same mapping as the category chain above, keyed by a single code. An unknown or null code
     * gives the generic drawable.
     */
    private int getBackgroundResIdByIntendedCategory(String intendedCategory, boolean isEvcs, boolean isCAA) {
        int backGroundId = R.drawable.generic_list_view_bg;
        if (AAAMapsCategories.LODGGING.code.equals(intendedCategory)) {
            backGroundId = R.drawable.hotel_list_view_bg;
        } else if (AAAMapsCategories.DINNING.code.equals(intendedCategory)) {
            backGroundId = R.drawable.rest_list_view_bg;
        } else if (AAAMapsCategories.ATTRACTIONS.code.equals(intendedCategory)) {
            backGroundId = R.drawable.attr_list_view_bg;
        } else if (AAAMapsCategories.FUEL.code.equals(intendedCategory)) {
            backGroundId = isEvcs ? R.drawable.evcs_list_view_bg : R.drawable.fuel_list_view_bg;
        } else if (AAAMapsCategories.EVENTS.code.equals(intendedCategory)) {
            backGroundId = R.drawable.events_list_view_bg;
        } else if (AAAMapsCategories.CAMPGROUNDS.code.equals(intendedCategory)) {
            backGroundId = R.drawable.camping_list_view_bg;
        } else if (AAAMapsCategories.AAA_SAVINGS.code.equals(intendedCategory)) {
            backGroundId = R.drawable.savings_list_view_bg;
        } else if (AAAMapsCategories.AAR.code.equals(intendedCategory)) {
            backGroundId = R.drawable.autorepair_list_view_bg;
        } else if (AAAMapsCategories.HERTZ_CAR.code.equals(intendedCategory)) {
            backGroundId = R.drawable.hertz_list_view_bg;
        } else if (AAAMapsCategories.AAA_OFFICES.code.equals(intendedCategory)) {
            backGroundId = isCAA ? R.drawable.caa_list_view_bg : R.drawable.aaa_list_view_bg;
        } else if (AAAMapsCategories.REST_AREA.code.equals(intendedCategory)) {
            backGroundId = R.drawable.rest_area_list_view_bg;

        }
        return backGroundId;
    }

    /**
     * Finds the price whose grade string equals the preferred grade's enum ordinal, so ordinal 2
     * matches grade "2". The first matching entry ends the search even when its price is empty,
     * and that case, like no match, yields the localized "unavailable" text.
     */
    private CharSequence getGasPrices(Context context, MarkerPoiItem markerPoiItem, PreferredGasGrade preferredGasGrade) {
        Poi currentPoi = markerPoiItem.getPoi();
        SpannableStringBuilder successMessage = new SpannableStringBuilder();

        int size = currentPoi.getPrices().size();
        Spanned price = null;

        // Canadian POIs use litre units and no currency prefix. Others use gallon units with the
        // currency symbol.
        String units = currentPoi.isCANADAPoi() ? context.getResources().getString(R.string.gas_units_in_lit) : context.getResources().getString(R.string.gas_units_in_gal);
        String card = currentPoi.isCANADAPoi()? "" : context.getResources().getString(R.string.currency_symbol);
        SpannableStringBuilder parsedAmtSuperCase = null;

        if (size > 0) {
            String preferredGas = String.valueOf(preferredGasGrade.ordinal());
            for (GasPrice fuelGrade : currentPoi.getPrices()) {
                if (fuelGrade.getGrade().equals(preferredGas)) {
                    String priceAmount = fuelGrade.getPrice();
                    if( Strings.notEmpty(priceAmount)) {
                        // The Canadian amount is multiplied by 100 and formatted with at most one
                        // decimal in the default locale, so "1.459" becomes "145.9". A non-numeric
                        // amount throws `NumberFormatException` out of this method.
                        if( currentPoi.isCANADAPoi() ) {
                            float amt = Float.parseFloat(priceAmount);
                            amt *= 100;
                            DecimalFormat df = new DecimalFormat("#.#");
                            parsedAmtSuperCase = new SpannableStringBuilder(df.format(amt));
                        }
                        else if( !currentPoi.isCANADAPoi() ) {
                            // Other amounts lose their last character, which is re-added as a
                            // small superscript. For example, "3.459" shows as "3.45" with a
                            // raised "9". The amount must be at least one character long, which
                            // the `notEmpty` check above ensures.
                            char lastChar = priceAmount.charAt(priceAmount.length() - 1);
                            price = Html.fromHtml("<sup><small>" + lastChar + "</small></sup>");
                            String actualAmount = priceAmount.substring(0, priceAmount.length() - 1);
                            parsedAmtSuperCase = new SpannableStringBuilder(actualAmount).append(price);
                        } else {
                            parsedAmtSuperCase = new SpannableStringBuilder(priceAmount);
                        }
                    }
                    break;
                }
            }
        }

        // The result is the prefix, the amount and the units, for example the currency symbol,
        // "3.45", the superscript "9" and the gallon units.
        if (parsedAmtSuperCase != null) {
            successMessage.append(card).append(parsedAmtSuperCase).append(units);
        } else {
            String unavailablePrice = context.getResources().getString(R.string.price_unavailable);
            successMessage.append(unavailablePrice);
        }
        return successMessage;
    }

    private String getPreferredGasGradeString(Context context, PreferredGasGrade preferredGasGrade) {
        String preferredGasString = "";
        switch (preferredGasGrade) {
            case REGULAR:
                preferredGasString = context.getResources().getString(R.string.regular);
                break;
            case MID_GRADE:
                preferredGasString = context.getResources().getString(R.string.mid_grade);
                break;
            case PREMIUM:
                preferredGasString = context.getResources().getString(R.string.premium);
                break;
            case BIO_DIESEL:
                preferredGasString = context.getResources().getString(R.string.bio_diesel);
                break;
            case DIESEL:
                preferredGasString = context.getResources().getString(R.string.diesel);
                break;
            case E85:
                preferredGasString = context.getResources().getString(R.string.e_85);
                break;
        }
        return preferredGasString;
    }

    /**
     * Gem takes precedence: when the gem flag is "Y", the gem is shown and the diamond stays
     * hidden. Campgrounds show neither. Otherwise an integer rating from 1 to 5 picks the diamond
     * drawable with that many diamonds, so "3" shows the three-diamond image. The POI's category
     * list must be non-null.
     */
    private void setupDiamondsRatingsView(MarkerPoiItem markerPoiItem) {
        if (markerPoiItem == null && markerPoiItem.getPoi() == null) {
            return;
        }
        // Both badges are hidden before the checks, so a recycled card drops the previous item's
        // rating.
        gemRating.setVisibility(View.GONE);
        imgDiamondRating.setVisibility(View.GONE);
        Poi poi = markerPoiItem.getPoi();
        if (poi.getCategories().contains(AAAMapsCategories.CAMPGROUNDS.code)) {
            // NO diamond or gem for Campground!
        } else {
            if (!Strings.isEmpty(poi.getGemInd()) && "Y".equals(poi.getGemInd())) {
                gemRating.setVisibility(View.VISIBLE);
                gemRating.setImageResource(R.drawable.gem_white);
            } else if (poi.getRating() != null) {
                String rating = poi.getRating();
                String oaInd = poi.getOaInd();

                if (!Strings.isEmpty(rating) && GlobalUtilities.isStringInteger(rating)) {
                    int diamondCount = Integer.parseInt(rating);

                    // Zero or a negative rating keeps the diamond hidden.
                    if (diamondCount > 0) {
                        imgDiamondRating.setVisibility(View.VISIBLE);
                    }

                    boolean isApprovedByAAA = "Y".equals(oaInd);

                    if (diamondCount == 5) {
                        if(isApprovedByAAA ) {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_5_v2);
                        }
                        else {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_5_v2);
                        }
                    } else if (diamondCount == 4) {
                        if(isApprovedByAAA ) {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_4_v2);
                        }
                        else {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_4_v2);
                        }
                    } else if (diamondCount == 3) {
                        if(isApprovedByAAA ) {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_3_v2);
                        }
                        else {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_3_v2);
                        }
                    } else if (diamondCount == 2) {
                        if(isApprovedByAAA ) {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_2_v2);
                        }
                        else {
                            imgDiamondRating.setImageResource(R.drawable.diamonds_2_v2);
                        }
                    } else if (diamondCount == 1) {
                        if(isApprovedByAAA ) {
                            imgDiamondRating.setImageResource(R.drawable.diamond_1_v2);
                        }
                        else {
                            imgDiamondRating.setImageResource(R.drawable.diamond_1_v2);
                        }
                    }
                } else {
                    // A rating that is not an integer string hides the diamond and also drops its
                    // bitmap.
                    imgDiamondRating.setVisibility(View.GONE);
                    imgDiamondRating.setImageBitmap(null);
                }
            } else {
                imgDiamondRating.setVisibility(View.GONE);
                imgDiamondRating.setImageBitmap(null);
            }
        }
    }
}
