/*
 * Runs an in-app hotel booking flow: a form for check-in date, nights, adults and children builds
 * a provider-specific booking URL, which loads in a WebView on the second of three pager pages.
 * Booking settings come from fragment arguments or, when the host activity implements
 * HotelReservationCallbacks, from that activity. Form values are saved to a static Session in
 * onPause and restored in onViewCreated, so they carry over between instances. After each page
 * load, injected JavaScript reports the page name through WebAppInterface, which sets
 * pageStateIndicator. doBackNavigation reads that state to choose between WebView history,
 * returning to the form, or leaving the fragment.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamaps.view.control.HorizontalNumberPicker;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is its own DatePickerDialog listener, so onDateSet receives the check-in date
 * chosen in the dialog opened from btnCheckInDatePicker.
 */
@Deprecated
public class HotelReservationFragmentV2Old extends ToolBarDialogFragment2 implements DatePickerDialog.OnDateSetListener {

    public static final String HOTEL_RESERVATION_FRAGMENT_TAG = "hotel_reservation_frag";

    /**
     * Page names the web page reports through setPageNameAndroid: the first three map to
     * FIRST_PAGE, success and booking map to LAST_PAGE, and landing and availability move the
     * pager to its third page.
     */
    private static final String RATES = "live_rates_v2";
    private static final String HOTEL_RATES = "hotel-rates";
    private static final String DATES_NOT_AVAILABLE = "hotel-info";
    private static final String SUCCESS = "success";
    private static final String HOTEL_LANDING = "hotel-landing";
    private static final String HOTEL_AVAILABILITY = "hotel-availability";
    private static final String COMPLETE_RESERVATION_VIEW = "booking";
    /**
     * Values held in pageStateIndicator; doBackNavigation compares them case-insensitively.
     */
    private static final String LAST_PAGE = "last_page";
    private static final String FIRST_PAGE = "first_page";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";
    public static final String ARG_HOTELTITLE = "hotelTitle";

    private String hotelTitle;
    private MarkerPoiItem markerPoiItem;

    private HotelReservationCallbacks hotelReservationCallbacks;

    /**
     * A host activity that implements this supplies the booking settings in onAttach; while it is
     * set, several page-two branches of doBackNavigation skip setting the title and popping the
     * back stack.
     */
    public interface HotelReservationCallbacks {
        String getBookingDomain();
        String getBookingMobileSRC();
        String getBookingProvider();
        String getBookingVendorId();
        MarkerPoiItem getMarkerPoiItem();
        String getHotelTitle();
        String getTitle2();

    }

    /**
     * Sent as the refclickid query parameter in both provider URL forms.
     */
    private static final String REF_CLICK_ID = "andmd";
    private static final String ANDROID = "Android";

    /**
     * Bounds applied to the number pickers in onViewCreated; the nights value is also the number
     * of days getReservationUrl adds to the check-in date to get check-out.
     */
    private static final int BOOKING_ADULTS_MIN = 1;
    private static final int BOOKING_ADULTS_MAX = 4;

    private static final int BOOKING_CHILDREN_MIN = 0;
    private static final int BOOKING_CHILDREN_MAX = 4;

    private static final int BOOKING_NIGHTS_MIN = 1;
    private static final int BOOKING_NIGHTS_MAX = 30;

    public static final String FOURTH_PATE = "checkout";
    public static final String THIRD_PAGE = "review";
    public static final String SECOND_PAGE = "traveler";

    /**
     * Null means the current web page is unclassified; in that case back navigation first tries
     * the WebView's own history.
     */
    private String pageStateIndicator = null;

    private AAAViewPager aaaViewPager;

    public static final String ARG_BOOKING_DOMAIN = "bookingDomain";
    public static final String ARG_BOOKING_MOBILE_SRC = "bookingMobileSRC";
    public static final String ARG_BOOKING_PROVIDER = "bookingProvider";
    public static final String ARG_BOOKING_VENDOR_ID = "bookingVendorId";

