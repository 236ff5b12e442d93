/*
 * Lets the user pick check-in and check-out dates and guest counts for one hotel, shows that
 * hotel's card above the form, and opens the provider's reservation page in a browser tab. Booking
 * parameters and the hotel item come from the argument bundle written by newInstance, or from the
 * hosting activity when it implements HotelReservationCallbacks. onViewCreated sets the dates to
 * now and now plus one day. It wires each date button to a DatePickerFragment that reports back
 * through onDateRangeSelected. The done button turns the dates and spinner counts into a URL
 * through HotelsLauncherHelper. selectedCalendarDate must be created in onCreate before
 * onViewCreated uses it.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiCardFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.controlsv2.daterangepicker.DatePickerFragment;
import com.jalrazo.android.aaamapsv2.controlsv2.daterangepicker.DatePickerFragmentListener;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.aaamapsv2.viewv2.SinglePoiViewBuilderV2;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the selected hotel's card and lets the user pick
 * - a check in date, starting with the current date
 * - a check out date, starting with the current date + 1 day
 * - the number of adults and children
 * <p/>
 * The done button opens the booking provider's reservation page.
 */
public class HotelReservationFragmentV2_2 extends ToolBarDialogFragment2
        implements DatePickerFragmentListener, PoiCardFragmentCallbackV2, ViewOnActionListener {

    public static final String HOTEL_RESERVATION_FRAGMENT_TAG = "hotel_reservation_frag";
    /**
     * Argument bundle keys: newInstance writes them and onCreate reads them back, so both sides
     * must use the same constants.
     */
    public static final String ARG_HOTELTITLE = "hotelTitle";
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";
    public static final String ARG_BOOKING_DOMAIN = "bookingDomain";
    public static final String ARG_BOOKING_MOBILE_SRC = "bookingMobileSRC";
    public static final String ARG_BOOKING_PROVIDER = "bookingProvider";
    public static final String ARG_BOOKING_VENDOR_ID = "bookingVendorId";
    /**
     * Sent as the refclickid query parameter in the URLs of both providers.
     */
    private static final String REF_CLICK_ID = "andmd";
    private static final int BOOKING_ADULTS_MIN = 1;
    private static final int BOOKING_ADULTS_MAX = 4;
    private static final int BOOKING_CHILDREN_MIN = 0;
    private static final int BOOKING_CHILDREN_MAX = 4;
    private static final int BOOKING_NIGHTS_MIN = 1;
    private static final int BOOKING_NIGHTS_MAX = 30;

    Typeface typefaceLatoRegular;
    /**
     * Working calendar: onViewCreated sets it to now for check-in, then moves it forward one day
     * in place for check-out, so after setup it holds the check-out time.
     */
    private Calendar selectedCalendarDate;
    /**
     * Gives an English month abbreviation, the day without a leading zero and a four-digit year.
     * It stays null until onViewCreated runs, so onDateRangeSelected only works once the view
     * exists.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Null until onViewCreated sets them; the done handler subtracts one from the other, so both
     * must be set before it is tapped.
     */
    private Date checkInDate = null;
    private Date checkOutDate = null;

    /**
     * Non-null only when the hosting activity implements the interface; onActivityCreated checks
     * it to decide whether to set a fallback title.
     */
    private HotelReservationCallbacks hotelReservationCallbacks;

    private String bookingProvider;
    private String bookingMobileSRC;
    private String bookingVendorId;
    private String bookingDomain;
    private MarkerPoiItem markerPoiItem;
    private String hotelTitle;

    Button checkInDateSelector;
    TextView txtCheckIn1;
    Button checkOutDateSelector;
    TextView txtCheckOut1;
    TextView adultCount;
    TextView childCount;
    private TextView btnDone;

    private LinearLayout poiCardHeader;

    private Spinner adultCountSpinner;
    private Spinner childCountSpinner;

    /**
     * Called by the DatePickerFragment opened from either date button. It replaces both dates at
     * once and reformats both button labels, so check-in and check-out changes share one path.
     */
    @Override
    public void onDateRangeSelected(Date checkInDate, Date checkOutDate) {

        this.checkInDate = checkInDate;
        this.checkOutDate = checkOutDate;

        checkInDateSelector.setText(simpleDateFormat.format(this.checkInDate));
        checkOutDateSelector.setText(simpleDateFormat.format(this.checkOutDate));
    }

    /**
     * Only the range callback is acted on; single-date selections are dropped.
     */
    @Override
    public void onDatesSelected(List<Date> datesSelected) {

    }

    /**
     * These card callbacks have empty bodies, so any request routed to them from the embedded
     * hotel card has no effect on this screen.
     */
    @Override
    public void triggerSaveToMyPlaces() {

    }

    @Override
    public void triggerShowYouTubeVideo(Poi poi) {

    }

    @Override
    public void triggerChromeTabLaunch(Poi poi) {

    }

    @Override
    public void onAction(ViewActionKey viewActionKey, Object o, String s, String s1) {

    }

    /**
     * Lets a hosting activity supply booking data directly; onAttach copies the value of every
     * getter except getTitle2 into this fragment's fields.
     */
    public interface HotelReservationCallbacks {

        String getTitle2();

        String getHotelTitle();

        String getBookingProvider();

        String getBookingMobileSRC();

        String getBookingVendorId();

        String getBookingDomain();

        MarkerPoiItem getMarkerPoiItem();
    }

    /**
     * Stores every parameter in the argument bundle so the values survive recreation, and always
     * turns the bottom menu bar off. title and show_toolbar use literal keys rather than this
     * class's constants, and onCreate here does not read them.
     */
    public static HotelReservationFragmentV2_2 newInstance(String fragTag,
                                                           String title,
                                                           String hotelTitle,
                                                           MarkerPoiItem markerPoiItem,
                                                           boolean showToolbar,
                                                           String bookingProvider,
                                                           String bookingMobileSRC,
                                                           String bookingVendorId,
                                                           String bookingDomain) {
        HotelReservationFragmentV2_2 ret = new HotelReservationFragmentV2_2();
        ret.setFragTag(fragTag);
        ret.putArg("title", title);
        ret.putArg("show_toolbar", showToolbar);
        ret.putArg(ARG_HOTELTITLE, hotelTitle);
        ret.putArg(ARG_MARKERPOIITEM, markerPoiItem);
        ret.putArg(ARG_BOOKING_DOMAIN, bookingDomain);
        ret.putArg(ARG_BOOKING_MOBILE_SRC, bookingMobileSRC);
        ret.putArg(ARG_BOOKING_PROVIDER, bookingProvider);
        ret.putArg(ARG_BOOKING_VENDOR_ID, bookingVendorId);
        ret.putArg("show_bottom_menu_bar", false);

        return ret;
    }


    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so
     * configuration has to travel through the newInstance arguments.
     */
    public HotelReservationFragmentV2_2() {
        this.checkInDate = null;
        this.checkOutDate = null;
    }

    /**
     * Parcelable booking snapshot whose defaults are one night, two adults and no children,
     * starting at the moment of construction.
     */
    private static class Session implements Serializable, Parcelable {
        private static final int BOOKING_NIGHTS_DEFAULT = 1;
        private static final int BOOKING_ADULTS_DEFAULT = 2;
        private static final int BOOKING_CHILDREN_DEFAULT = 0;

        /**
         * Delegates to the Parcel constructor, which must read the fields in the exact order
         * writeToParcel writes them: check-in millis, calendar, nights, adults, children.
         */
        public static final Creator<Session> CREATOR = new Creator<Session>() {
            @Override
            public Session createFromParcel(Parcel in) {
                return new Session(in);
            }

            @Override
            public Session[] newArray(int size) {
                return new Session[size];
            }
        };

        private Date checkinDate;
        private Calendar selectedDateCalendar;
        private int nights;
        private int adults;
        private int children;

        public Session() {
            nights = BOOKING_NIGHTS_DEFAULT;
            adults = BOOKING_ADULTS_DEFAULT;
            children = BOOKING_CHILDREN_DEFAULT;
            this.checkinDate = new Date();
            selectedDateCalendar = Calendar.getInstance();
        }

        Session(Parcel parcel) {
            long checkinDataLong = parcel.readLong();

            // -1 is the marker that writeToParcel writes for a null check-in date.
            this.checkinDate = checkinDataLong == -1 ? null : new Date(checkinDataLong);
            // The calendar was written with writeSerializable, which is why the read value is cast
            // back to Calendar.
            this.selectedDateCalendar = (Calendar) parcel.readSerializable();
            nights = parcel.readInt();
            adults = parcel.readInt();
            children = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.checkinDate != null ? this.checkinDate.getTime() : -1);
            dest.writeSerializable(this.selectedDateCalendar);
            dest.writeInt(nights);
            dest.writeInt(adults);
            dest.writeInt(children);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieve arguments passed on creation of this fragment
        Bundle b = getArguments();
        // The bundle is read only when it has entries; an empty or missing bundle leaves the
        // values that onAttach set. The framework calls onAttach before onCreate, so a non-empty
        // bundle replaces the values copied from the activity.
        if (b != null && b.size() > 0) {
            this.bookingDomain = b.getString(ARG_BOOKING_DOMAIN);
            this.bookingMobileSRC = b.getString(ARG_BOOKING_MOBILE_SRC);
            this.bookingProvider = b.getString(ARG_BOOKING_PROVIDER);
            this.bookingVendorId = b.getString(ARG_BOOKING_VENDOR_ID);
            // Read back as a Serializable and cast, so the stored item must be a MarkerPoiItem.
            this.markerPoiItem = (MarkerPoiItem) b.getSerializable(ARG_MARKERPOIITEM);
            this.hotelTitle = b.getString(ARG_HOTELTITLE);
        }

        // Must exist before onViewCreated, which resets it to the current time and then moves it
        // forward.
        selectedCalendarDate = Calendar.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that implement the callbacks supply booking data directly; for any other
        // activity, the fields come only from the arguments read in onCreate.
        if (activity instanceof HotelReservationCallbacks) {
            hotelReservationCallbacks = (HotelReservationCallbacks) activity;
            this.bookingDomain = hotelReservationCallbacks.getBookingDomain();
            this.bookingMobileSRC = hotelReservationCallbacks.getBookingMobileSRC();
            this.bookingProvider = hotelReservationCallbacks.getBookingProvider();
            this.bookingVendorId = hotelReservationCallbacks.getBookingVendorId();
            this.markerPoiItem = hotelReservationCallbacks.getMarkerPoiItem();
            this.hotelTitle = hotelReservationCallbacks.getHotelTitle();
        }
    }

    @Override
    protected void actionButtonCallback(ToolBarDialogFragment2.ActionButtonEnum actionButtonEnum) {

    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hotel_reservation_v2_2;
    }

    @Override
    protected String getConcreteClassName() {
        return HotelReservationFragmentV2_2.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent) {
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        setNavigationIcon(R.drawable.x_icon_white);

        adultCountSpinner = (Spinner) view.findViewById(R.id.adultCountSpinner);
        childCountSpinner = (Spinner) view.findViewById(R.id.childCountSpinner);
        poiCardHeader = (LinearLayout) view.findViewById(R.id.poiCardHeader);

        // Locale.ENGLISH keeps the month abbreviations in English whatever the device language is.
        simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);

        {
            // Check-in starts at the current moment, time of day included. Check-out is derived
            // from this same calendar, so both dates keep the same clock time, which the nights
            // calculation relies on.
            selectedCalendarDate.setTime(new Date());
            this.checkInDate = selectedCalendarDate.getTime();
            txtCheckIn1 = (TextView) view.findViewById(R.id.txtCheckIn1);
            txtCheckIn1.setTypeface(typefaceLatoRegular);
            checkInDateSelector = (Button) view.findViewById(R.id.checkInDateSelector);
            checkInDateSelector.setTypeface(typefaceLatoRegular);
            checkInDateSelector.setText(simpleDateFormat.format(selectedCalendarDate.getTime()));
            checkInDateSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerFragment checkInDatePickerFragment = new DatePickerFragment();
                    checkInDatePickerFragment.setDatePickerFragmentListener(HotelReservationFragmentV2_2.this);
                    // Both pickers get the full current range, so either button lets the user
                    // change both dates.
                    checkInDatePickerFragment.setSelectedDateRange(HotelReservationFragmentV2_2.this.checkInDate, HotelReservationFragmentV2_2.this.checkOutDate);

                    checkInDatePickerFragment.show(getFragmentManager(), DatePickerFragment.class.getSimpleName());
                }
            });
        }
        {
            // Adding one calendar day keeps the clock time. A check-in at 14:05 gives a check-out
            // at 14:05 the next day, which is one night.
            selectedCalendarDate.add(Calendar.DATE, 1);
            this.checkOutDate = selectedCalendarDate.getTime();
            txtCheckOut1 = (TextView) view.findViewById(R.id.txtCheckOut1);
            txtCheckOut1.setTypeface(typefaceLatoRegular);
            checkOutDateSelector = (Button) view.findViewById(R.id.checkOutDateSelector);
            checkOutDateSelector.setTypeface(typefaceLatoRegular);
            checkOutDateSelector.setText(simpleDateFormat.format(selectedCalendarDate.getTime()));
            checkOutDateSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerFragment checkOutDatePickerFragment = new DatePickerFragment();
                    checkOutDatePickerFragment.setDatePickerFragmentListener(HotelReservationFragmentV2_2.this);
                    checkOutDatePickerFragment.setSelectedDateRange(HotelReservationFragmentV2_2.this.checkInDate, HotelReservationFragmentV2_2.this.checkOutDate);

                    checkOutDatePickerFragment.show(getFragmentManager(), DatePickerFragment.class.getSimpleName());
                }
            });
        }
        {
            adultCount = (TextView) view.findViewById(R.id.adultCount);
            adultCount.setTypeface(typefaceLatoRegular);

            childCount = (TextView) view.findViewById(R.id.childCount);
            childCount.setTypeface(typefaceLatoRegular);
            btnDone = (TextView) view.findViewById(R.id.btnDone);
            btnDone.setTypeface(typefaceLatoRegular);

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Two dates three days apart at the same clock time give a diff of 259,200,000
                    // ms, which divides to exactly 3 nights. If a 25-hour day falls between them,
                    // the diff is 262,800,000 ms, which gives 3.04 and rounds to 3.
                    long diff = checkOutDate.getTime() - checkInDate.getTime();
                    // rounded so a daylight saving change between the dates doesn't drop a night
                    int nights = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

                    // Spinner items must be numeric Strings: a non-String item fails the cast, and
                    // a non-numeric one throws NumberFormatException. These locals shadow the
                    // adultCount and childCount TextView fields.
                    int childCount = Integer.valueOf((String)childCountSpinner.getSelectedItem());
                    int adultCount = Integer.valueOf((String)adultCountSpinner.getSelectedItem());

                    // HotelsLauncherHelper returns null for providers other than PCL or TST, and
                    // that value is passed to the tab launcher as is.
                    String url = HotelsLauncherHelper.getReservationUrl(bookingProvider, bookingMobileSRC, bookingVendorId, bookingDomain, REF_CLICK_ID, checkInDate, nights, adultCount, childCount);
                    ViewUtilsV2.triggerChromeTabLaunch(getActivity(), url,null);
                }
            });
        }

        // Runs last, after poiCardHeader has been looked up above.
        injectHotelCard();
    }

    /**
     * Builds a card for markerPoiItem using the distance-unit setting and the last location stored
     * in the application's repositories, then appends the card to the header.
     */
    private void injectHotelCard() {
        DistanceUnits distanceUnits = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceUnits();
        LatLng latLng = ((LastMapStateRepoV2) getAAAaaMapsApplicationContext().getLastMapStateRepoV2()).getLastLocationLatLng();

        BusinessCard businessCard = new BusinessCard();
        businessCard.setMarkerPoiItem(markerPoiItem);

        SinglePoiViewBuilderV2 singlePoiViewBuilderV2 = new SinglePoiViewBuilderV2(getContext(), HotelReservationFragmentV2_2.class.getSimpleName(), HotelReservationFragmentV2_2.class.getSimpleName());
        // The clear button and the bottom bar are hidden. This fragment is passed to buildView
        // twice, so events from the card reach the empty callback methods above.
        singlePoiViewBuilderV2.setAlwaysHideClearButton(true);
        View poiView =
                singlePoiViewBuilderV2.businessCard(businessCard)
                        .setDistanceUnits(distanceUnits)
                        .setLocationLatLng(latLng)
                        .showBottomBar(false)
                        .buildView(getAAAaaMapsApplicationContext(), this, this);

        // addView appends, so each call adds another card; onViewCreated calls this once for each
        // view it creates.
        poiCardHeader.addView(poiView);
        poiCardHeader.invalidate();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the reservations string as the toolbar title only when no HotelReservationCallbacks
        // activity is attached.
        if (hotelReservationCallbacks == null) {
            setTitle(R.string.reservations);
        }
    }
}
