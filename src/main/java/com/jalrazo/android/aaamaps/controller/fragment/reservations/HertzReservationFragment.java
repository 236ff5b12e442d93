/*
 * Hosts a car-rental booking site in a WebView inside a toolbar dialog fragment. The
 * bookingProvider argument picks which start URL is built: "PCL" uses club data and the map POI,
 * and any other value uses the TST search form. newInstance packs the arguments, onCreate unpacks
 * them, and onViewCreated wires the WebView clients and a JavaScript bridge, then loads the URL on
 * pager page 1. After each page load, injected JavaScript reports the page name through the bridge
 * into pageStateIndicator, which back navigation reads to choose between stepping back in web
 * history and closing the fragment. Pick-up and drop-off times live in a static Session that the
 * picker callbacks keep ordered.
 */
package com.jalrazo.android.aaamaps.controller.fragment.reservations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.Club;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HertzReservationFragment extends ToolBarDialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String HERTZ_RESERVATION_FRAGMENT_TAG = "hertz_reservation_frag";
    /**
     * Page names that the page's own JavaScript reports through setPageNameAndroid. doBackTST and
     * doBackPCL compare them case-insensitively against pageStateIndicator.
     */
    private static final String FIRST_PAGE_TST = "car-availability";
    private static final String LAST_PAGE_TST = "booking";
    private static final String FIRST_PAGE_PCL = "home";
    private static final String LAST_PAGE_PCL = "success";
    public static final String ARG_BOOKING_DOMAIN = "bookingDomain";
    public static final String ARG_BOOKING_MOBILE_SRC = "bookingMobileSRC";
    public static final String ARG_BOOKING_PROVIDER = "bookingProvider";
    public static final String ARG_BOOKING_VENDOR_ID = "bookingVendorId";
    public static final String ARG_TITLE = "title";
    public static final String ARG_HERTZTITLE = "hertzTitle";
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";

    /**
     * Values for currentTag. They tell onDateSet and onTimeSet which Session date a picker result
     * belongs to, and they are also used as the picker dialogs' fragment tags.
     */
    private static final String PICK_UP_TAG = "PICKUP";
    private static final String DROP_OFF_TAG = "DROPOFF";
    private static final String BOOKING_DATE_FORMAT_DISPLAY = "EEEE, MMM d, y";
    private static final String BOOKING_TIME_FORMAT_DISPLAY = "hh:mm a";
    /**
     * Name under which WebAppInterface is exposed to page JavaScript. It must match the "Android."
     * prefix in the javascript: URLs run from onPageFinished.
     */
    private static final String ANDROID = "Android";

    /**
     * Static, so one Session is shared by every instance of this fragment for the life of the
     * process. Its defaults are computed once, when the class is initialised, from the clock at
     * that moment.
     */
    private static Session sessionData = new Session();
    private WebView reservationWebView;
    private AAAViewPager reservationViewPager;
    private DateFormat bookingDateFormatter;
    private DateFormat bookingTimeFormatter;
    /**
     * Set by each picker's click handler before the dialog is shown, and read when the result
     * comes back.
     */
    private String currentTag;
    /**
     * Last page name reported by the bridge. onPageFinished clears it before asking the page
     * again, so null means the current page has not reported a name (yet).
     */
    private String pageStateIndicator;
    private String bookingDomain;
    private String bookingMobileSRC;
    private String bookingProvider;
    private String bookingVendorId;
    private String title;
    private String hertzTitle;
    private MarkerPoiItem markerPoiItem;
    private LinearLayout fullScreenProgressIndicator;
    private TextView progressIndicator;
    private MaterialDialog errorDialog;
    private Button btnContinue;
    private TextView txtPickUpDateDisplay;
    private TextView txtPickUpTimeDisplay;
    private TextView txtDropOffDateDisplay;
    private TextView txtDropOffTimeDisplay;
    private TextView btnReload;
    /**
     * Description from the most recent onReceivedError. It is reset on every page start, and while
     * it is non-null updateWebViewVisibility keeps the WebView hidden.
     */
    private String lastWebError;

    /**
     * Stores every value as a fragment argument so onCreate can read it back, including when the
     * system re-creates the fragment.
     */
    public static HertzReservationFragment newInstance(String mFragmentTag,
                                                       MarkerPoiItem markerPoiItem,
                                                       String title,
                                                       String hertzTitle,
                                                       String bookingProvider,
                                                       String bookingMobileSRC,
                                                       String bookingVendorId,
                                                       String bookingDomain,
                                                       Boolean bShowToolbar) {
        HertzReservationFragment hertzReservationFragment = new HertzReservationFragment();
        hertzReservationFragment.setFragTag(mFragmentTag);
        hertzReservationFragment.putArg(ARG_TITLE, title);
        hertzReservationFragment.putArg("show_toolbar", bShowToolbar);
        hertzReservationFragment.putArg(ARG_MARKERPOIITEM, markerPoiItem);
        hertzReservationFragment.putArg(ARG_HERTZTITLE, hertzTitle);
        hertzReservationFragment.putArg(ARG_BOOKING_DOMAIN, bookingDomain);
        hertzReservationFragment.putArg(ARG_BOOKING_MOBILE_SRC, bookingMobileSRC);
        hertzReservationFragment.putArg(ARG_BOOKING_PROVIDER, bookingProvider);
        hertzReservationFragment.putArg(ARG_BOOKING_VENDOR_ID, bookingVendorId);
        return hertzReservationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment has arguments; a null getArguments() would throw here. The POI is
        // read back as a Serializable.
        markerPoiItem = (MarkerPoiItem) getArguments().getSerializable(ARG_MARKERPOIITEM);
        title = getArguments().getString(ARG_TITLE);
        hertzTitle = getArguments().getString(ARG_HERTZTITLE);
        bookingDomain = getArguments().getString(ARG_BOOKING_DOMAIN);
        bookingMobileSRC = getArguments().getString(ARG_BOOKING_MOBILE_SRC);
        bookingProvider = getArguments().getString(ARG_BOOKING_PROVIDER);
        bookingVendorId = getArguments().getString(ARG_BOOKING_VENDOR_ID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);

        setTitle(title);
        TextView mName = (TextView) view.findViewById(R.id.txtName);
        mName.setText(hertzTitle);

        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);

        ReservationPagerAdapter reservationPagerAdapter = new ReservationPagerAdapter();
        reservationViewPager = (AAAViewPager) view.findViewById(R.id.reservationViewPager);
        reservationViewPager.setAdapter(reservationPagerAdapter);
        // Swiping is disabled, so the visible page changes only through setCurrentItem calls in
        // this class.
        reservationViewPager.setPagingEnabled(false);
        reservationViewPager.setOffscreenPageLimit(2);
        reservationWebView = (WebView) view.findViewById(R.id.reservationWebView);
        // JavaScript must be on for the booking pages and for the javascript: URLs that query the
        // page name. DOM storage is enabled for the same pages.
        reservationWebView.getSettings().setJavaScriptEnabled(true);
        reservationWebView.getSettings().setBuiltInZoomControls(false);
        reservationWebView.getSettings().setDomStorageEnabled(true);
        // The page sees this object as window.Android, which is what the javascript: URLs call.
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
                // Clearing here lets a successful reload or navigation make the WebView visible
                // again.
                lastWebError = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only tel: links are intercepted and sent to a confirmation dialog. Returning
                // false lets the WebView load every other URL itself.
                if (url.startsWith("tel:")) {
                    askLaunchCallAction(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateWebViewVisibility();
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                // Cleared before the query below, so a name from the previous page cannot steer
                // back navigation. The page reports the new name asynchronously through
                // setPageNameAndroid.
                pageStateIndicator = null;
                if (bookingProvider != null) {
                    if (bookingProvider.equalsIgnoreCase("PCL")) {
                        // Runs in the page, reading a page global and passing it to the bridge. If
                        // the global is not defined there, nothing is reported and
                        // pageStateIndicator stays null.
                        reservationWebView.loadUrl("javascript:Android.setPageNameAndroid(rs_global.page);");
                    } else if (bookingProvider.equalsIgnoreCase("TST")) {
                        reservationWebView.loadUrl("javascript:Android.setPageNameAndroid(TST.aaaMobileData.page);");
                    }
                }
            }
        });

        reservationWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress events can arrive after the fragment has left its activity, and
                // getResources() would then throw.
                if (isActivityAttached()) {
                    fullScreenProgressIndicator.setVisibility(View.VISIBLE);

                    //Add loader by the count
                    String loading = getResources().getString(R.string.loading) + " " + progress + " %";

                    // For example, progress 45 shows the loading string followed by " 45 %".
                    progressIndicator.setText(loading);
                    // At 100 the loader is hidden and visibility is re-checked, so an error
                    // recorded during the load keeps the WebView hidden.
                    if (progress == 100) {
                        fullScreenProgressIndicator.setVisibility(View.GONE);
                        progressIndicator.setText(null);
                        updateWebViewVisibility();
                    }
                    super.onProgressChanged(view, progress);
                }
            }
        });

        btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current URL. onPageStarted then clears lastWebError, so a successful
                // retry shows the page again.
                reservationWebView.reload();
            }
        });

        // The provider is matched case-insensitively. Any value other than "PCL", including null,
        // takes the TST branch. Both branches show pager page 1, where the WebView is.
        if ("PCL".equalsIgnoreCase(bookingProvider)) {
            reservationWebView.loadUrl(this.getPricelineReservationURL());
            reservationViewPager.setCurrentItem(1);
        } else {
            reservationWebView.loadUrl(getTSTReservationUrl());
            reservationViewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onBackAction() {
        return doBackNavigation();
    }

    private boolean isBookingProviderTST() {
        return "TST".equalsIgnoreCase(bookingProvider);
    }

    private void askLaunchCallAction(final String phoneNumber) {
        // The "tel:" prefix is stripped only for display, and the question is built from the
        // localized "call" string.
        String callMess = getActivity().getString(R.string.call) + " " + phoneNumber.replace("tel:", "") + " ?";
        // The dialog cannot be dismissed by tapping outside. Only the positive button places the
        // call.
        new MaterialDialog.Builder(getActivity())
                .content(callMess)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        launchCallAction(phoneNumber);
                    }
                }).show();
    }

    private void updateWebViewVisibility() {
        if (lastWebError == null) {

            reservationWebView.setVisibility(View.VISIBLE);

        } else {

            reservationWebView.setVisibility(View.GONE);
        }
    }

    /**
     * phoneNumber still carries its "tel:" prefix here. The regex keeps only digits, '+' and '|',
     * so "tel:+1 (800) 555-0100" becomes "tel:+18005550100". ACTION_CALL dials directly, which
     * needs the CALL_PHONE permission on the platform.
     */
    private void launchCallAction(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        String strNumber = "tel:" + phoneNumber.replaceAll("[^0-9|\\+]", "");
        callIntent.setData(Uri.parse(strNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Opens a date picker seeded with the stored pick-up date and bounded below by minPickupDate.
     * The chosen date comes back through onDateSet.
     */
    private void setupPickUpDatePickerView(View view) {
        LinearLayout btnPickupDatePicker = (LinearLayout) view.findViewById(R.id.btnPickupDatePicker);
        btnPickupDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the dialog opens so that onDateSet routes the result to
                // pickupDateSet.
                currentTag = PICK_UP_TAG;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sessionData.pickUpDate);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        HertzReservationFragment.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

                Calendar minPickUpDate = Calendar.getInstance();
                minPickUpDate.setTime(sessionData.minPickupDate);
                datePickerDialog.setMinDate(minPickUpDate);
                datePickerDialog.show(getActivity().getFragmentManager(), PICK_UP_TAG);
            }
        });
    }

    private void setupPickUpTimePickerView(View view) {
        LinearLayout btnPickupTimePickerView = (LinearLayout) view.findViewById(R.id.btnPickUpTimePicker);
        btnPickupTimePickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTag = PICK_UP_TAG;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sessionData.pickUpDate);
                // The last argument turns off 24-hour mode, so the picker uses AM/PM. The result
                // arrives in onTimeSet.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        HertzReservationFragment.this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false
                );
                timePickerDialog.show(getActivity().getFragmentManager(), PICK_UP_TAG);
            }
        });
    }

    private void setupDropOffDatePickerView(View view) {
        LinearLayout btnDropOffDatePicker = (LinearLayout) view.findViewById(R.id.btnDropOffDatePicker);
        btnDropOffDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTag = DROP_OFF_TAG;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sessionData.dropOffDate);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        HertzReservationFragment.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // Recomputed from the current pick-up date (pick-up plus one hour), because the
                // pick-up may have changed since minDropOffDate was last set.
                sessionData.minDropOffDate = sessionData.getMinDropOffDate();
                Calendar minDropOffDate = Calendar.getInstance();
                minDropOffDate.setTime(sessionData.minDropOffDate);
                datePickerDialog.setMinDate(minDropOffDate);
                datePickerDialog.show(getActivity().getFragmentManager(), DROP_OFF_TAG);
            }
        });
    }


    private void setupDropOffTimePickerView(View view) {
        LinearLayout btnDropOffTimePicker = (LinearLayout) view.findViewById(R.id.btnDropOffTimePicker);
        btnDropOffTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTag = DROP_OFF_TAG;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sessionData.dropOffDate);
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        HertzReservationFragment.this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false
                );
                timePickerDialog.show(getActivity().getFragmentManager(), DROP_OFF_TAG);
            }
        });

        // Continue rebuilds the TST search from the Session dates rather than from the clock,
        // returns to pager page 1 and restores the provider title.
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Load a blank page first, then the reservation page.
                reservationWebView.loadUrl("");
                Uri url = getTSTReservationUri();
                reservationWebView.loadUrl(url.toString());
                reservationViewPager.setCurrentItem(1);
                setTitle(hertzTitle);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any open error dialog so it does not stay attached while the fragment is paused.
        hideErrorDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View view) {
        return null;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hertz_reservation;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // currentTag tells which date the picker was opened for. A result with any other tag is
        // ignored.
        if (datePickerDialog != null) {
            if (PICK_UP_TAG.equals(currentTag)) {
                pickupDateSet(year, month, day);
            } else if (DROP_OFF_TAG.equals(currentTag)) {
                dropOffDateSet(year, month, day);
            }
        }
    }

    /**
     * Replaces only the year, month and day and keeps the stored time of day. If the drop-off now
     * falls before the pick-up, the drop-off is reset to its default: pick-up day plus one, at
     * 09:00. For example, moving the pick-up two days later at 14:00 past the drop-off gives a
     * drop-off of the following day at 09:00.
     */
    private void pickupDateSet(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sessionData.pickUpDate);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        sessionData.pickUpDate = calendar.getTime();

        txtPickUpDateDisplay.setText(bookingDateFormatter.format(sessionData.pickUpDate));
        if (sessionData.dropOffDate.getTime() < sessionData.pickUpDate.getTime()) {
            sessionData.dropOffDate = sessionData.getDefaultDropOffDate();
            txtDropOffDateDisplay.setText(bookingDateFormatter.format(sessionData.dropOffDate));
            txtDropOffTimeDisplay.setText(bookingTimeFormatter.format(sessionData.dropOffDate));
        }
    }

    /**
     * Replaces the drop-off day and keeps its time, then clamps the result to at least one hour
     * after pick-up. With a pick-up of 10:00 and a drop-off moved onto that same day at 09:00, the
     * minimum is 11:00, so the drop-off becomes 11:00 and the time label is updated too.
     */
    private void dropOffDateSet(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sessionData.dropOffDate);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        sessionData.dropOffDate = calendar.getTime();
        sessionData.minDropOffDate = sessionData.getMinDropOffDate();
        if (sessionData.minDropOffDate.compareTo(sessionData.dropOffDate) > 0) {
            sessionData.dropOffDate = sessionData.minDropOffDate;
            txtDropOffTimeDisplay.setText(bookingTimeFormatter.format(sessionData.dropOffDate));
        }

        txtDropOffDateDisplay.setText(bookingDateFormatter.format(sessionData.dropOffDate));
    }

    /**
     * Builds the first TST search from the current clock, not from Session. The pick-up is one
     * hour from now and the drop-off 24 hours after that. At 14:20, the pick-up time is 15:20,
     * sent as "3 PM" because the "h aa" pattern drops the minutes. The month is sent as
     * three-letter English text.
     */
    private String getTSTReservationUrl() {
        Uri.Builder builder = new Uri.Builder();

        // These formatters use a fixed US English locale, so the "MMM" month text and the AM/PM
        // marker do not follow the device language.
        SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.US);
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("h aa", Locale.US);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        Date pickup = calendar.getTime();
        //drop-off one day after pick-up
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date dropoff = calendar.getTime();

        String pickupDay = sdfDay.format(pickup);
        String pickupMonth = sdfMonth.format(pickup);
        String pickupYear = sdfYear.format(pickup);
        String pickupTime = sdfTime.format(pickup);

        String dropoffDay = sdfDay.format(dropoff);
        String dropoffMonth = sdfMonth.format(dropoff);
        String dropoffYear = sdfYear.format(dropoff);
        String dropoffTime = sdfTime.format(dropoff);

        // The host comes from the bookingDomain argument, and the pick-up location is the POI id,
        // so markerPoiItem must be non-null here.
        builder.scheme("https")
                .authority(bookingDomain)
                .appendPath("car")
                .appendPath("TripTikSearch")
                .appendQueryParameter("devicecd", "PC")
                .appendQueryParameter("advancedSearch", "NO")
                .appendQueryParameter("searchBy", "P")
                .appendQueryParameter("searchType", "CAR")
                .appendQueryParameter("referer", "localhost")
                .appendQueryParameter("pickupCity", markerPoiItem.getPoi().getId())
                .appendQueryParameter("pickupDay", pickupDay)
                .appendQueryParameter("pickupMonth", pickupMonth)
                .appendQueryParameter("pickupYear", pickupYear)
                .appendQueryParameter("pickupTime", pickupTime)
                .appendQueryParameter("dropoffDay", dropoffDay)
                .appendQueryParameter("dropoffMonth", dropoffMonth)
                .appendQueryParameter("dropoffYear", dropoffYear)
                .appendQueryParameter("dropoffTime", dropoffTime)
                .appendQueryParameter("aaaMobileWrapped", "true");
        return builder.build().toString();
    }

    /**
     * Uses the same query parameters and formats as getTSTReservationUrl, but takes both dates
     * from the shared Session and returns a Uri.
     */
    private Uri getTSTReservationUri() {
        Uri.Builder builder = new Uri.Builder();

        SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.US);
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("h aa", Locale.US);

        String pickupDay = sdfDay.format(sessionData.pickUpDate);
        String pickupMonth = sdfMonth.format(sessionData.pickUpDate);
        String pickupYear = sdfYear.format(sessionData.pickUpDate);
        String pickupTime = sdfTime.format(sessionData.pickUpDate);

        String dropoffDay = sdfDay.format(sessionData.dropOffDate);
        String dropoffMonth = sdfMonth.format(sessionData.dropOffDate);
        String dropoffYear = sdfYear.format(sessionData.dropOffDate);
        String dropoffTime = sdfTime.format(sessionData.dropOffDate);

        builder.scheme("https")
                .authority(bookingDomain)
                .appendPath("car")
                .appendPath("TripTikSearch")
                .appendQueryParameter("devicecd", "PC")
                .appendQueryParameter("advancedSearch", "NO")
                .appendQueryParameter("searchBy", "P")
                .appendQueryParameter("searchType", "CAR")
                .appendQueryParameter("referer", "localhost")
                .appendQueryParameter("pickupCity", markerPoiItem.getPoi().getId())
                .appendQueryParameter("pickupDay", pickupDay)
                .appendQueryParameter("pickupMonth", pickupMonth)
                .appendQueryParameter("pickupYear", pickupYear)
                .appendQueryParameter("pickupTime", pickupTime)
                .appendQueryParameter("dropoffDay", dropoffDay)
                .appendQueryParameter("dropoffMonth", dropoffMonth)
                .appendQueryParameter("dropoffYear", dropoffYear)
                .appendQueryParameter("dropoffTime", dropoffTime)
                .appendQueryParameter("aaaMobileWrapped", "true");
        return builder.build();
    }

    /**
     * The association, club code and postal code come from the Club singleton. The club code is
     * sent twice, as club and as discountNumber1. The POI id and name fill the pick-up counter and
     * the location label.
     */
    private String getPricelineReservationURL() {
        Uri.Builder builder = new Uri.Builder();
        Club club = Club.getInstance(getActivity());
        String scheme = "https";
        String clubCode = club.getClubcode();
        builder.scheme(scheme)
                .authority("secure.rezserver.com")
                .appendPath("car_rentals")
                .appendQueryParameter("refid", bookingMobileSRC)
                .appendQueryParameter("association", club.getAssociation())
                .appendQueryParameter("club", clubCode)

                .appendQueryParameter("pickup_counters[HZ]", markerPoiItem.getPoi().getId())
                .appendQueryParameter("rs_cartype", "+")
                .appendQueryParameter("refclickid", "TTP")
                .appendQueryParameter("devicecd", "SP")
                .appendQueryParameter("companyref", "y")
                .appendQueryParameter("discountProvider1", "ZE")
                .appendQueryParameter("discountNumber1", clubCode)
                .appendQueryParameter("zip", club.getPostalCode())
                .appendQueryParameter("vendor", "ZE")
                .appendQueryParameter("location_name", markerPoiItem.getPoi().getName())
                .appendQueryParameter("web_app", "1");
        return builder.build().toString();
    }

    /**
     * Any earlier dialog is closed first, so at most one error dialog is showing. The reference is
     * kept so that onPause can cancel it.
     */
    private void showErrorDialog(int message) {
        hideErrorDialog();

        errorDialog = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(R.string.check_date_range)
                .content(message)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel)
                .build();
        errorDialog.show();
    }

    private void hideErrorDialog() {
        // The reference is cleared only when the dialog was showing. A dialog closed by its own
        // button keeps its reference until the next call.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
            errorDialog = null;
        }
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum val) {
        // The left text button is the "close" label that WebAppInterface installs on the final PCL
        // page.
        if (ActionButtonEnum.LeftTextButton.equals(val)) {
            //Close button click
            popMeOffBackStack();
        }
    }

    @Override
    protected boolean actionNavigationCallback() {
        return doBackNavigation();
    }

    private boolean doBackNavigation() {
        // Stops any load in progress, then dispatches on the provider with the same
        // case-insensitive "PCL" test used in onViewCreated.
        reservationWebView.stopLoading();
        if ("PCL".equalsIgnoreCase(this.bookingProvider)) {
            return doBackPCL();
        } else {
            return doBackTST();
        }
    }

    /**
     * Reports back as handled only while the WebView page (pager item 1) is current; otherwise
     * false lets the caller handle back. With no page name, one history step is taken. On the
     * first TST page, the WebView jumps back three, two or one entries, whichever history allows,
     * and closes the fragment if there is none. On the last page the fragment closes; on any other
     * page it steps back once or closes.
     */
    private boolean doBackTST() {
        boolean retVal = false;

        int position = reservationViewPager.getCurrentItem();
        if ( position == 1 ) {
            retVal = true;

            if ( this.pageStateIndicator == null && reservationWebView.canGoBack() ) {
                reservationWebView.goBack();

            } else if ( this.FIRST_PAGE_TST.equalsIgnoreCase(this.pageStateIndicator) ) {

                // Walk back up to three history entries
                if (reservationWebView.canGoBackOrForward(-3)) {
                    reservationWebView.goBackOrForward(-3);

                } else if (reservationWebView.canGoBackOrForward(-2)) {
                    reservationWebView.goBackOrForward(-2);

                } else if (reservationWebView.canGoBackOrForward(-1)) {
                    reservationWebView.goBackOrForward(-1);

                } else {
                    popMeOffBackStack();
                }

            } else if (this.LAST_PAGE_TST.equalsIgnoreCase(this.pageStateIndicator) ) {
                popMeOffBackStack();

            } else {

                if (reservationWebView.canGoBack()) {
                    reservationWebView.goBack();
                } else {
                    popMeOffBackStack();
                }
            }
        }
        return retVal;
    }

    /**
     * Same outer rules as doBackTST, except that reaching either the first or the last PCL page
     * closes the fragment directly instead of stepping back.
     */
    private boolean doBackPCL() {
        boolean retVal = false;

        int pagePosition = reservationViewPager.getCurrentItem();
        if ( pagePosition == 1 ) {
            retVal = true;

            if ( this.pageStateIndicator == null && reservationWebView.canGoBack() ) {
                reservationWebView.goBack();

            } else if ( this.FIRST_PAGE_PCL.equalsIgnoreCase(this.pageStateIndicator) ) {

                popMeOffBackStack();

            } else if ( this.LAST_PAGE_PCL.equalsIgnoreCase(this.pageStateIndicator) ) {
                popMeOffBackStack();

            } else {

                if (reservationWebView.canGoBack()) {
                    reservationWebView.goBack();

                } else {
                    popMeOffBackStack();
                }
            }
        }
        return retVal;
    }

    @Override
    protected String getConcreteClassName() {
        return HertzReservationFragment.class.getSimpleName();
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        // The chosen hour and minute are applied to the stored pick-up day. The result is accepted
        // only if it is not before a minimum computed now (the next rounded half hour). At 10:15
        // that minimum is 11:00, so choosing 10:30 on the same day shows the error dialog and
        // leaves the pick-up unchanged.
        if (PICK_UP_TAG.equals(currentTag)) {
            Calendar minPickupCal = Calendar.getInstance();
            minPickupCal.setTime(sessionData.getMinPickUpDate());
            Calendar selectedPickupCal = Calendar.getInstance();
            selectedPickupCal.setTime(sessionData.pickUpDate);
            selectedPickupCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedPickupCal.set(Calendar.MINUTE, minute);
            if (selectedPickupCal.compareTo(minPickupCal) >= 0) {
                sessionData.pickUpDate = selectedPickupCal.getTime();
                txtPickUpTimeDisplay.setText(bookingTimeFormatter.format(sessionData.pickUpDate));
            } else {
                showErrorDialog(R.string.pick_up_date_min_range_error);
            }
        } else if (DROP_OFF_TAG.equals(currentTag)) {
            Calendar minDropOffCal = Calendar.getInstance();
            // The drop-off minimum is one hour after the stored pick-up, and a time exactly at
            // that minimum is accepted because the test is >=.
            minDropOffCal.setTime(sessionData.getMinDropOffDate());
            Calendar selectedDropOffCal = Calendar.getInstance();
            selectedDropOffCal.setTime(sessionData.dropOffDate);
            selectedDropOffCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedDropOffCal.set(Calendar.MINUTE, minute);
            if (selectedDropOffCal.compareTo(minDropOffCal) >= 0) {
                sessionData.dropOffDate = selectedDropOffCal.getTime();
                txtDropOffTimeDisplay.setText(bookingTimeFormatter.format(sessionData.dropOffDate));
            } else {
                showErrorDialog(R.string.dropoff_date_min_range_error);
            }
        }
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setPageNameAndroid(final String pageName) {
            // Checked before getActivity() is used, because the page can call in after the
            // fragment has left its activity.
            if (isActivityAttached()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        HertzReservationFragment.this.pageStateIndicator = pageName;
                        // On the final PCL page, the back arrow is removed and a "close" text
                        // button is shown, which actionButtonCallback handles.
                        if ( LAST_PAGE_PCL.equalsIgnoreCase(pageStateIndicator) ) {
                            setNavigationIcon(null);
                            setLeftTitle(HertzReservationFragment.this.getText(R.string.close).toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Nothing is inflated or added to the pager. Positions 0 and 1 return the page_one and
     * page_two views that are already in the layout.
     */
    private class ReservationPagerAdapter extends PagerAdapter {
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
            }
            return collection.findViewById(resId);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page object is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }
    }

    /**
     * Holds the selected and minimum pick-up and drop-off dates. For parceling, each date is
     * written as epoch milliseconds, with -1 standing for null.
     */
    private static class Session implements Serializable, Parcelable {
        private Date pickUpDate;
        private Date minPickupDate;
        private Date dropOffDate;
        private Date minDropOffDate;

        /**
         * Order matters: the drop-off defaults read pickUpDate, so it has to be set first.
         */
        public Session() {
            pickUpDate = getDefaultPickUpDate();
            minPickupDate = getMinPickUpDate();
            dropOffDate = getDefaultDropOffDate();
            minDropOffDate = getMinDropOffDate();
        }

        /**
         * The fields must be read in the same order writeToParcel writes them. A -1 value is
         * turned back into null.
         */
        protected Session(Parcel in) {
            long pickuplong = in.readLong();
            pickUpDate = pickuplong == -1 ? null : new Date(pickuplong);
            long minpickuplong = in.readLong();
            minPickupDate = minpickuplong == -1 ? null : new Date(minpickuplong);
            long dropofflong = in.readLong();
            dropOffDate = dropofflong == -1 ? null : new Date(dropofflong);
            long mindropofflong = in.readLong();
            minDropOffDate = mindropofflong == -1 ? null : new Date(mindropofflong);
        }

        /**
         * Adds 30 minutes, then rounds to a half or full hour. At 10:50, 11:20 becomes 11:30. At
         * 10:15, 10:45 becomes 11:00.
         */
        private Date getDefaultPickUpDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 30);
            int min = calendar.get(Calendar.MINUTE);
            if ( min > 0 && min < 30 ) {
                calendar.set(Calendar.MINUTE, 30);
            } else if ( min < 60 ) {
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            return calendar.getTime();
        }

        /**
         * Recomputed from the clock on every call, so the minimum moves forward as time passes.
         */
        private Date getMinPickUpDate() {
            return getDefaultPickUpDate();
        }

        /**
         * Reads pickUpDate, so it must be called after that field is set. A pick-up at 14:30 gives
         * a minimum of 15:30.
         */
        private Date getMinDropOffDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pickUpDate);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            return calendar.getTime();
        }

        /**
         * The day after the pick-up, at 09:00 with minutes zeroed. A pick-up at 16:30 gives 09:00
         * the next day; seconds and milliseconds are carried over from the pick-up.
         */
        private Date getDefaultDropOffDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pickUpDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTime();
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
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here defines the parcel layout read by Session(Parcel).
            dest.writeLong(pickUpDate == null ? -1 : pickUpDate.getTime());
            dest.writeLong(minPickupDate == null ? -1 : minPickupDate.getTime());
            dest.writeLong(dropOffDate == null ? -1 : dropOffDate.getTime());
            dest.writeLong(minDropOffDate == null ? -1 : minDropOffDate.getTime());
        }
    }
}