    private TextView txtName;
    private TextView txtCheckInDateDisplay;
    private LinearLayout btnCheckInDatePicker;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Date used in the booking URL; onViewCreated and onDateSet keep it in step with
     * selectedCalendarDate.
     */
    private Date checkInDate = null;

    private WebView reservationWebView;

    private HorizontalNumberPicker nightsNumberPicker;

    private HorizontalNumberPicker adultsNumberPicker;
    private HorizontalNumberPicker childrenNumberPicker;

    private Button btnContinue;
    private TextView hotelNameTV;

    private Button callPhoneNumber;
    private String hotelPhone;

    private LinearLayout fullScreenProgressIndicator;
    private TextView progressIndicator;

    private TextView btnReload;

    /**
     * Description of the last load error, set in onReceivedError and cleared in onPageStarted;
     * while it is non-null, updateWebViewVisibility keeps the WebView hidden.
     */
    private String lastWebError = null;

    private ReservationPagerAdapter reservationPagerAdapter;
    private DatePickerDialog checkInDatePickerDialog;
    private String title;

    /**
     * Static, so one Session is shared by every instance of this fragment and outlives any single
     * view, which lets form values survive leaving and reopening the screen.
     */
    private static final Session sessionData = new Session();
    /**
     * Supplies the date picker's starting day and the base for its maximum; onDateSet changes only
     * its year, month and day fields.
     */
    private Calendar selectedCalendarDate;

    private String bookingDomain, bookingMobileSRC, bookingProvider, bookingVendorId;

    Typeface typefaceLatoRegular;
    /**
     * Packs every setting into the fragment arguments so onCreate can restore them; the bottom
     * menu bar is always turned off for this screen.
     */
    public static HotelReservationFragmentV2Old newInstance(String fragTag, String title, String hotelTitle,
                                                            MarkerPoiItem markerPoiItem, boolean showToolBar,
                                                            String bookingProvider, String bookingMobileSRC,
                                                            String bookingVendorId, String bookingDomain) {
        HotelReservationFragmentV2Old hotelReservationFragment = new HotelReservationFragmentV2Old();

        hotelReservationFragment.setFragTag(fragTag);
        hotelReservationFragment.putArg("title", title);
        hotelReservationFragment.putArg("show_toolbar", showToolBar);

        hotelReservationFragment.putArg(ARG_HOTELTITLE, hotelTitle);
        hotelReservationFragment.putArg(ARG_MARKERPOIITEM, markerPoiItem);
        hotelReservationFragment.putArg(ARG_BOOKING_DOMAIN, bookingDomain);
        hotelReservationFragment.putArg(ARG_BOOKING_MOBILE_SRC, bookingMobileSRC);
        hotelReservationFragment.putArg(ARG_BOOKING_PROVIDER, bookingProvider);
        hotelReservationFragment.putArg(ARG_BOOKING_VENDOR_ID, bookingVendorId);

        hotelReservationFragment.putArg("show_bottom_menu_bar", false);
        return hotelReservationFragment;
    }

