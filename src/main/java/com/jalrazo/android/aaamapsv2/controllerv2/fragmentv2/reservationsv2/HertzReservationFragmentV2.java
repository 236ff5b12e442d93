/*
 * Shows a car-reservation web flow in a WebView that sits on a view pager with swiping turned off.
 * On view creation it builds a booking URL chosen by bookingProvider and loads it: "PCL" gets a
 * URL built from a club lookup and the POI, and any other value gets a TST search URL with default
 * dates. After each page finishes, an injected script reports the page name back through the
 * "Android" JavaScript interface into pageStateIndicator. That value, together with the WebView
 * history, drives the toolbar icon and back navigation. Date and time picker callbacks edit a
 * static Session whose drop-off date is kept at least one hour after pickup.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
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

@Deprecated
public class HertzReservationFragmentV2 extends ToolBarDialogFragment2 implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String HERTZ_RESERVATION_FRAGMENT_TAG = "hertz_reservation_frag";

    // Arguments Keys
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";
    public static final String ARG_TITLE = "title";
    public static final String ARG_HERTZTITLE = "hertzTitle";
    public static final String ARG_BOOKING_DOMAIN = "bookingDomain";
    public static final String ARG_BOOKING_MOBILE_SRC = "bookingMobileSRC";
    public static final String ARG_BOOKING_PROVIDER = "bookingProvider";
    public static final String ARG_BOOKING_VENDOR_ID = "bookingVendorId";

    // Local Constants
    private static final String BOOKING_DATE_FORMAT_DISPLAY = "EEEE, MMM d, y";
    private static final String BOOKING_TIME_FORMAT_DISPLAY = "hh:mm a";
    /**
     * Page names that the page script reports through setPageNameAndroid. PCL flows use "home" and
     * "success", and TST flows use "car-availability" and "booking"; back navigation and the
     * toolbar icon compare against these.
     */
    private static final String FIRST_PAGE_PCL = "home";
    private static final String LAST_PAGE_PCL = "success";
    private static final String FIRST_PAGE_TST = "car-availability";
    private static final String LAST_PAGE_TST = "booking";
    /**
     * Values compared with currentTag, so a picker callback knows whether it is editing the pickup
     * or the drop-off date.
     */
    private static final String PICK_UP_TAG = "PICKUP";
    private static final String DROP_OFF_TAG = "DROPOFF";

    /**
     * Name under which WebAppInterface is bound into page JavaScript. The scripts injected in
     * onPageFinished call Android.setPageNameAndroid, so this name and those scripts must match.
     */
    private static final String ANDROID = "Android";

    // Local Variables
    private LinearLayout fullScreenProgressIndicator;
    private String title;
    private String hertzTitle;
    private String bookingDomain;
    private String bookingMobileSRC;
    private String bookingProvider;
    private String bookingVendorId;
    /**
     * Page name last reported by the page script. It is reset to null in onPageFinished before the
     * script is asked again, and the back handlers treat null as unknown.
     */
    private String pageStateIndicator;
    private AAAViewPager reservationViewPager;
    private Button btnContinue;
    private String currentTag;
    private MaterialDialog errorDialog;
    private TextView btnReload;
    private TextView progressIndicator;

    /**
     * Used to render session dates and times into the display TextViews after a picker changes
     * them.
     */
    private DateFormat bookingDateFormatter;
    private DateFormat bookingTimeFormatter;

    /**
     * Static, so every instance of this fragment shares one Session. It is created when the class
     * is first used, so its default dates are based on that moment, not on when a fragment opens.
     */
    private static Session sessionData = new Session();

    private WebView reservationWebView;

    // The last error (useful for determining whether or not to show the WebView)
    private String lastWebError;

    // Local Variables
    private MarkerPoiItem markerPoiItem;

    Typeface typefaceLatoRegular;
    private TextView txtPickUpDateDisplay;
    private TextView txtPickUpTimeDisplay;
    private TextView txtDropOffDateDisplay;
    private TextView txtDropOffTimeDisplay;

    /**
     * Returns pages that already exist inside the pager's layout, looking them up by id instead of
     * inflating new views.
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
                case 2:
                    resId = 0;
                    break;
            }
            return collection.findViewById(resId);
        }

        @Override
        public int getCount() {
            // The count is fixed at three pages, matching the positions handled in
            // instantiateItem.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return arg0 == arg1;
        }
    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        /**
         * JavaScript-interface methods are called on a WebView background thread. For that reason
         * the state change is posted to the UI thread, and only while an activity is attached,
         * since getActivity would be unusable otherwise.
         */
        @JavascriptInterface
        public void setPageNameAndroid(final String pN) {

            if (isActivityAttached()) {

                HertzReservationFragmentV2.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageStateIndicator = pN;
                        // The PCL name is matched ignoring case, and the TST name exactly. On
                        // either last page the navigation icon becomes the close icon, so the
                        // toolbar shows that leaving now closes the flow.
                        if (LAST_PAGE_PCL.equalsIgnoreCase(pageStateIndicator) || LAST_PAGE_TST.equals(pN)) {
                            HertzReservationFragmentV2.this.setNavigationIcon(R.drawable.x_icon_white);
                        }
                    }
                });
            }

        }

    }

    /**
     * This will init the fragment with all the necessary references and pass it the content object to be displayed
     */
    public static HertzReservationFragmentV2 newInstance(String fragTag, MarkerPoiItem markerPoiItem,
                                                         String title,
                                                         String hertzTitle,
                                                         String bookingProvider,
                                                         String bookingMobileSRC,
                                                         String bookingVendorId,
                                                         String bookingDomain,
                                                         Boolean showToolbar) {

        // Every value goes into the argument bundle, so onCreate can read it back even when the
        // fragment is recreated. "show_toolbar" and "show_bottom_menu_bar" are plain string keys
        // rather than ARG_ constants.
        HertzReservationFragmentV2 fragment = new HertzReservationFragmentV2();
        fragment.setFragTag(fragTag);

        fragment.putArg(ARG_TITLE, title);
        fragment.putArg("show_toolbar", showToolbar);
        fragment.putArg(ARG_MARKERPOIITEM, markerPoiItem);
        fragment.putArg(ARG_HERTZTITLE, hertzTitle);
        fragment.putArg(ARG_BOOKING_DOMAIN, bookingDomain);

        fragment.putArg(ARG_BOOKING_MOBILE_SRC, bookingMobileSRC);
        fragment.putArg(ARG_BOOKING_PROVIDER, bookingProvider);
        fragment.putArg(ARG_BOOKING_VENDOR_ID, bookingVendorId);

        fragment.putArg("show_bottom_menu_bar", Boolean.valueOf(false));

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the arguments into fields. getArguments must be non-null, which holds when the
        // fragment is built through newInstance.
        super.onCreate(savedInstanceState);

        // Get all content data passed to this fragment
        markerPoiItem = (MarkerPoiItem) getArguments().getSerializable(ARG_MARKERPOIITEM);
        title = getArguments().getString(ARG_TITLE);
        hertzTitle = getArguments().getString(ARG_HERTZTITLE);
        bookingDomain = getArguments().getString(ARG_BOOKING_DOMAIN);
        bookingMobileSRC = getArguments().getString(ARG_BOOKING_MOBILE_SRC);
        bookingProvider = getArguments().getString(ARG_BOOKING_PROVIDER);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        // The close icon is the starting icon. onPageFinished swaps it for a back arrow once the
        // WebView has history.
        setNavigationIcon(R.drawable.x_icon_white);

        fullScreenProgressIndicator = (LinearLayout) rootView.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) rootView.findViewById(R.id.progressIndicator);
        progressIndicator.setTypeface(typefaceLatoRegular);

        setTitle(title);

        TextView txtName = (TextView) rootView.findViewById(R.id.txtName);
        txtName.setTypeface(typefaceLatoRegular);
        txtName.setText(hertzTitle);

        ReservationPagerAdapter rpa = new ReservationPagerAdapter();
        reservationViewPager = (AAAViewPager) rootView.findViewById(R.id.reservationViewPager);
        reservationViewPager.setAdapter(rpa);
        // With paging off the user cannot swipe; pages change only through setCurrentItem.
        reservationViewPager.setPagingEnabled(false);
        // A limit of 2 keeps all three pages attached at once.
        reservationViewPager.setOffscreenPageLimit(2);

        reservationWebView = (WebView) rootView.findViewById(R.id.reservationWebView);

        // JavaScript is needed for the page-name callback script, and DOM storage for web apps
        // that keep state in the page.
        reservationWebView.getSettings().setJavaScriptEnabled(true);
        reservationWebView.getSettings().setBuiltInZoomControls(false);
        reservationWebView.getSettings().setDomStorageEnabled(true);

        // Passes the activity as the interface's context, so this must run while the fragment is
        // attached.
        reservationWebView.addJavascriptInterface(new WebAppInterface(getActivity()), ANDROID);

        reservationWebView.setWebViewClient(new WebViewClient() {

            // On a load error, hides the overlay and the WebView and records the description.
            // Later visibility checks keep the WebView hidden until the next page start clears
            // lastWebError.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                fullScreenProgressIndicator.setVisibility(View.GONE);

                reservationWebView.setVisibility(View.GONE);

                progressIndicator.setText(null);

                lastWebError = description;
            }

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Clearing the error on every new load lets a successful retry, such as through
                // the reload button, show the WebView again when the page finishes.
                lastWebError = null;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open a confirm dialog instead of loading. Returning true stops the
                // WebView from handling them, and false lets it load every other URL itself.
                if (url.startsWith("tel:")) {
                    askLaunchCallAction(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Visibility is decided from lastWebError, which onReceivedError may have set
                // during this load.
                updateWebViewVisibility();

                fullScreenProgressIndicator.setVisibility(View.GONE);

                progressIndicator.setText(null);

                // The name is reset before the script is injected, because the reply arrives later
                // through setPageNameAndroid on the UI thread. For a provider that is neither PCL
                // nor TST, it stays null.
                pageStateIndicator = null;

                if (bookingProvider != null) {
                    if (bookingProvider.equalsIgnoreCase("PCL")) {
                        reservationWebView.loadUrl("javascript:Android.setPageNameAndroid(rs_global.page);");
                    } else if (bookingProvider.equalsIgnoreCase("TST")) {
                        reservationWebView.loadUrl("javascript:Android.setPageNameAndroid(TST.aaaMobileData.page);");
                    }
                }

                // A back arrow while WebView history exists, otherwise the close icon, since back
                // then leaves the flow.
                if (reservationWebView.canGoBack()) {
                    setNavigationIcon(R.drawable.left_arrow2);
                } else {
                    setNavigationIcon(R.drawable.x_icon_white);
                }

            }
        });

        reservationWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // getResources and the views need an attached fragment, and progress callbacks can
                // arrive after detaching.
                if ( isActivityAttached() ) {
                    fullScreenProgressIndicator.setVisibility(View.VISIBLE);

                    String loadAction = getResources().getString(R.string.loading);

                    // For example, progress 45 gives the loading string followed by " 45 %".
                    loadAction = loadAction + " " + progress + " %";

                    progressIndicator.setText(loadAction);

                    // At 100 percent this does the same cleanup as onPageFinished; both may run
                    // for one load.
                    if (progress == 100) {
                        fullScreenProgressIndicator.setVisibility(View.GONE);

                        progressIndicator.setText(null);

                        updateWebViewVisibility();

                    }
                    super.onProgressChanged(view, progress);
                }
            }
        });


        btnReload = (TextView) rootView.findViewById(R.id.btnReload);
        btnReload.setTypeface(typefaceLatoRegular);
        btnReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reservationWebView.reload();
            }
        });

        // "PCL" is matched ignoring case; anything else, including null, takes the TST URL. Both
        // branches move the pager to page 1, which the back handlers need, since they only act on
        // that page.
        if ("PCL".equalsIgnoreCase(bookingProvider)) {
            reservationWebView.loadUrl(getPricelineReservationURL());
            reservationViewPager.setCurrentItem(1);
        }
        else {
            reservationWebView.loadUrl(getTSTReservationUrl());
            reservationViewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onBackAction() {
        // Hardware back uses the same logic as the toolbar navigation icon.
        return doBackNavigation();
    }

    private void askLaunchCallAction(final String url) {
        // The prompt is the call string, the number with "tel:" removed, and " ?". The dialog
        // cannot be dismissed by tapping outside, and only OK places the call.
        String msg = getActivity().getString(R.string.call) + " " + url.replace("tel:", "") + " ?";
        new MaterialDialog.Builder(getActivity())
                .content(msg)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        launchCallAction(url);
                    }
                })
                .show();
    }

    private void updateWebViewVisibility() {
        // The WebView stays hidden while an error from the current load is recorded.
        if ( lastWebError == null ) {
            reservationWebView.setVisibility(View.VISIBLE);
        } else {
            reservationWebView.setVisibility(View.GONE);
        }
    }

    private void launchCallAction(String strPhone) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        // The character class keeps digits, '+' and a literal '|'. For example, "(555) 010-0100"
        // becomes "5550100100". ACTION_CALL dials at once and needs the CALL_PHONE permission.
        phoneIntent.setData(Uri.parse("tel:" + strPhone.replaceAll("[^0-9|\\+]", "")));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(phoneIntent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps the error dialog from outliving the visible fragment.
        hideErrorDialog();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container) {
        return  null;
    }

    @Override
    protected String getConcreteClassName() {
        return HertzReservationFragmentV2.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hertz_reservation_v2;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // A null dialog is ignored. Otherwise the callback is routed by currentTag, and a tag that
        // matches neither constant changes nothing.
        if ( dialog != null ) {
            if ( PICK_UP_TAG.equals(currentTag) ) {
                pickupDateSet(year, monthOfYear, dayOfMonth);
            } else
            if ( DROP_OFF_TAG.equals(currentTag) ) {
                dropOffDateSet(year, monthOfYear, dayOfMonth);
            }
        }
    }

    /**
     * Replaces the year, month and day and keeps the time of day; monthOfYear is zero-based like
     * Calendar's. If drop-off now falls before pickup, it resets to the day after pickup at 9:00.
     * For example, pickup moved to the 10th at 14:00 with drop-off on the 8th makes drop-off the
     * 11th at 9:00.
     */
    private void pickupDateSet(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.setTime(sessionData.pickUpDate);
        c.set(year, monthOfYear, dayOfMonth);
        sessionData.pickUpDate = c.getTime();
        if ( (sessionData.dropOffDate.getTime()) < (sessionData.pickUpDate.getTime()) ) {
            sessionData.dropOffDate = sessionData.getDefaultDropOffDate();
            txtDropOffDateDisplay.setText(bookingDateFormatter.format(sessionData.dropOffDate));
            txtDropOffTimeDisplay.setText(bookingTimeFormatter.format(sessionData.dropOffDate));
        }
    }

    /**
     * The minimum is pickup plus one hour. For example, pickup on the 10th at 14:00 and a drop-off
     * date of the 10th keeping 9:00 is clamped to 15:00 and the time label is updated. The date
     * label is refreshed in every case.
     */
    private void dropOffDateSet(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.setTime(sessionData.dropOffDate);
        c.set(year, monthOfYear, dayOfMonth);
        sessionData.dropOffDate = c.getTime();
        sessionData.minDropOffDate = sessionData.getMinDropOffDate();
        if ( sessionData.minDropOffDate.compareTo(sessionData.dropOffDate) > 0 ) {
            sessionData.dropOffDate = sessionData.minDropOffDate;
            txtDropOffTimeDisplay.setText(bookingTimeFormatter.format(sessionData.dropOffDate));
        }
        txtDropOffDateDisplay.setText(bookingDateFormatter.format(sessionData.dropOffDate));
    }

    /**
     * Uses fresh defaults instead of sessionData: pickup is one hour from now, and drop-off is one
     * day after that. The "h aa" format gives values such as "3 PM". All formats use the US
     * locale and the default time zone.
     */
    private String getTSTReservationUrl() {
        // For example, at 10:20 on the last day of a year, pickup is 11:20, sent as day "31",
        // month "Dec" and time "11 AM" with the minutes dropped. Drop-off rolls to "01", "Jan" and
        // the following year.
        final Uri.Builder b = new Uri.Builder();

        // 01 Parse output strings
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM", Locale.US);
        SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.US);
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("h aa", Locale.US);

        // 02 Get Next Hour
        Calendar cPickup = Calendar.getInstance();
        cPickup.setTime(new Date());
        // Adding to HOUR_OF_DAY carries into the day, month and year as needed, so 23:30 becomes
        // 00:30 on the next day.
        cPickup.add(Calendar.HOUR_OF_DAY, 1);
        Date pickupDate = cPickup.getTime();

        // 03 Get Next Day
        Calendar cDropOff = Calendar.getInstance();
        cDropOff.setTime(pickupDate);
        cDropOff.add(Calendar.DATE, 1);
        Date dropOffDate = cDropOff.getTime();

        // 04 Identify parts of the date
        String strPickupDay = simpleDateFormatDay.format(pickupDate);
        String strPickupMonth = simpleDateFormatMonth.format(pickupDate);
        String strPickupYear = simpleDateFormatYear.format(pickupDate);
        String strPickupHour = simpleDateFormatTime.format(pickupDate);

        String strDropOffDay = simpleDateFormatDay.format(dropOffDate);
        String strDropOffMonth = simpleDateFormatMonth.format(dropOffDate);
        String strDropOffYear = simpleDateFormatYear.format(dropOffDate);
        String strDropOffHour = simpleDateFormatTime.format(dropOffDate);

        // bookingDomain is the host and the POI id is the pickup location. Uri.Builder
        // percent-encodes every key and value.
        b.scheme("https")
                .authority(bookingDomain)
                .appendPath("car")
                .appendPath("TripTikSearch")
                .appendQueryParameter("devicecd", "PC")
                .appendQueryParameter("advancedSearch", "NO")
                .appendQueryParameter("searchBy", "P")
                .appendQueryParameter("searchType", "CAR")
                .appendQueryParameter("referer", "localhost")
                .appendQueryParameter("pickupCity", markerPoiItem.getPoi().getId())
                .appendQueryParameter("pickupDay", strPickupDay)
                .appendQueryParameter("pickupMonth", strPickupMonth)
                .appendQueryParameter("pickupYear", strPickupYear)
                .appendQueryParameter("pickupTime", strPickupHour)
                .appendQueryParameter("dropoffDay", strDropOffDay)
                .appendQueryParameter("dropoffMonth", strDropOffMonth)
                .appendQueryParameter("dropoffYear", strDropOffYear)
                .appendQueryParameter("dropoffTime", strDropOffHour)
                .appendQueryParameter("aaaMobileWrapped", "true");

        return b.build().toString();
    }

    /**
     * Builds the same query as getTSTReservationUrl but takes its dates from sessionData. Its
     * formatters use the default locale, so the month and AM/PM text follow the device language.
     */
    private Uri getTSTReservationUri() {
        final Uri.Builder b = new Uri.Builder();

        // 01 Parse output strings
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM");
        SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("h aa");

        // 02 Identify parts of the date
        String strPickupDay = simpleDateFormatDay.format(sessionData.pickUpDate);
        String strPickupMonth = simpleDateFormatMonth.format(sessionData.pickUpDate);
        String strPickupYear = simpleDateFormatYear.format(sessionData.pickUpDate);
        String strPickupHour = simpleDateFormatTime.format(sessionData.pickUpDate);

        String strDropOffDay = simpleDateFormatDay.format(sessionData.dropOffDate);
        String strDropOffMonth = simpleDateFormatMonth.format(sessionData.dropOffDate);
        String strDropOffYear = simpleDateFormatYear.format(sessionData.dropOffDate);
        String strDropOffHour = simpleDateFormatTime.format(sessionData.dropOffDate);

        b.scheme("https")
                .authority(bookingDomain)
                .appendPath("car")
                .appendPath("TripTikSearch")
                .appendQueryParameter("devicecd", "PC")
                .appendQueryParameter("advancedSearch", "NO")
                .appendQueryParameter("searchBy", "P")
                .appendQueryParameter("searchType", "CAR")
                .appendQueryParameter("referer", "localhost")
                .appendQueryParameter("pickupCity", markerPoiItem.getPoi().getId())
                .appendQueryParameter("pickupDay", strPickupDay)
                .appendQueryParameter("pickupMonth", strPickupMonth)
                .appendQueryParameter("pickupYear", strPickupYear)
                .appendQueryParameter("pickupTime", strPickupHour)
                .appendQueryParameter("dropoffDay", strDropOffDay)
                .appendQueryParameter("dropoffMonth", strDropOffMonth)
                .appendQueryParameter("dropoffYear", strDropOffYear)
                .appendQueryParameter("dropoffTime", strDropOffHour)
                .appendQueryParameter("aaaMobileWrapped", "true");

        return b.build();
    }

    /**
     * The host is fixed; the club lookup supplies the association, the club code (sent as both
     * club and discountNumber1) and the postal code. The builder encodes the brackets in
     * "pickup_counters[HZ]" and the "+" in rs_cartype.
     */
    private String getPricelineReservationURL() {
        final Uri.Builder b = new Uri.Builder();

        // 01 Do lookups
        Club club = Club.getInstance(getActivity());

        String clubcode = club.getClubcode();

        b.scheme("https")
                .authority("secure.rezserver.com")
                .appendPath("car_rentals")
                .appendQueryParameter("refid", bookingMobileSRC)
                .appendQueryParameter("association", club.getAssociation())
                .appendQueryParameter("club", clubcode)
                .appendQueryParameter("pickup_counters[HZ]", markerPoiItem.getPoi().getId())
                .appendQueryParameter("rs_cartype", "+")
                .appendQueryParameter("refclickid", "TTP")
                .appendQueryParameter("devicecd", "SP")
                .appendQueryParameter("companyref", "y")
                .appendQueryParameter("discountProvider1", "ZE")
                .appendQueryParameter("discountNumber1", clubcode)
                .appendQueryParameter("zip", club.getPostalCode())
                .appendQueryParameter("vendor", "ZE")
                .appendQueryParameter("location_name", markerPoiItem.getPoi().getName())
                .appendQueryParameter("web_app", "1");

        return b.build().toString();
    }

    private void showErrorDialog(int resId) {
        // Any dialog still showing is closed first, so at most one error dialog is on screen. The
        // new one can only be closed with its cancel button.
        hideErrorDialog();
        errorDialog = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(R.string.check_date_range)
                .content(resId)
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
        // The reference is cleared only when the dialog is showing. A dialog closed by its own
        // button stays referenced until the next call replaces it.
        if ( errorDialog != null && errorDialog.isShowing() ) {
            errorDialog.cancel();
            errorDialog = null;
        }
    }

    @Override
    protected void actionButtonCallback(ToolBarDialogFragment2.ActionButtonEnum actionButtonEnum) {

        // Only the left text button is handled; it closes the fragment outright, without stepping
        // back through the web history.
        if ( ToolBarDialogFragment2.ActionButtonEnum.LeftTextButton.equals(actionButtonEnum) ) {
            this.popMeOffBackStack();
        }
    }

    @Override
    protected boolean actionNavigationCallback() {
        return doBackNavigation();
    }

    private boolean doBackNavigation() {
        // Stops any load in progress before the history is inspected, so a half-loaded page does
        // not finish after the back step.
        reservationWebView.stopLoading();
        // Uses the same provider test as the initial load, so null or unknown providers take the
        // TST rules.
        if ( bookingProvider != null && bookingProvider.equalsIgnoreCase("PCL") ) {
            return doBackPCL();
        } else {
            return doBackTST();
        }
    }

    private boolean doBackTST() {
        // Acts only when the pager shows page 1, the web page, and then always reports the back
        // action as handled. On any other page it returns false.
        int currentItem = reservationViewPager.getCurrentItem();
        if (currentItem == 1) {
            // — compare the first page indicator with the current indicator, if this current value is null, let's assume the first page
            if (pageStateIndicator == null && reservationWebView.canGoBack()) {
                reservationWebView.goBack();
            } else if (FIRST_PAGE_TST.equalsIgnoreCase(pageStateIndicator)) {
                // — lets try to go back 3 — 2 — 1 times in the stack until we find the page that we are looking for
                if (reservationWebView.canGoBackOrForward(-3)) {
                    // Tries the largest jump the history allows, up to three entries, and closes
                    // the fragment when no entry exists.
                    reservationWebView.goBackOrForward(-3);
                } else if (reservationWebView.canGoBackOrForward(-2)) {
                    reservationWebView.goBackOrForward(-2);
                } else if (reservationWebView.canGoBackOrForward(-1)) {
                    reservationWebView.goBackOrForward(-1);
                } else {
                    this.popMeOffBackStack();
                }
            } else if (LAST_PAGE_TST.equalsIgnoreCase(pageStateIndicator)) {
                // — since we are on the last page, let's just close and dismiss the fragment
                this.popMeOffBackStack();
            } else {
                // — we are neither on the first page nor on the last, so let's assume that we can keep going back until we hit the marquee — the back page
                // — and if we are at the back page, we still have a back arrow present, so we can assume that we can still go back and gracefully revert
                // — back to the map screen
                if (reservationWebView.canGoBack()) {
                    reservationWebView.goBack();
                } else {
                    this.popMeOffBackStack();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean doBackPCL() {
        // Like doBackTST, except that the first page closes the fragment instead of jumping back
        // through the history.
        int currentItem = reservationViewPager.getCurrentItem();

        if (currentItem == 1) {
            // — compare the first page indicator with the current indicator, if this current value is null, let's assume the first page
            if (pageStateIndicator == null && reservationWebView.canGoBack()) {
                reservationWebView.goBack();
            } else if (FIRST_PAGE_PCL.equalsIgnoreCase(pageStateIndicator)) {
                // — since we are on the first page, let's just close and dismiss the fragment
                this.popMeOffBackStack();
            } else if (LAST_PAGE_PCL.equalsIgnoreCase(pageStateIndicator)) {
                // — since we are on the last page, let's just close and dismiss the fragment
                this.popMeOffBackStack();
            } else {
                // — we are neither on the first page nor on the last, so let's assume that we can keep going back until we hit the marquee — the back page
                // — and if we are at the back page, we still have a back arrow present, so we can assume that we can still go back and gracefully revert
                // — back to the map screen
                if (reservationWebView.canGoBack()) {
                    reservationWebView.goBack();
                } else {
                    this.popMeOffBackStack();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        // Sets the hour and minute on the stored date and accepts the result only if it is not
        // before the minimum. A rejected choice leaves the session unchanged and shows an error
        // dialog.
        if ( PICK_UP_TAG.equals(currentTag) ) {
            Calendar cMin = Calendar.getInstance();
            // The pickup minimum is recomputed from the current clock on every call, using the
            // same rounding as the default pickup. For example, at 10:10 the minimum is 11:00, so
            // 10:30 on today's date is rejected.
            cMin.setTime(sessionData.getMinPickUpDate());

            Calendar c = Calendar.getInstance();
            c.setTime(sessionData.pickUpDate);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            if ( c.compareTo(cMin) >= 0 ) {
                sessionData.pickUpDate = c.getTime();
                txtPickUpTimeDisplay.setText(bookingTimeFormatter.format(sessionData.pickUpDate));
            } else {
                showErrorDialog(R.string.pick_up_date_min_range_error);
            }
        } else
        if ( DROP_OFF_TAG.equals(currentTag) ) {
            Calendar cMin = Calendar.getInstance();
            // The drop-off minimum is one hour after the current pickup date, read fresh so
            // earlier pickup edits are taken into account.
            cMin.setTime(sessionData.getMinDropOffDate());

            Calendar c = Calendar.getInstance();
            c.setTime(sessionData.dropOffDate);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            if ( c.compareTo(cMin) >= 0 ) {
                sessionData.dropOffDate = c.getTime();
                txtDropOffTimeDisplay.setText(bookingTimeFormatter.format(sessionData.dropOffDate));
            } else {
                showErrorDialog(R.string.dropoff_date_min_range_error);
            }
        }
    }

    /**
     * Holds the editable pickup and drop-off dates and their minimums. It can be written either by
     * Java serialization or to a Parcel, where -1 stands for a null date.
     */
    private static class Session implements Serializable, Parcelable {

        private Date pickUpDate;
        private Date minPickupDate;
        private Date dropOffDate;
        private Date minDropOffDate;

        public Session() {
            super();

            // Order matters: pickUpDate must be set first, because both drop-off helpers read it,
            // and Calendar.setTime(null) throws.
            pickUpDate = getDefaultPickUpDate();
            minPickupDate = getMinPickUpDate();
            dropOffDate = getDefaultDropOffDate();
            minDropOffDate = getMinDropOffDate();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The four longs must be written in the same order that the Parcel constructor reads
            // them back.
            dest.writeLong(pickUpDate != null ? pickUpDate.getTime() : -1L);
            dest.writeLong(minPickupDate != null ? minPickupDate.getTime() : -1L);
            dest.writeLong(dropOffDate != null ? dropOffDate.getTime() : -1L);
            dest.writeLong(minDropOffDate != null ? minDropOffDate.getTime() : -1L);
        }

        protected Session(Parcel in) {
            long tmpPickUpDate = in.readLong();
            pickUpDate = tmpPickUpDate == -1L ? null : new Date(tmpPickUpDate);
            long tmpMinPickupDate = in.readLong();
            minPickupDate = tmpMinPickupDate == -1L ? null : new Date(tmpMinPickupDate);
            long tmpDropOffDate = in.readLong();
            dropOffDate = tmpDropOffDate == -1L ? null : new Date(tmpDropOffDate);
            long tmpMinDropOffDate = in.readLong();
            minDropOffDate = tmpMinDropOffDate == -1L ? null : new Date(tmpMinDropOffDate);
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

        /**
         * Adds 30 minutes and then rounds forward. Minutes from 1 to 29 become :30, and any other
         * value, including 0 and 30, moves to the next full hour. For example, 10:50 gives 11:20
         * and then 11:30, while 10:10 gives 10:40 and then 11:00. Seconds and milliseconds stay as
         * they were.
         */
        private Date getDefaultPickUpDate() {
            Calendar c = Calendar.getInstance();

            c.add(Calendar.MINUTE, 30);

            int minutes = c.get(Calendar.MINUTE);

            if (minutes > 0 && minutes < 30) {
                c.set(Calendar.MINUTE, 30);
            } else if (minutes < 60) {
                c.set(Calendar.MINUTE, 0);
                c.add(Calendar.HOUR_OF_DAY, 1);
            }

            return c.getTime();
        }

        /**
         * There is no stored rule of its own; the minimum is the current default, so it moves
         * forward as time passes.
         */
        private Date getMinPickUpDate() {
            return getDefaultPickUpDate();
        }

        /**
         * For example, pickup at 11:30 gives a minimum drop-off of 12:30; the hour add carries
         * over midnight when needed.
         */
        private Date getMinDropOffDate() {
            Calendar minDropOffDateByRule = Calendar.getInstance();
            minDropOffDateByRule.setTime(pickUpDate);
            minDropOffDateByRule.add(Calendar.HOUR_OF_DAY, 1);
            return minDropOffDateByRule.getTime();
        }

        private Date getDefaultDropOffDate() {
            // — next day after pick up, at 9:00
            Calendar dropOffDate = Calendar.getInstance();
            // Seconds and milliseconds are carried over from the pickup date. For example, pickup
            // at 11:30 on the 10th gives drop-off at 9:00 on the 11th.
            dropOffDate.setTime(pickUpDate);
            dropOffDate.add(Calendar.DAY_OF_MONTH, 1);
            dropOffDate.set(Calendar.HOUR_OF_DAY, 9);
            dropOffDate.set(Calendar.MINUTE, 0);
            return dropOffDate.getTime();
        }

    }

}
