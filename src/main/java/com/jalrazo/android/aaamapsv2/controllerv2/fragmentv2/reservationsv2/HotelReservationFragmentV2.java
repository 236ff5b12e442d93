/*
 * A dialog fragment that collects a hotel check-in date, a number of nights, adults and children,
 * turns them into a reservation URL, and opens that URL in a Chrome custom tab. Booking parameters
 * (provider, mobile source, vendor id, domain), the hotel title and the map item come from two
 * places. onAttach reads them from the host activity when it implements HotelReservationCallbacks.
 * onCreate, which the fragment lifecycle runs after onAttach, then replaces them with the fragment
 * arguments if there are any. onViewCreated wires the date picker and the Continue button, and
 * onDateSet and the Continue click share the checkInDate field.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.view.control.HorizontalNumberPicker;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HotelReservationFragmentV2 extends ToolBarDialogFragment2 implements DatePickerDialog.OnDateSetListener {

    public static final String HOTEL_RESERVATION_FRAGMENT_TAG = "hotel_reservation_frag";

    public static final String ARG_HOTELTITLE = "hotelTitle";
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";
    public static final String ARG_BOOKING_DOMAIN = "bookingDomain";
    public static final String ARG_BOOKING_VENDOR_ID = "bookingVendorId";
    public static final String ARG_BOOKING_PROVIDER = "bookingProvider";
    public static final String ARG_BOOKING_MOBILE_SRC = "bookingMobileSRC";

    /**
     * Sent as the ref-click value on every URL built by the Continue button.
     */
    private static final String REF_CLICK_ID = "andmd";
    /**
     * These bounds are applied to the three number pickers in onViewCreated.
     */
    private static final int BOOKING_ADULTS_MIN = 1;
    private static final int BOOKING_ADULTS_MAX = 4;
    private static final int BOOKING_CHILDREN_MIN = 0;
    private static final int BOOKING_CHILDREN_MAX = 4;
    private static final int BOOKING_NIGHTS_MIN = 1;
    private static final int BOOKING_NIGHTS_MAX = 30;

    private String hotelTitle;
    private MarkerPoiItem markerPoiItem;
    private String bookingDomain;
    private String bookingVendorId;
    private String bookingProvider;
    private String bookingMobileSRC;

    private TextView txtName;
    private TextView txtCheckInDateDisplay;

    private LinearLayout btnCheckInDatePicker;
    private HorizontalNumberPicker nightsNumberPicker;
    private HorizontalNumberPicker adultsNumberPicker;
    private HorizontalNumberPicker childrenNumberPicker;
    private Button btnContinue;

    /**
     * Set to the current moment in onViewCreated and replaced by onDateSet, so it holds a value
     * before Continue can be pressed.
     */
    private Date checkInDate = null;
    /**
     * Rebuilt each time the date picker opens and then moved one year ahead for the max date.
     * onDateSet later overwrites only its year, month and day, so the time of day stays that of
     * the moment the picker opened.
     */
    private Calendar selectedCalendarDate;
    private DatePickerDialog checkInDatePickerDialog;

    Typeface typefaceLatoRegular;
    private SimpleDateFormat simpleDateFormat;

    private HotelReservationCallbacks hotelReservationCallbacks;


    /**
     * Packs every value into the fragment arguments so onCreate can read them back when the
     * framework recreates the fragment. The bottom menu bar is always turned off.
     */
    public static HotelReservationFragmentV2 newInstance(final String fragTag
            , final String title
            , final String hotelTitle
            , final MarkerPoiItem markerPoiItem
            , final boolean showToolbar
            , final String bookingProvider
            , final String bookingMobileSRC
            , final String bookingVendorId
            , final String bookingDomain) {
        HotelReservationFragmentV2 dFragment = new HotelReservationFragmentV2();
        dFragment.setFragTag(fragTag);
        dFragment.putArg("title", title);
        dFragment.putArg("show_toolbar", Boolean.valueOf(showToolbar));
        dFragment.putArg(ARG_HOTELTITLE, hotelTitle);
        dFragment.putArg(ARG_MARKERPOIITEM, markerPoiItem);
        dFragment.putArg(ARG_BOOKING_DOMAIN, bookingDomain);
        dFragment.putArg(ARG_BOOKING_MOBILE_SRC, bookingMobileSRC);
        dFragment.putArg(ARG_BOOKING_PROVIDER, bookingProvider);
        dFragment.putArg(ARG_BOOKING_VENDOR_ID, bookingVendorId);
        // Disable nav menu
        dFragment.putArg("show_bottom_menu_bar", Boolean.valueOf(false));
        return dFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing or empty bundle leaves whatever onAttach took from the callbacks activity.
        if (args != null && args.size() > 0) {
            bookingDomain = args.getString(ARG_BOOKING_DOMAIN);
            bookingMobileSRC = args.getString(ARG_BOOKING_MOBILE_SRC);
            bookingProvider = args.getString(ARG_BOOKING_PROVIDER);
            bookingVendorId = args.getString(ARG_BOOKING_VENDOR_ID);
            markerPoiItem = (MarkerPoiItem) args.getSerializable(ARG_MARKERPOIITEM);
            hotelTitle = args.getString(ARG_HOTELTITLE);
        }
        // Init calendar
        selectedCalendarDate = Calendar.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host implementing the interface supplies values here. Otherwise
        // hotelReservationCallbacks stays null, and onActivityCreated uses that null to decide
        // whether to set the title.
        if (activity instanceof HotelReservationCallbacks) {
            hotelReservationCallbacks = (HotelReservationCallbacks)activity;
            bookingDomain = hotelReservationCallbacks.getBookingDomain();
            bookingMobileSRC = hotelReservationCallbacks.getBookingMobileSRC();
            bookingProvider = hotelReservationCallbacks.getBookingProvider();
            bookingVendorId = hotelReservationCallbacks.getBookingVendorId();
            markerPoiItem = hotelReservationCallbacks.getMarkerPoiItem();
            hotelTitle = hotelReservationCallbacks.getHotelTitle();
        }
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hotel_reservation_v2;
    }

    @Override
    protected String getConcreteClassName() {
        return HotelReservationFragmentV2.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum btnEnum) {
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View containerView) { return null; }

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

        txtName = view.findViewById(R.id.txtName);
        txtName.setTypeface(typefaceLatoRegular);
        txtCheckInDateDisplay = view.findViewById(R.id.txtCheckInDateDisplay);
        txtCheckInDateDisplay.setTypeface(typefaceLatoRegular);

        // Init
        simpleDateFormat = new SimpleDateFormat("EEEE, MMM d, y");
        // The default check-in is now, shown at once, so Continue works even if the user never
        // opens the picker.
        checkInDate = new Date();
        txtCheckInDateDisplay.setText(simpleDateFormat.format(checkInDate));

        btnCheckInDatePicker = view.findViewById(R.id.btnCheckInDatePicker);
        btnCheckInDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set min and max dates
                selectedCalendarDate = Calendar.getInstance();
                checkInDatePickerDialog = new DatePickerDialog(getActivity()
                                                                , HotelReservationFragmentV2.this
                                                                , selectedCalendarDate.get(Calendar.YEAR)
                                                                , selectedCalendarDate.get(Calendar.MONTH)
                                                                , selectedCalendarDate.get(Calendar.DAY_OF_MONTH));
                checkInDatePickerDialog.setTitle(getHostActivity().getString(R.string.booking_hotels_select_date_msg));
                // Order matters here. minDate is read before the one-year add, so if the dialog
                // opens at time T the picker allows T through T plus one year. Reversing the steps
                // would set both limits to the same later moment.
                long minDate = selectedCalendarDate.getTimeInMillis();
                selectedCalendarDate.add(Calendar.YEAR, 1);
                long maxDate = selectedCalendarDate.getTimeInMillis();
                checkInDatePickerDialog.getDatePicker().setMaxDate(maxDate);
                checkInDatePickerDialog.getDatePicker().setMinDate(minDate);
                checkInDatePickerDialog.show();
            }
        });

        nightsNumberPicker = view.findViewById(R.id.nightsNumberPicker);
        nightsNumberPicker.setMinValue(BOOKING_NIGHTS_MIN);
        nightsNumberPicker.setMaxValue(BOOKING_NIGHTS_MAX);

        adultsNumberPicker = view.findViewById(R.id.adultsNumberPicker);
        adultsNumberPicker.setMinValue(BOOKING_ADULTS_MIN);
        adultsNumberPicker.setMaxValue(BOOKING_ADULTS_MAX);

        childrenNumberPicker = view.findViewById(R.id.childrenNumberPicker);
        childrenNumberPicker.setMinValue(BOOKING_CHILDREN_MIN);
        childrenNumberPicker.setMaxValue(BOOKING_CHILDREN_MAX);

        btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setTypeface(typefaceLatoRegular);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time, so the URL reflects the pickers' current state
                // and not the state when the view was built.
                int nights = nightsNumberPicker.getValue();
                int children = childrenNumberPicker.getValue();
                int adults = adultsNumberPicker.getValue();

                // checkInDate is either the default from onViewCreated or the day chosen in
                // onDateSet, carrying the time of day described above.
                String url = HotelsLauncherHelper
                        .getReservationUrl(bookingProvider
                                , bookingMobileSRC
                                , bookingVendorId
                                , bookingDomain
                                , REF_CLICK_ID
                                , checkInDate
                                , nights
                                , adults
                                , children);


                ViewUtilsV2.triggerChromeTabLaunch(HotelReservationFragmentV2.this.getActivity(), url, null);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only set the title when not hosted by a callbacks activity
        if (hotelReservationCallbacks == null) {
            setTitle(hotelTitle);
        }

        // markerPoiItem must be non-null by now. It comes from the arguments or from the callbacks
        // activity, and its POI name fills the header.
        txtName.setText(markerPoiItem.getPoi().getName());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is zero-based, as DatePicker delivers it, which matches Calendar.set. Hours
        // and minutes are not reset.
        selectedCalendarDate.set(year, month, dayOfMonth);
        checkInDate = new Date(selectedCalendarDate.getTimeInMillis());
        // The display and checkInDate are both derived from the same calendar, so what the user
        // sees is what goes into the URL.
        txtCheckInDateDisplay.setText(simpleDateFormat.format(selectedCalendarDate.getTime()));
    }

    /**
     * Implemented by a host activity to supply booking parameters in onAttach. Six of the seven
     * getters are read there; getTitle2 is not called in this class.
     */
    public interface HotelReservationCallbacks {
        String getTitle2();
        String getHotelTitle();
        String getBookingDomain();
        String getBookingProvider();
        String getBookingMobileSRC();
        String getBookingVendorId();
        MarkerPoiItem getMarkerPoiItem();
    }

    /**
     * Holds one set of booking selections, with defaults of 1 night, 2 adults, 0 children and
     * check-in now. It can be written to a Parcel or serialized.
     */
    private static class Session implements Serializable, Parcelable {
        private static final int BOOKING_NIGHTS_DEFAULT = 1;
        private static final int BOOKING_ADULTS_DEFAULT = 2;
        private static final int BOOKING_CHILDREN_DEFAULT = 0;

        private int nights;
        private int adults;
        private int children;
        private Date checkinDate;
        private Calendar selectedDateCalendar;

        public Session() {
            this.nights = BOOKING_NIGHTS_DEFAULT;
            this.adults = BOOKING_ADULTS_DEFAULT;
            this.children = BOOKING_CHILDREN_DEFAULT;
            this.checkinDate = new Date();
            this.selectedDateCalendar = Calendar.getInstance();
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: date as a long, calendar as
         * a serializable, then nights, adults and children. Changing one order without the other
         * would shift every later field.
         */
        Session(Parcel in) {
            long tmpCheckinDate = in.readLong();
            // -1 is the marker writeToParcel uses for a null check-in date, and it is turned back
            // into null here.
            this.checkinDate = tmpCheckinDate == -1 ? null : new Date(tmpCheckinDate);

            this.selectedDateCalendar = (Calendar) in.readSerializable();

            this.nights = in.readInt();

            this.adults = in.readInt();

            this.children = in.readInt();
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // A null date is written as -1 so the reading constructor can restore the null.
            parcel.writeLong(this.checkinDate != null ? this.checkinDate.getTime() : -1);
            parcel.writeSerializable(this.selectedDateCalendar);
            parcel.writeInt(this.nights);
            parcel.writeInt(this.adults);
            parcel.writeInt(this.children);
        }
    }

}