    /**
     * The lifecycle calls onAttach before onCreate, so when arguments are present their values
     * replace the ones taken from the host callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if(bundle != null && bundle.size() > 0) {
            bookingDomain = bundle.getString(ARG_BOOKING_DOMAIN);
            bookingMobileSRC = bundle.getString(ARG_BOOKING_MOBILE_SRC);
            bookingProvider = bundle.getString(ARG_BOOKING_PROVIDER);
            bookingVendorId = bundle.getString(ARG_BOOKING_VENDOR_ID);

            markerPoiItem = (MarkerPoiItem) bundle.getSerializable(ARG_MARKERPOIITEM);
            hotelTitle = bundle.getString(ARG_HOTELTITLE);
            title = bundle.getString("title");

        }

        // A fresh calendar; onViewCreated then overwrites its time with the saved session date.
        selectedCalendarDate = Calendar.getInstance();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hotel_reservation_v2_old;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container) {
        return null;
    }

    @Override
    protected void actionButtonCallback(final ActionButtonEnum actionButtonEnum) {

    }

    @Override
    protected boolean actionNavigationCallback() {
        return doBackNavigation();
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected String getConcreteClassName() {
        return HotelReservationFragmentV2Old.class.getSimpleName();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Only hosts that implement the callbacks interface provide settings; any other host
        // leaves hotelReservationCallbacks null, which later decides title and back-stack
        // handling.
        if(activity instanceof HotelReservationCallbacks) {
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
    public void onDetach() {
        super.onDetach();
        // Releases the WebView that onViewCreated set up.
        reservationWebView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the current form so the next onViewCreated, in this or a new instance, restores
        // it through the static session.
        sessionData.checkinDate = selectedCalendarDate.getTime();
        sessionData.nights = nightsNumberPicker.getValue();
        sessionData.adults = adultsNumberPicker.getValue();
        sessionData.children = childrenNumberPicker.getValue();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        setNavigationIcon(R.drawable.x_icon_white);

        fullScreenProgressIndicator = ((LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator));
        progressIndicator = ((TextView) view.findViewById(R.id.progressIndicator));
        progressIndicator.setTypeface(typefaceLatoRegular);

        txtName = ((TextView) view.findViewById(R.id.txtName));
        txtName.setTypeface(typefaceLatoRegular);
        txtCheckInDateDisplay = ((TextView) view.findViewById(R.id.txtCheckInDateDisplay));
        txtCheckInDateDisplay.setTypeface(typefaceLatoRegular);

        // Full weekday, short month name, day and year, used for the check-in label here and in
        // onDateSet.
        simpleDateFormat = new SimpleDateFormat("EEEE, MMM d, y");
        // The session date is set when Session is constructed, so it is non-null on the first open
        // and later holds the date saved in onPause.
        checkInDate = sessionData.checkinDate;
        selectedCalendarDate.setTime(sessionData.checkinDate);
        txtCheckInDateDisplay.setText(simpleDateFormat.format(checkInDate));

        btnCheckInDatePicker = ((LinearLayout) view.findViewById(R.id.btnCheckInDatePicker));
        btnCheckInDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog opens on the current selection, and this fragment receives the result
                // in onDateSet.
                checkInDatePickerDialog = new DatePickerDialog(getActivity(),
                        HotelReservationFragmentV2Old.this,
                        selectedCalendarDate.get(Calendar.YEAR),
                        selectedCalendarDate.get(Calendar.MONTH),
                        selectedCalendarDate.get(Calendar.DAY_OF_MONTH));
                checkInDatePickerDialog.setTitle(getHostActivity().getString(R.string.booking_hotels_select_date_msg));

                // The minimum is today, so any earlier date that is still valid can be picked
                // again, while past dates cannot be chosen as check-in.
                final long minDate = System.currentTimeMillis();
                // the latest selectable date is one year after the current selection
                final Calendar maxCalendar = (Calendar) selectedCalendarDate.clone();
                maxCalendar.add(Calendar.YEAR, 1);
                final long maxDate = maxCalendar.getTimeInMillis();

                checkInDatePickerDialog.getDatePicker().setMaxDate(maxDate);
                checkInDatePickerDialog.getDatePicker().setMinDate(minDate);

                checkInDatePickerDialog.show();
            }
        });

        // Each picker gets its bounds from the constants above and its current value from the
        // session.
        nightsNumberPicker = ((HorizontalNumberPicker) view.findViewById(R.id.nightsNumberPicker));
        nightsNumberPicker.setMinValue(BOOKING_NIGHTS_MIN);
        nightsNumberPicker.setValue(sessionData.nights);
        nightsNumberPicker.setMaxValue(BOOKING_NIGHTS_MAX);

        adultsNumberPicker = ((HorizontalNumberPicker) view.findViewById(R.id.adultsNumberPicker));
        adultsNumberPicker.setMinValue(BOOKING_ADULTS_MIN);
        adultsNumberPicker.setValue(sessionData.adults);
        adultsNumberPicker.setMaxValue(BOOKING_ADULTS_MAX);

        childrenNumberPicker = ((HorizontalNumberPicker) view.findViewById(R.id.childrenNumberPicker));
        childrenNumberPicker.setMinValue(BOOKING_CHILDREN_MIN);
        childrenNumberPicker.setValue(sessionData.children);
        childrenNumberPicker.setMaxValue(BOOKING_CHILDREN_MAX);

        btnContinue = ((Button) view.findViewById(R.id.btnContinue));
        btnContinue.setTypeface(typefaceLatoRegular);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A blank load is issued before the real URL; onPageFinished returns early for
                // URLs without "http", so this load never triggers the page-name script.
                reservationWebView.loadUrl("");
                final String reservationURL = getReservationUrl();
                reservationWebView.loadUrl(reservationURL);
                // Index 1 is the WebView page; the back-arrow icon tells doBackNavigation's caller
                // that a step back is possible.
                aaaViewPager.setCurrentItem(1);

                setNavigationIcon(R.drawable.left_arrow2);

            }
        });

        //configure the reservationWebView
        reservationWebView = (WebView) view.findViewById(R.id.reservationWebView);
        //required to run the javascript
        reservationWebView.getSettings().setJavaScriptEnabled(true);
        reservationWebView.getSettings().setBuiltInZoomControls(false);
        reservationWebView.getSettings().setDomStorageEnabled(true);
        // The name "Android" is the object that the scripts injected in onPageFinished call into.
        reservationWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        //this will prevent the redirect from opening in a web browser
        reservationWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a failed load the overlay and WebView are both hidden, leaving the reload
                // control reachable; the stored description keeps updateWebViewVisibility from
                // showing the page again until a new load starts.
                fullScreenProgressIndicator.setVisibility(View.GONE);
                reservationWebView.setVisibility(View.GONE);
                progressIndicator.setText(null);
                lastWebError = description;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load clears the previous error, so a successful retry through btnReload
                // makes the WebView visible again.
                lastWebError = null;
            }

            //force tel type URL to not load, it is not a web URL
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Phone links are handled by a confirmation dialog instead of being loaded;
                // returning true stops the WebView from navigating.
                if (url.startsWith("tel:")) {
                    askLaunchCallAction(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Matches both http and https URLs; anything else, such as the blank load from
                // btnContinue, is ignored.
                if(!url.contains("http")) {
                    return;
                } else {
                    super.onPageFinished(view, url);

                    updateWebViewVisibility();
                    fullScreenProgressIndicator.setVisibility(View.GONE);
                    progressIndicator.setText(null);

                    // Each provider exposes its page name in a different JavaScript expression;
                    // the script passes that value to setPageNameAndroid, and any other provider
                    // sends no page name, so pageStateIndicator keeps its previous value.
                    if (null != bookingProvider) {
                        if (bookingProvider.equalsIgnoreCase("PCL")) {
                            reservationWebView.loadUrl("javascript:Android.setPageNameAndroid(rs_global.page);");
                        } else if (bookingProvider.equalsIgnoreCase("TST")) {
                            reservationWebView.loadUrl("javascript:Android.setPageNameAndroid(TST.aaaMobileData.page);");
                        }
                    }
                }
            }
        });

        reservationWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int progress) {

                // The overlay shows the loading text with the percentage, for example "Loading 40
                // %" if that is the string resource, and is hidden again at 100.
                fullScreenProgressIndicator.setVisibility(View.VISIBLE);
                final String loadingMessage = getResources().getString(R.string.loading) + " " + progress + " %";
                progressIndicator.setText(loadingMessage);
                if (progress == 100) {
                    fullScreenProgressIndicator.setVisibility(View.GONE);
                    progressIndicator.setText(null);
                    updateWebViewVisibility();
                }
                super.onProgressChanged(view, progress);
            }

        });

        // The pager holds three existing pages: the form, the WebView and a third page.
        reservationPagerAdapter = new ReservationPagerAdapter();
        aaaViewPager = (AAAViewPager) view.findViewById(R.id.reservationViewPager);
        aaaViewPager.setPagingEnabled(false);
        aaaViewPager.setAdapter(reservationPagerAdapter);
        // A limit of 3 is larger than the two neighbours a three-page pager can have, so all pages
        // stay attached.
        aaaViewPager.setOffscreenPageLimit(3);

        hotelNameTV = (TextView) view.findViewById(R.id.hotel_name_placeholder);
        hotelNameTV.setTypeface(typefaceLatoRegular);

        callPhoneNumber = (Button) view.findViewById(R.id.phone_number);
        callPhoneNumber.setTypeface(typefaceLatoRegular);
        btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setTypeface(typefaceLatoRegular);

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reloads the current WebView URL after an error; onPageStarted then clears
                // lastWebError.
                reservationWebView.reload();
            }
        });

    }

    @Override
    public boolean onBackAction() {
        return doBackNavigation();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a callbacks host the title is left alone; otherwise the hotel title is shown in the
        // toolbar.
        if(hotelReservationCallbacks == null) {
            setTitle(hotelTitle);
        }
        // markerPoiItem comes from the arguments or the host callbacks and must be non-null here.
        txtName.setText(markerPoiItem.getPoi().getName());
        hotelPhone = markerPoiItem.getPoi().getPhone();
        hotelNameTV.setText(hotelTitle);
        // The call button is wired only for a phone string longer than one character; otherwise it
        // keeps its layout text and has no click action.
        if (hotelPhone != null && hotelPhone.length() > 1) {
            callPhoneNumber.setText(hotelPhone);
            callPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call, unlike launchCallAction.
                    final Uri number = Uri.parse("tel:" + callPhoneNumber.getText());
                    final Intent dial = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(dial);
                }
            });
        }
    }

    /**
     * The WebView is shown only when the last load reported no error; called from both
     * onPageFinished and onProgressChanged at 100 percent.
     */
    private void updateWebViewVisibility() {
        if (lastWebError == null) {
            reservationWebView.setVisibility(View.VISIBLE);
        } else {
            reservationWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles back navigation within the reservation flow.
     * @return always true
     */
    public boolean doBackNavigation() {

        // Only page index 1, the WebView, has steps within the flow; from any other page the
        // fragment is popped at once.
        if (aaaViewPager.getCurrentItem() == 1) {
            // With no classified page name, back walks the WebView history while any history
            // remains.
            if (pageStateIndicator == null && reservationWebView.canGoBack()) {
                reservationWebView.goBack();
                setNavigationIcon(R.drawable.left_arrow2);
            } else if (FIRST_PAGE.equalsIgnoreCase(pageStateIndicator)) {
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                aaaViewPager.setCurrentItem(0);

                setNavigationIcon(R.drawable.x_icon_white);

                if(hotelReservationCallbacks == null) {
                    setTitle(hotelTitle);
                }
            } else if(LAST_PAGE.equalsIgnoreCase(pageStateIndicator)) {
                if(hotelReservationCallbacks == null) {
                    popMeOffBackStack();

                    setNavigationIcon(R.drawable.x_icon_white);
                }
            } else if(hotelReservationCallbacks == null) {
                popMeOffBackStack();
            }
        } else {
            popMeOffBackStack();
        }
        return true;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // DatePicker months are zero-based, as are Calendar months, so monthOfYear goes in
        // unchanged; the hour and minute already in the calendar are kept.
        selectedCalendarDate.set(year, monthOfYear, dayOfMonth);
        checkInDate = new Date(selectedCalendarDate.getTimeInMillis());
        txtCheckInDateDisplay.setText(simpleDateFormat.format(selectedCalendarDate.getTime()));
    }

    private void askLaunchCallAction(final String url) {

        // The prompt shows the number without its "tel:" prefix, after the localized call text.
        final String message = getActivity().getString(R.string.call) + " " + url.replace("tel:", "") + " ?";

        // The dialog cannot be dismissed by tapping outside or pressing back, so the user must
        // choose; only the positive button places the call.
        new MaterialDialog.Builder(getActivity())
                .content(message)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        launchCallAction(url);
                    }
                })
                .show();
    }
    private void launchCallAction(final String url) {
        final Intent search = new Intent(Intent.ACTION_CALL);
        // The character class keeps only digits, plus signs and the vertical bar, so spaces,
        // dashes and parentheses are removed before the number is rebuilt as a tel URI.
        search.setData(Uri.parse("tel:" + url.replaceAll("[^0-9|\\+]", "")));
        // The new-task flag lets the call activity start as its own task.
        search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(search);
    }

    /**
     * Builds the booking URL from the form values; provider codes are matched case-insensitively
     * and bookingVendorId identifies the hotel in both forms.
     */
    private String getReservationUrl() {
        final Uri.Builder builder = new Uri.Builder();
        // Only the time of day, six digits such as 143005, is used as the timestamp parameter.
        final SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        final String timestamp = sdf.format(new Date());

        final String provider = bookingProvider;
        Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "getReservationUrl provider is " + provider);
        // For a null or unrecognized provider nothing is set on the builder, so the returned URL
        // has no scheme, host or parameters.
        if(provider != null) {
            if(provider.equalsIgnoreCase("PCL")) {
                final SimpleDateFormat nfdf = new SimpleDateFormat("MM/dd/yyyy");
                // Both dates use month/day/four-digit-year form for this provider.
                final String checkInDateStr = nfdf.format(checkInDate);

                final Calendar checkOutCalendar = Calendar.getInstance();
                checkOutCalendar.setTime(checkInDate);
                // Check-out is check-in plus the nights value; Calendar rolls into the next month,
                // so a check-in on day 30 of a 31-day month with 3 nights gives day 2 of the next
                // month.
                checkOutCalendar.add(Calendar.DAY_OF_MONTH, nightsNumberPicker.getValue());

                final String checkOutDateStr = nfdf.format(checkOutCalendar.getTime());

                builder.scheme("https")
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
                        .appendQueryParameter("check_in", checkInDateStr)
                        .appendQueryParameter("check_out", checkOutDateStr)
                        .appendQueryParameter("timestamp", timestamp);
            } else if(provider.equalsIgnoreCase("TST")) {
                final Calendar checkInCalendar = Calendar.getInstance();
                checkInCalendar.setTime(checkInDate);

                final Calendar checkOutCalendar = Calendar.getInstance();
                checkOutCalendar.setTime(checkInDate);
                checkOutCalendar.add(Calendar.DAY_OF_MONTH, nightsNumberPicker.getValue());

                // Months are sent as month and day numbers, with 1 added because Calendar months
                // start at 0; the adults parameter is adults plus children, so 2 adults and 1
                // child send 3.
                builder.scheme("https")
                        .authority(bookingDomain)
                        .appendPath("hotel")
                        .appendPath("TripTikSearch")
                        .appendQueryParameter("devicecd", "SP")
                        .appendQueryParameter("propID", bookingVendorId)
                        .appendQueryParameter("checkinMonth", String.valueOf(checkInCalendar.get(Calendar.MONTH) + 1))
                        .appendQueryParameter("checkinDay", String.valueOf(checkInCalendar.get(Calendar.DAY_OF_MONTH)))
                        .appendQueryParameter("checkoutMonth", String.valueOf(checkOutCalendar.get(Calendar.MONTH) + 1))
                        .appendQueryParameter("checkoutDay", String.valueOf(checkOutCalendar.get(Calendar.DAY_OF_MONTH)))
                        .appendQueryParameter("adults", String.valueOf(adultsNumberPicker.getValue() + childrenNumberPicker.getValue()))
                        .appendQueryParameter("aaaMobileWrapped", "true")
                        .appendQueryParameter("refclickid", REF_CLICK_ID)
                        .appendQueryParameter("timestamp", timestamp);
            }
        }
        // The builder is built once for the log line and again for the return value; both give the
        // same string.
        Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "reservationURL = " + builder.build().toString());
        return builder.build().toString();
    }

    /**
     * Serves the three page views already present in the fragment layout instead of inflating new
     * ones.
     */
    private class ReservationPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(final View arg0, final Object arg1) {
            // Pages are matched by identity because instantiateItem returns the page view itself
            // as its key.
            return arg0 == (arg1);
        }

        /**
         * Maps positions 0 to 2 to the layout's page ids and returns the existing child found in
         * the container.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position_aaaMobileWrapped) {
            int resourceId = 0;
            switch (position_aaaMobileWrapped) {
                case 0:
                    resourceId = R.id.page_one;
                    break;
                case 1:
                    resourceId = R.id.page_two;
                    break;
                case 2:
                    resourceId = R.id.page_three;
                    break;
                default:
                    break;
            }
            return container.findViewById(resourceId);
        }
    }

    /**
     * Holds the form values shared between instances; the defaults are one night, two adults, no
     * children and the current time as check-in.
     */
    private static class Session implements Serializable, Parcelable {
        private int nights;
        private int adults;
        private int children;
        private Date checkinDate;
        private Calendar selectedDateCalendar;

        private static final int BOOKING_ADULTS_DEFAULT = 2;
        private static final int BOOKING_CHILDREN_DEFAULT = 0;
        private static final int BOOKING_NIGHTS_DEFAULT = 1;

        public Session() {
            nights = BOOKING_NIGHTS_DEFAULT;
            adults = BOOKING_ADULTS_DEFAULT;
            children = BOOKING_CHILDREN_DEFAULT;
            checkinDate = new Date();
            selectedDateCalendar = Calendar.getInstance();
        }

        /**
         * Fields are read in the same order writeToParcel writes them: date, calendar, nights,
         * adults, children.
         */
        Session(Parcel parcel) {
            long tmpCheckinDate = parcel.readLong();
            // A stored -1 marks a null check-in date.
            this.checkinDate = tmpCheckinDate == -1 ? null : new Date(tmpCheckinDate);
            this.selectedDateCalendar = (Calendar) parcel.readSerializable();
            this.nights = parcel.readInt();
            this.adults = parcel.readInt();
            this.children = parcel.readInt();
        }

        public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
            @Override
            public Session createFromParcel(Parcel source) {return new Session(source);}

            @Override
            public Session[] newArray(int size) {return new Session[size];}
        };

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // -1 stands for a missing date and is turned back into null by the parcel constructor.
            dest.writeLong(this.checkinDate != null ? this.checkinDate.getTime() : -1);
            dest.writeSerializable(this.selectedDateCalendar);
            dest.writeInt(this.nights);
            dest.writeInt(this.adults);
            dest.writeInt(this.children);
        }
    }

    /**
     * Exposed to page JavaScript under the name "Android" so loaded pages can report which booking
     * step they show.
     */
    public class WebAppInterface {
        Context context;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            context = c;
        }

        /**
         * JavaScript-bridge methods are called off the main thread, so the state and pager updates
         * are posted to the UI thread.
         */
        @JavascriptInterface
        public void setPageNameAndroid(final String pageName) {
            Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "setPageNameAndroid 0, pageName = " + pageName);
            // If the fragment is already detached, the page name is dropped.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "setPageNameAndroid 2 ");
                        if (RATES.equals(pageName)  || HOTEL_RATES.equals(pageName) || DATES_NOT_AVAILABLE.equals(pageName)) {
                            Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "setPageNameAndroid 3a ");
                            pageStateIndicator = FIRST_PAGE;
                        } else if (SUCCESS.equals(pageName) || COMPLETE_RESERVATION_VIEW.equals(pageName)) {
                            Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "setPageNameAndroid 3b ");
                            pageStateIndicator = LAST_PAGE;
                        } else if (HOTEL_LANDING.equals(pageName)|| HOTEL_AVAILABILITY.equals(pageName)) {
                            Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "setPageNameAndroid 3c ");
                            // Landing and availability pages switch the pager to its third page
                            // without changing pageStateIndicator.
                            aaaViewPager.setCurrentItem(2);
                        } else {
                            Log.d(HOTEL_RESERVATION_FRAGMENT_TAG, "setPageNameAndroid 3d ");
                            // Any unlisted page name, including null, resets the state so back
                            // navigation falls back to WebView history.
                            pageStateIndicator = null;
                        }
                    }
                });
            }
        }
    }


}
