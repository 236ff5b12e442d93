/*
 * Collects hotel booking inputs (check-in date, nights, adults, children) on the first page of a
 * three-page pager that cannot be swiped, builds a provider-specific booking URL from them, and
 * loads that URL into a JavaScript-enabled WebView on the second page. Booking parameters come
 * from the host activity in onAttach when it implements HotelReservationCallbacks, and from the
 * fragment arguments in onCreate, which runs later and wins when arguments are present. After each
 * page load, a JavaScript bridge reports the page name, which sets pageStateIndicator or jumps to
 * the third page. doBackNavigation reads that state to go back in web history, return to the
 * inputs or pop the fragment. The inputs are copied into a static Session in onPause and read back
 * in onViewCreated, so they carry over to the next instance in the same process.
 */
package com.jalrazo.android.aaamaps.controller.fragment.reservations;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamaps.view.control.HorizontalNumberPicker;
import com.jalrazo.android.aaamapsv2.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Also acts as the listener of the check-in DatePickerDialog, so a chosen date arrives in
 * onDateSet.
 */
public class HotelReservationFragment extends ToolBarDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public final static String FOURTH_PATE = "checkout";
    public static final String THIRD_PAGE = "review";
    public static final String SECOND_PAGE = "traveler";
    public static final String HOTEL_RESERVATION_FRAGMENT_TAG = "hotel_reservation_frag";
    public static final String ARG_BOOKING_DOMAIN = "bookingDomain";
    public static final String ARG_BOOKING_MOBILE_SRC = "bookingMobileSRC";
    public static final String ARG_BOOKING_PROVIDER = "bookingProvider";
    public static final String ARG_BOOKING_VENDOR_ID = "bookingVendorId";
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";
    public static final String ARG_HOTELTITLE = "hotelTitle";
    private static final String ANDROID = "Android";
    private static final String SUCCESS = "success";
    private static final String COMPLETE_RESERVATION_VIEW = "booking";
    private static final String FIRST_PAGE = "first_page";
    private static final String LAST_PAGE = "last_page";
    private static final String REF_CLICK_ID = "andmd";    // mobile-app ref click id
    private final static int BOOKING_NIGHTS_MIN = 1;         // 1 night
    private final static int BOOKING_NIGHTS_MAX = 30;        // 30 nights
    private static final int BOOKING_ADULTS_MIN = 1;         // 1 Adult
    private static final int BOOKING_ADULTS_MAX = 4;         // 4 Adult
    private static final int BOOKING_CHILDREN_MIN = 0;       // 0 Children
    private static final int BOOKING_CHILDREN_MAX = 4;       // 4 Children
    private static final String HOTEL_RATES = "hotel-rates";
    private static final String HOTEL_AVAILABILITY = "hotel-availability";
    private static final String HOTEL_LANDING = "hotel-landing";
    private static final String DATES_NOT_AVAILABLE = "hotel-info";
    private static final String RATES = "live_rates_v2";
    /**
     * Static, so one Session is shared by every instance of this fragment and outlives each of
     * them; its defaults apply only until the first onPause writes into it.
     */
    private static final Session sessionData = new Session();
    private MarkerPoiItem markerPoiItem;
    private String bookingDomain;
    private String bookingMobileSRC;
    private String bookingProvider;
    private String bookingVendorId;
    private String title;

    private String hotelTitle;
    private HorizontalNumberPicker nightsNumberPicker;
    private HorizontalNumberPicker adultsNumberPicker;
    private HorizontalNumberPicker childrenNumberPicker;
    private Button btnContinue;
    private WebView reservationWebView;
    private Calendar selectedCalendarDate;
    private DatePickerDialog checkInDatePickerDialog;
    private LinearLayout btnCheckInDatePicker;
    private TextView txtCheckInDateDisplay;
    private LinearLayout fullScreenProgressIndicator;
    private TextView progressIndicator;
    private TextView txtName;
    private TextView hotelNameTV;
    private Button callPhoneNumber;
    private String hotelPhone;
    private TextView btnReload;
    /**
     * Holds FIRST_PAGE, LAST_PAGE or null, and is set only by WebAppInterface from the page name
     * reported by the loaded page.
     */
    private String pageStateIndicator = null;
    private ReservationPagerAdapter reservationPagerAdapter;
    private AAAViewPager aaaViewPager;
    private SimpleDateFormat simpleDateFormat;

    private HotelReservationCallbacks hotelReservationCallbacks;
    /**
     * Check-in date used to build the URL; set from the session in onViewCreated and replaced in
     * onDateSet.
     */
    private Date checkInDate = null;

    /**
     * Description of the last WebView load error, or null; it is cleared when a page starts and
     * read by updateWebViewVisibility.
     */
    private String lastWebError = null;


    /**
     * Stores every parameter as a fragment argument, and onCreate reads most of them back under
     * the same keys; fragTag is set directly on the fragment instead.
     */
    public static HotelReservationFragment newInstance(String fragTag,
                                                       String title,
                                                       String hotelTitle,
                                                       MarkerPoiItem markerPoiItem,
                                                       boolean showToolbar,
                                                       String bookingProvider,
                                                       String bookingMobileSRC,
                                                       String bookingVendorId,
                                                       String bookingDomain
    ) {
        HotelReservationFragment fragment = new HotelReservationFragment();
        fragment.setFragTag(fragTag);
        fragment.putArg("title", title);
        fragment.putArg("show_toolbar", showToolbar);
        fragment.putArg(ARG_HOTELTITLE, hotelTitle);
        fragment.putArg(ARG_MARKERPOIITEM, markerPoiItem);
        fragment.putArg(ARG_BOOKING_DOMAIN, bookingDomain);
        fragment.putArg(ARG_BOOKING_MOBILE_SRC, bookingMobileSRC);
        fragment.putArg(ARG_BOOKING_PROVIDER, bookingProvider);
        fragment.putArg(ARG_BOOKING_VENDOR_ID, bookingVendorId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.size() > 0) {
            bookingDomain = args.getString(ARG_BOOKING_DOMAIN);
            bookingMobileSRC = args.getString(ARG_BOOKING_MOBILE_SRC);
            bookingProvider = args.getString(ARG_BOOKING_PROVIDER);
            bookingVendorId = args.getString(ARG_BOOKING_VENDOR_ID);
            markerPoiItem = (MarkerPoiItem) args.getSerializable(ARG_MARKERPOIITEM);
            hotelTitle = args.getString(ARG_HOTELTITLE);
            title = args.getString("title");
        }
        selectedCalendarDate = Calendar.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HotelReservationCallbacks) {
            hotelReservationCallbacks = (HotelReservationCallbacks) activity;
            bookingDomain = hotelReservationCallbacks.getBookingDomain();
            bookingMobileSRC = hotelReservationCallbacks.getBookingMobileSRC();
            bookingProvider = hotelReservationCallbacks.getBookingProvider();
            bookingVendorId = hotelReservationCallbacks.getBookingVendorId();
            markerPoiItem = hotelReservationCallbacks.getMarkerPoiItem();
            hotelTitle = hotelReservationCallbacks.getHotelTitle();
            title = hotelReservationCallbacks.getTitle2();
        }
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hotel_reservation;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }


    @Override
    protected boolean actionNavigationCallback() {
        return doBackNavigation();
    }

    @Override
    protected void actionButtonCallback(ToolBarDialogFragment.ActionButtonEnum actionButton) {

    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View toolbar) {
        return null;
    }

    @Override
    protected String getConcreteClassName() {
        return HotelReservationFragment.class.getSimpleName();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is destroyed here and must not be used again by this instance.
        reservationWebView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save state in sessionData to restore when app resumes
        sessionData.checkinDate = selectedCalendarDate.getTime();
        sessionData.nights = nightsNumberPicker.getValue();
        sessionData.adults = adultsNumberPicker.getValue();
        sessionData.children = childrenNumberPicker.getValue();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtCheckInDateDisplay = (TextView) view.findViewById(R.id.txtCheckInDateDisplay);
        // Produces the full weekday name, abbreviated month, day of month and year for the date
        // label.
        String simpleDateFormatTemplate = "EEEE, MMM d, y";
        simpleDateFormat = new SimpleDateFormat(simpleDateFormatTemplate);
        // Both the URL date and the picker calendar start from the shared session, so a fresh
        // instance shows the last date chosen, or the Session creation time when none was chosen.
        checkInDate = sessionData.checkinDate;
        selectedCalendarDate.setTime(sessionData.checkinDate); // Initialize calendar
        txtCheckInDateDisplay.setText(simpleDateFormat.format(checkInDate));
        btnCheckInDatePicker = (LinearLayout) view.findViewById(R.id.btnCheckInDatePicker);
        btnCheckInDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the currently selected year, month and day, and reports the choice back
                // to onDateSet.
                checkInDatePickerDialog = new DatePickerDialog(getActivity(), HotelReservationFragment.this,
                        selectedCalendarDate.get(Calendar.YEAR), selectedCalendarDate.get(Calendar.MONTH), selectedCalendarDate.get(Calendar.DAY_OF_MONTH));
                checkInDatePickerDialog.setTitle(getHostActivity().getString(R.string.booking_hotels_select_date_msg));
                // The earliest selectable day is today. The latest selectable day is one year
                // after the selected date.
                long minDate = System.currentTimeMillis() - 1000;
                // The clone keeps the one-year advance from changing selectedCalendarDate itself.
                Calendar maxDateCalendar = (Calendar) selectedCalendarDate.clone();
                maxDateCalendar.add(Calendar.YEAR, 1); // Advance time by year
                long maxDate = maxDateCalendar.getTimeInMillis();
                checkInDatePickerDialog.getDatePicker().setMaxDate(maxDate);
                checkInDatePickerDialog.getDatePicker().setMinDate(minDate);
                checkInDatePickerDialog.show();
            }
        });
        nightsNumberPicker = (HorizontalNumberPicker) view.findViewById(R.id.nightsNumberPicker);
        // Each picker is bounded by the class limits and restored from the session, for example 1
        // to 30 nights starting at the default of 1.
        nightsNumberPicker.setMinValue(BOOKING_NIGHTS_MIN);
        nightsNumberPicker.setValue(sessionData.nights);
        nightsNumberPicker.setMaxValue(BOOKING_NIGHTS_MAX);
        adultsNumberPicker = (HorizontalNumberPicker) view.findViewById(R.id.adultsNumberPicker);
        adultsNumberPicker.setMinValue(BOOKING_ADULTS_MIN);
        adultsNumberPicker.setValue(sessionData.adults);
        adultsNumberPicker.setMaxValue(BOOKING_ADULTS_MAX);
        childrenNumberPicker = (HorizontalNumberPicker) view.findViewById(R.id.childrenNumberPicker);
        childrenNumberPicker.setMinValue(BOOKING_CHILDREN_MIN);
        childrenNumberPicker.setValue(sessionData.children);
        childrenNumberPicker.setMaxValue(BOOKING_CHILDREN_MAX);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the web view and Reload Reservation Web View with new data
                reservationWebView.loadUrl("");
                reservationWebView.loadUrl(getReservationUrl());
                // Switches to the web page; because paging is disabled, calls like this are the
                // only way pages change.
                aaaViewPager.setCurrentItem(1);
            }
        });
        reservationWebView = (WebView) view.findViewById(R.id.reservationWebView);
        // JavaScript is needed both for the booking pages and for the javascript: URLs that query
        // the page name in onPageFinished.
        reservationWebView.getSettings().setJavaScriptEnabled(true);
        reservationWebView.getSettings().setBuiltInZoomControls(false);
        reservationWebView.getSettings().setDomStorageEnabled(true);
        // Let the page report its name back to the app
        reservationWebView.addJavascriptInterface(new WebAppInterface(getActivity()), ANDROID);

        reservationWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                fullScreenProgressIndicator.setVisibility(View.GONE);
                reservationWebView.setVisibility(View.GONE);
                progressIndicator.setText(null);

                lastWebError = description;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                lastWebError = null; // clear last web error for the beginning of a new page
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    askLaunchCallAction(url);
                    return true;
                }
                return false; // default behavior
            }

            // Runs after each load, so the page name query below is sent again for every new page.
            public void onPageFinished(WebView view, String url) {
                // ignore pages whose url has no "http" in it
                if (!url.contains("http")) {
                    return;
                }

                super.onPageFinished(view, url);

                // Keep the web view hidden if the page failed to load
                updateWebViewVisibility();

                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);

                // Ask the page for its name through the JavaScript interface
                if (bookingProvider != null) {
                    if (bookingProvider.equalsIgnoreCase("PCL")) {
                        reservationWebView.loadUrl("javascript:" + ANDROID + ".setPageNameAndroid(rs_global.page);");
                    } else if (bookingProvider.equalsIgnoreCase("TST")) {
                        reservationWebView.loadUrl("javascript:" + ANDROID + ".setPageNameAndroid(TST.aaaMobileData.page);");
                    }
                }
            }
        });

        reservationWebView.setWebChromeClient(new WebChromeClient() {
            // Shows the overlay on every update; at 60, for example, the text is the loading
            // string followed by "60 %". At 100 the overlay is hidden and the WebView is shown
            // only if no error was recorded.
            public void onProgressChanged(WebView view, int progress) {
                fullScreenProgressIndicator.setVisibility(View.VISIBLE);
                String progressString = getResources().getString(R.string.loading) + " " + progress + " %";
                progressIndicator.setText(progressString);
                if (progress == 100) {
                    fullScreenProgressIndicator.setVisibility(View.GONE);
                    progressIndicator.setText(null);
                    updateWebViewVisibility();
                }
                super.onProgressChanged(view, progress);
            }
        });
        reservationPagerAdapter = new ReservationPagerAdapter();
        aaaViewPager = (AAAViewPager) view.findViewById(R.id.reservationViewPager);
        aaaViewPager.setPagingEnabled(false);
        aaaViewPager.setAdapter(reservationPagerAdapter);
        // A limit of 3 with 3 pages keeps every page attached, so the adapter, which has no
        // destroyItem, is never asked to remove one.
        aaaViewPager.setOffscreenPageLimit(3);
        hotelNameTV = (TextView) view.findViewById(R.id.hotel_name_placeholder);
        callPhoneNumber = (Button) view.findViewById(R.id.phone_number);
        btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // re-load web page
                reservationWebView.reload();
            }
        });

    }

    @Override
    public boolean onBackAction() {
        return doBackNavigation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hotelReservationCallbacks == null) {
            setTitle(hotelTitle);
        }
        txtName.setText(markerPoiItem.getPoi().getName());
        hotelPhone = markerPoiItem.getPoi().getPhone();
        hotelNameTV.setText(hotelTitle);
        // The dial button is wired only for a phone string longer than one character. ACTION_DIAL
        // opens the dialer with the number filled in, unlike launchCallAction, which places the
        // call.
        if (hotelPhone != null && hotelPhone.length() > 1){
            callPhoneNumber.setText(hotelPhone);
            callPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri number = Uri.parse("tel:" + callPhoneNumber.getText());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            });
        }
    }

    /**
     * Shared by onPageFinished and by progress reaching 100, so either path hides the WebView
     * after a failed load.
     */
    private void updateWebViewVisibility() {
        if (lastWebError == null) {
            reservationWebView.setVisibility(View.VISIBLE);
        } else {
            reservationWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false whenever the pager is not on the web page, for example on the input page or
     * the third page, so the caller handles back itself. On the web page it always returns true.
     * With no page state and web history it goes back one web page; on FIRST_PAGE it returns to
     * the inputs; on LAST_PAGE, or a null state with no history, it pops the fragment, but only
     * when there is no host callback.
     */
    public boolean doBackNavigation() {
        boolean ret;

        int currentPage = aaaViewPager.getCurrentItem();
        if (currentPage == 1) {
            if (pageStateIndicator == null && reservationWebView.canGoBack()) {
                reservationWebView.goBack();
            } else if (FIRST_PAGE.equalsIgnoreCase(pageStateIndicator)) {
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                aaaViewPager.setCurrentItem(0);
                if(hotelReservationCallbacks == null) {
                    setTitle(hotelTitle); // update title bar
                }
            } else if (LAST_PAGE.equalsIgnoreCase(pageStateIndicator)) {
                // last page: close out this fragment and go back
                if(hotelReservationCallbacks == null) {
                    popMeOffBackStack();
                }
            } else {
                if(hotelReservationCallbacks == null) {
                    popMeOffBackStack();
                }
            }
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        selectedCalendarDate.set(year, monthOfYear, dayOfMonth);
        checkInDate = new Date(selectedCalendarDate.getTimeInMillis());
        txtCheckInDateDisplay.setText(simpleDateFormat.format(selectedCalendarDate.getTime()));
    }

    /**
     * The prompt is the call string, the number without "tel:", and " ?". The dialog cannot be
     * dismissed by back or an outside tap, and only OK goes on to launchCallAction.
     */
    private void askLaunchCallAction(final String url) {
        String strCallUri = getActivity().getString(R.string.call) + " " + url.replace("tel:", "") + " ?";
        new MaterialDialog.Builder(getActivity()).content(strCallUri).cancelable(false).negativeText(R.string.cancel).positiveText(R.string.ok).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                launchCallAction(url);
            }
        }).show();
    }

    /**
     * Receives the whole tel: URL; the regex drops every character except digits, '+' and '|', so
     * "tel:+12 (34) 56-78" becomes "+12345678". ACTION_CALL places the call directly instead of
     * opening the dialer.
     */
    private void launchCallAction(String uri){
        Intent intent = new Intent(Intent.ACTION_CALL);
        uri = uri.replaceAll("[^0-9|\\+]", "");
        intent.setData(Uri.parse("tel:" +uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Builds the URL from checkInDate, the three pickers and the booking fields. With a null or
     * unknown provider no scheme, authority or path is set on the builder.
     */
    private String getReservationUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();
        // Current time of day as HHmmss, sent as the timestamp parameter of both providers.
        String timestamp = new SimpleDateFormat("HHmmss").format(new Date());
        String provider = bookingProvider;
        Log.d("hotel_reservation_frag", "getReservationUrl provider is " + provider);
        if (provider != null) {
            if (provider.equalsIgnoreCase("PCL")) {
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                String checkIn = formatter.format(checkInDate);

                // Calculate the checkout date
                Calendar checkOutCalendar = Calendar.getInstance();
                checkOutCalendar.setTime(checkInDate);
                checkOutCalendar.add(Calendar.DAY_OF_MONTH, nightsNumberPicker.getValue()); // Advance by number of days
                String checkOut = formatter.format(checkOutCalendar.getTime());

                // The PCL URL always asks for one room and sends both dates as MM/dd/yyyy.
                uriBuilder.scheme("https")
                        .authority("secure.rezserver.com")
                        .appendPath("hotels")
                        .appendPath("hotel")
                        .appendPath("rates")
                        .appendQueryParameter("refid", bookingMobileSRC)
                        .appendQueryParameter("refclickid", REF_CLICK_ID)
                        .appendQueryParameter("web_app", "1")
                        .appendQueryParameter("hotel_id", bookingVendorId)
                        .appendQueryParameter("num_rooms", "1")
                        .appendQueryParameter("num_adults", String.valueOf(adultsNumberPicker.getValue()))
                        .appendQueryParameter("num_children", String.valueOf(childrenNumberPicker.getValue()))
                        .appendQueryParameter("check_in", checkIn)
                        .appendQueryParameter("check_out", checkOut)
                        .appendQueryParameter("timestamp", timestamp);
            } else if (provider.equalsIgnoreCase("TST")) {
                Calendar checkInCalendar = Calendar.getInstance();
                checkInCalendar.setTime(checkInDate);

                Calendar checkOutCalendar = Calendar.getInstance();
                checkOutCalendar.setTime(checkInDate);
                checkOutCalendar.add(Calendar.DAY_OF_MONTH, nightsNumberPicker.getValue()); // Advance by number of days

                // The TST URL takes its host from bookingDomain and sends month and day without a
                // year. Adults and children are summed into one count, so 2 adults and 1 child
                // send adults=3.
                uriBuilder.scheme("https")
                        .authority(bookingDomain)
                        .appendPath("hotel")
                        .appendPath("TripTikSearch")
                        .appendQueryParameter("devicecd", "SP")
                        .appendQueryParameter("propID", bookingVendorId)
                        .appendQueryParameter("checkinMonth", String.valueOf(checkInCalendar.get(Calendar.MONTH) + 1)) // Java months 0 - 11
                        .appendQueryParameter("checkinDay", String.valueOf(checkInCalendar.get(Calendar.DAY_OF_MONTH)))
                        .appendQueryParameter("checkoutMonth", String.valueOf(checkOutCalendar.get(Calendar.MONTH) + 1))
                        .appendQueryParameter("checkoutDay", String.valueOf(checkOutCalendar.get(Calendar.DAY_OF_MONTH)))
                        .appendQueryParameter("adults", String.valueOf(adultsNumberPicker.getValue() + childrenNumberPicker.getValue()))
                        .appendQueryParameter("aaaMobileWrapped", "true")
                        .appendQueryParameter("refclickid", REF_CLICK_ID)
                        .appendQueryParameter("timestamp", timestamp);
            }
        }
        Log.d("hotel_reservation_frag", "reservationURL = " + uriBuilder.build().toString());

        return uriBuilder.build().toString();
    }

    /**
     * Implemented by a host activity that supplies the booking values in onAttach; while one is
     * attached, this fragment neither sets its own title nor pops itself.
     */
    public interface HotelReservationCallbacks {

        String getBookingDomain();
        String getBookingMobileSRC();
        String getBookingProvider();
        String getBookingVendorId();
        String getHotelTitle();
        String getTitle2();
        MarkerPoiItem getMarkerPoiItem();

    }

    /**
     * Registered under the name "Android", so page scripts call Android.setPageNameAndroid.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void setPageNameAndroid(final String pageName) {
            Log.d("hotel_reservation_frag", "setPageNameAndroid 0, pageName = " + pageName);
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("hotel_reservation_frag", "setPageNameAndroid 2 ");
                        // Rate and hotel-info pages mark the first web page, and success or
                        // booking pages mark the last. Landing and availability pages move the
                        // pager to page 2 without touching pageStateIndicator, after which
                        // doBackNavigation returns false because the pager is no longer on page 1.
                        // Any other name clears the state.
                        if ((RATES.equals(pageName)) || (HOTEL_RATES.equals(pageName)) || DATES_NOT_AVAILABLE.equals(pageName)) {
                            Log.d("hotel_reservation_frag", "setPageNameAndroid 3a ");
                            pageStateIndicator = FIRST_PAGE;
                        } else if (SUCCESS.equals(pageName) || COMPLETE_RESERVATION_VIEW.equals(pageName)) {
                            Log.d("hotel_reservation_frag", "setPageNameAndroid 3b ");
                            pageStateIndicator = LAST_PAGE;
                        } else if (HOTEL_LANDING.equals(pageName) || HOTEL_AVAILABILITY.equals(pageName)){
                            Log.d("hotel_reservation_frag", "setPageNameAndroid 3c ");
                            aaaViewPager.setCurrentItem(2);
                        } else {
                            Log.d("hotel_reservation_frag", "setPageNameAndroid 3d ");
                            pageStateIndicator = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Serves three fixed pages.
     */
    private class ReservationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.page_one;
                    break;
                case 1:
                    resId = R.id.page_two;
                    break;
                case 2:
                    resId = R.id.page_three;
                    break;
            }
            return collection.findViewById(resId);
        }
    }

    // Booking inputs kept across fragment instances
    private static class Session implements Serializable, Parcelable {

        /**
         * Defaults used until the first onPause copies the picker values: 1 night, 2 adults and 0
         * children.
         */
        private static final int BOOKING_NIGHTS_DEFAULT = 1;
        private static final int BOOKING_ADULTS_DEFAULT = 2;
        private static final int BOOKING_CHILDREN_DEFAULT = 0;
        // Parcelable stuff
        public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
            public Session createFromParcel(Parcel in) {
                return new Session(in);
            }

            public Session[] newArray(int size) {
                return new Session[size];
            }
        };
        private int nights = BOOKING_NIGHTS_DEFAULT;         // Number of nights for which is hotel reservation - 1 night
        private int adults = BOOKING_ADULTS_DEFAULT;         // Number of adults for which is hotel reservation - 2 adults
        private int children = BOOKING_CHILDREN_DEFAULT;      // Number of children for which is hotel reservation - 0 children
        private Date checkinDate = new Date();
        private Calendar selectedDateCalendar = Calendar.getInstance();

        public Session() {
        }

        /**
         * Reads fields in the same order that writeToParcel writes them, date first and children
         * last; changing one order without the other would misread the parcel.
         */
        Session(Parcel in) {
            long tempDate = in.readLong();
            this.checkinDate = tempDate == -1 ? null : new Date(tempDate);
            this.selectedDateCalendar = (Calendar) in.readSerializable();
            this.nights = in.readInt();
            this.adults = in.readInt();
            this.children = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A missing check-in date is written as -1 and read back as null.
            dest.writeLong(this.checkinDate != null ? this.checkinDate.getTime() : -1);
            dest.writeSerializable(this.selectedDateCalendar);
            dest.writeInt(this.nights);
            dest.writeInt(this.adults);
            dest.writeInt(this.children);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
