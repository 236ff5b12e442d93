/*
 * Turns the current itinerary route into an XML request, sends it through RouteDownloadPdfAPIV2,
 * downloads the PDF at the URL the API returns with DownloadManager, and opens the result in a PDF
 * viewer. Control runs from print, which checks the network and preferences, to downloadRoutePDF,
 * which loads the route and builds the payload, and on to onNewPDFURL, which enqueues the download
 * and starts a polling task on a new single-thread executor. That task pushes progress to the
 * view, and the broadcast receiver reacts to a finished download by calling onNewFileDownloaded.
 * jobId is shared by the enqueue step, the polling task and cancelPrintRequest. onResume and
 * onPause must be called in pairs because they register and unregister the receiver.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.repository.preferences.PreferenceRepo;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.LocObjV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteDownloadPdfAPIV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the API callback so that the PDF URL or an error from the request comes back into
 * onNewPDFURL or onError.
 */
public class PrintControllerImplV2 implements PrintControllerV2, RouteDownloadPdfAPIV2.RoutePDFDownloadCallback {

    private static final String TAG = PrintControllerImplV2.class.getSimpleName();

    public static final String PDF_FILE_EXTENSION = ".pdf";

    /**
     * MessageFormat fills the placeholders in this order: club code and association, a fixed
     * branch, the customer's last name, first name and id, the member name and number, the
     * location count, the location XML, and an optional travel-date attribute.
     */
    private static final String SOAP_REQUEST_PAYLOAD_TEMPLATE =
        "<AAAGIS_REQUEST>"
            + "<CLIENT>"
            + "<CLUB Code=\"{0}\" Association=\"{1}\" Branch=\"{2}\"/>"
            + "<CUSTOMER LastName=\"{3}\" FirstName=\"{4}\" UserId=\"{5}\"/>"
            + "<MEMBER Name=\"{6}\" Number=\"{7}\"/>"
            + "<SYSTEM_NAME System=\"GIS Test\"/>"
            + "<TBLOOKUP Url=\"http://www.motorclub.example/scripts/WebObjects.dll/Online.woa\"/>"
            + "</CLIENT>"
            + "<REQUEST Type=\"Quick Route\">"
            + "<LOCATIONS Count=\"{8}\">"
            + "{9}"
            + "</LOCATIONS>"
            + "<ROUTE_ATTRIBUTES>"
            + "<ROUTE_ATTRIBUTE FileType=\"pdf\"/>"
            + "<ROUTE_ATTRIBUTE RouteColor=\"FF1C8D\"/>"
            + "<ROUTE_ATTRIBUTE type=\"largeMap\"/>"
            + "<ROUTE_ATTRIBUTE Type=\"map\"/>"
            + "<ROUTE_ATTRIBUTE Language=\"english\"/>"
            + "{10}"
            + "</ROUTE_ATTRIBUTES>"
            + "</REQUEST>"
            + "</AAAGIS_REQUEST>";

    /**
     * There are three location shapes, and getLocationsFromRoute picks one for each stop depending
     * on whether it has coordinates and parsed address parts.
     */
    private static final String LOCATION_GEOPOINT_TEMPLATE = "<LOCATION Type=\"Geopoint\"><GEOPOINT Lat=\"{0}\" Long=\"{1}\" Type=\"World\"></GEOPOINT></LOCATION>";
    private static final String LOCATION_ADDRESS_TEMPLATE = "<LOCATION Type=\"Address\"><ADDRESS Location=\"{0}\"><CITY Name=\"{1}\"><STATE Abbr=\"{2}\"></STATE><GEOPOINT Lat=\"{3}\" Long=\"{4}\" Type=\"World\"></GEOPOINT></CITY></ADDRESS></LOCATION>";
    private static final String LOCATION_CITY_TEMPLATE = "<LOCATION Type=\"City\"><CITY Name=\"{0}\"><STATE Abbr=\"{1}\"></STATE></CITY></LOCATION>";

    /**
     * This is filled only while it is still null, so the first route loaded by this controller
     * names the PDF files of every later download it makes.
     */
    private String lastRouteDestinationName;
    private String downloadedFileName;
    /**
     * The id returned by DownloadManager.enqueue. It is 0 until a download has been enqueued, and
     * each new download overwrites it.
     */
    private long jobId;

    private PrintFragmentViewV2 printFragmentView;
    private DownloadManager downloadManager;
    private ConnectivityManager connectivityManager;
    private RouteDownloadPdfAPIV2 api;
    private boolean isDialogMode;

    private User user;
    private PreferenceRepo preferenceRepo;
    private CurrentItineraryRouteRepoV2 currentItineraryRouteRepo;

    /**
     * A single instance is reused for every download. Lifecycle calls and cancelPrintRequest flip
     * its paused flag.
     */
    private UpdateFileDownloadProgressTask updateFileDownloadProgressTask;

    public PrintControllerImplV2(boolean isDialogMode,
        PrintFragmentViewV2 printFragmentView,
        DownloadManager downloadManager,
        ConnectivityManager connectivityManager,
        AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.printFragmentView = printFragmentView;
        this.downloadManager = downloadManager;
        this.connectivityManager = connectivityManager;
        this.api = new RouteDownloadPdfAPIV2(this);
        this.isDialogMode = isDialogMode;

        this.user = aaaMapsApplicationContext.getUser();
        this.preferenceRepo = aaaMapsApplicationContext.getPreferenceRepo();
        // The repository from the application context is cast, so it must be a
        // CurrentItineraryRouteRepoV2 or a ClassCastException is thrown here.
        this.currentItineraryRouteRepo = (CurrentItineraryRouteRepoV2) aaaMapsApplicationContext.getCurrentItineraryRouteRepoV2();
        this.updateFileDownloadProgressTask = new UpdateFileDownloadProgressTask();
    }

    @Override
    public void onResume() {
        // The receiver is registered on the application context. onPause must follow each
        // onResume, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        printFragmentView.getApplicationContext().registerReceiver(receiver, DOWNLOAD_MANAGER_FILTER);
        // This only clears the flag. A polling loop that has already exited is not resubmitted
        // here.
        updateFileDownloadProgressTask.setPaused(false);
    }

    @Override
    public void onPause() {
        printFragmentView.getApplicationContext().unregisterReceiver(receiver);
        // The polling loop checks this flag on each pass. Once paused it exits and hides the
        // loading indicator if the view is still attached.
        updateFileDownloadProgressTask.setPaused(true);
    }

    @Override
    public void onDestroy() {
        printFragmentView.hideLoadingIndicator();
    }

    @Override
    public void print(boolean force) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean networkIsConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!networkIsConnected){
            printFragmentView.showOfflineView();
        }else{
            if(force){
                downloadRoutePDF();
            }else if (preferenceRepo.isIgnoreSettings()) {
                downloadRoutePDF();
            } else if (preferenceRepo.isDownloadRoutePDFWIFIOnly() && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI || !preferenceRepo.isDownloadRoutePDFWIFIOnly() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                printFragmentView.showNotOnWifiWarningMessage();
            } else {
                downloadRoutePDF();
            }
        }
    }

    private void downloadRoutePDF() {
        // The indicator goes up before the route loads asynchronously. The callbacks below replace
        // or keep it.
        printFragmentView.showGeneratingPdfMessageLoadingIndicator();

        currentItineraryRouteRepo.loadRouteFile(printFragmentView.getApplicationContext(), new CurrentItineraryRouteRepoV2.LoadItineraryRouteCallback() {
            @Override
            public void onRouteLoaded(RouteV2 routeV2) {
                String getTravelDateXML = getTravelDateXML(routeV2);
                List<LocObjV2> locObjsList = routeV2.getLocObjs();

                // When the route has no stops, nothing is requested and no view method is called,
                // so the generating indicator stays up.
                if (locObjsList != null && locObjsList.size() > 0) {
                    if (lastRouteDestinationName == null) {
                        lastRouteDestinationName = routeV2.getDestinationTextForRoute();
                    }
                    // A null start stop means the comparison in the loop begins with no previous
                    // stop.
                    String locationsFromRoute = getLocationsFromRoute(routeV2, null);

                    // The branch is always "1", and missing membership or customer fields become
                    // "". The member name is the first name, a space and the last name, and it is
                    // filled only when both names are present.
                    String xmlPayload = MessageFormat.format(SOAP_REQUEST_PAYLOAD_TEMPLATE,
                        user.getClub().getClubcode(),
                        user.getClub().getAssociation(),
                        "1",
                        ((user.getMembershipInfo() != null && user.getMembershipInfo().getLastName() != null) ? user.getMembershipInfo().getLastName() : ""),
                        ((user.getMembershipInfo() != null && user.getMembershipInfo().getFirstName() != null) ? user.getMembershipInfo().getFirstName() : ""),
                        (user.getCustKey() != null ? user.getCustKey() : ""),
                        (user.getMembershipInfo() != null && user.getMembershipInfo().getLastName() != null && user.getMembershipInfo().getFirstName() != null ?
                            (user.getMembershipInfo().getFirstName() + " " + user.getMembershipInfo().getLastName()) : ""),
                        (user.getMemberNumber() != null ? user.getMemberNumber() : ""),
                        locObjsList.size(),
                        locationsFromRoute,
                        getTravelDateXML);
                    // The callback is set again here because cancelPrintRequest sets it to null to
                    // drop late replies.
                    api.setCallback(PrintControllerImplV2.this);
                    api.request(xmlPayload);
                }
            }

            @Override
            public void onRouteLoadedError() {
                // On a load error the offline view is used, and only while the activity is
                // attached.
                if (printFragmentView.isActivityAttached()) {
                    printFragmentView.showOfflineView();
                }
            }
        });
    }

    /**
     * The departure time is read as epoch milliseconds. The attribute, which carries the raw
     * string, is added only for a time later than now and not today, so a departure tomorrow adds
     * it and one later today does not. A value that cannot be parsed is logged and gives "".
     */
    private String getTravelDateXML(RouteV2 routeV2) {
        String getTravelDateXML = "";

        if (routeV2 != null && routeV2.getItinerary() != null && routeV2.getItinerary().getRouteOptions() != null && !Strings.isEmpty(routeV2.getItinerary().getRouteOptions().getDepartureTime())) {
            String departureTime = routeV2.getItinerary().getRouteOptions().getDepartureTime();
            try {
                Long departureTimeInMillis = Long.valueOf(departureTime);
                Date date = new Date(departureTimeInMillis);
                if (!DateUtils.isToday(date.getTime()) && date.getTime() > new Date().getTime()) {
                    getTravelDateXML = "<ROUTE_ATTRIBUTE travelDate=\"" + departureTime + "\"/>";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getTravelDateXML;
    }

    /**
     * Builds one XML fragment per sent stop and concatenates them into the {9} placeholder. The
     * single-line address is split on commas: the last part is the state, the second-last is the
     * city, and any earlier parts are the street.
     */
    private String getLocationsFromRoute(RouteV2 routeV2, LocObjV2 tripStartLocObj) {
        List<LocObjV2> locObjsList = routeV2.getLocObjs();
        String locationsXml = "";

        if (locObjsList != null && locObjsList.size() > 0) {
            // A stop equal to the one sent just before it is skipped
            LocObjV2 previousLocObj = tripStartLocObj;
            for (LocObjV2 locObj : locObjsList) {
                if (!locObj.equals(previousLocObj)) {
                        String singleLineAddress = locObj.getSingleLineAddress();
                        String lat = locObj.getRLat();
                        String lng = locObj.getRLong();
                        String state = "";
                        String city = "";
                        String streetAddress = "";

                        if (Strings.notEmpty(singleLineAddress)) {
                            String[] stateCheckArray = singleLineAddress.split(",");
                            // With fewer than two comma parts, state, city and street all stay
                            // empty, so the stop falls into the geopoint or city template.
                            if (stateCheckArray.length >= 2) {
                                state = normalizeState(stateCheckArray[stateCheckArray.length - 1]);
                                city = stateCheckArray[stateCheckArray.length - 2];

                                // Earlier parts are rejoined with ", " and the trailing separator
                                // is cut below. For example, "12 Oak St, Springfield, IL" gives
                                // street "12 Oak St", city " Springfield" (trimmed later) and
                                // state "IL".
                                for (int i = 0; i < stateCheckArray.length - 2; i++) {
                                    streetAddress += stateCheckArray[i] + ", ";
                                }
                                // With exactly two parts, such as "Springfield, IL", there is no
                                // street, so the whole single-line address is used as the street.
                                if (Strings.isEmpty(streetAddress)) {
                                    streetAddress = singleLineAddress;
                                } else {
                                    streetAddress = streetAddress.substring(0, streetAddress.length() - 2);
                                }
                            }
                        }

                        // Both coordinates are needed for the geopoint and address templates. Any
                        // stop missing either one uses the city template with its full single-line
                        // address as the city name.
                        if (Strings.notEmpty(lat) && Strings.notEmpty(lng)) {
                            if (Strings.isEmpty(streetAddress) && Strings.isEmpty(city) && Strings.isEmpty(state)) {
                                // A lat and lng without any address parts is sent as a geopoint location.
                                locationsXml += MessageFormat.format(LOCATION_GEOPOINT_TEMPLATE,
                                    lat,
                                    lng);
                            } else {
                                // A lat and lng with address parts is sent as a fully qualified address.
                                locationsXml += MessageFormat.format(LOCATION_ADDRESS_TEMPLATE,
                                    Strings.notEmpty(streetAddress) ? streetAddress.trim() : "",
                                    Strings.notEmpty(city) ? city.trim() : "",
                                    Strings.notEmpty(state) ? state : "",
                                    Strings.notEmpty(lat) ? lat : "",
                                    Strings.notEmpty(lng) ? lng : "");
                            }
                        } else {
                            // Without a lat and lng, only a city/state location is sent.
                            locationsXml += MessageFormat.format(LOCATION_CITY_TEMPLATE,
                                Strings.notEmpty(singleLineAddress) ? singleLineAddress.trim() : "",
                                Strings.notEmpty(state) ? state : "");
                        }

                        // Only a sent stop becomes the previous stop, so A,A,B sends A and B,
                        // while A,B,A sends all three.
                        previousLocObj = locObj;
                }
            }
        }
        return locationsXml;
    }

    /**
     * Keeps the first two characters of the trimmed last comma part, so " IL 62701" becomes "IL".
     * Anything shorter gives null.
     */
    private String normalizeState(String state) {
        if (Strings.notEmpty(state) && state.trim().length() >= 2) {
            // The length check uses the trimmed value, so " I" is treated as having no state.
            return state.trim().substring(0, 2);
        }
        return null;
    }

    @Override
    public void cancelPrintRequest() {
        printFragmentView.hideLoadingIndicator();
        api.setCallback(null);
        updateFileDownloadProgressTask.setPaused(true);
        if (downloadManager != null) {
            downloadManager.remove(jobId);
        }
    }

    @Override
    public void onNewPDFURL(String url) {
        if (printFragmentView.isActivityAttached()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (lastRouteDestinationName != null) {
                if (lastRouteDestinationName.length() > 19) {
                    downloadedFileName = lastRouteDestinationName.substring(0, 20) + PDF_FILE_EXTENSION;
                } else {
                    downloadedFileName = lastRouteDestinationName + PDF_FILE_EXTENSION;
                }
            } else {
                downloadedFileName = "route" + new Date().getTime() + PDF_FILE_EXTENSION;
            }
            request.setTitle("Route " + downloadedFileName);
            request.setDescription("Downloading " + downloadedFileName + " to Downloads folder");
            // The file goes into the Downloads folder of the app-specific external files
            // directory, not the shared Downloads directory.
            request.setDestinationInExternalFilesDir(printFragmentView.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, downloadedFileName);
            request.setVisibleInDownloadsUi(true);
            // Storing the new id here points the polling task and cancelPrintRequest at the newest
            // download.
            jobId = downloadManager.enqueue(request);
            updateFileDownloadProgressTask.setPaused(false);
            // A new single-thread executor is created for each download, and each one runs the
            // same task instance.
            ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            newSingleThreadExecutor.submit(updateFileDownloadProgressTask);
        }
    }

    @Override
    public void onNewFileDownloaded(Uri uri) {
        printFragmentView.hideLoadingIndicator();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");

        if (printFragmentView.isActivityAttached()) {
            printFragmentView.sendIntent(intent);
        }
    }

    @Override
    public void onError(String message) {
        printFragmentView.showOfflineView();
    }

    /**
     * Handles both completion and notification clicks, so tapping the finished download's
     * notification opens the PDF again. The id comes from the broadcast extra, defaults to 0, and
     * is not compared with jobId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) || DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cur = downloadManager.query(query);
                // The file is opened only when the queried row exists and its status is
                // STATUS_SUCCESSFUL. Failed downloads are ignored here.
                if (cur.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    String localUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    onNewFileDownloaded(Uri.parse(localUri));
                }
            }

        }
    };

    /**
     * A static filter for the two DownloadManager actions, shared by every controller instance and
     * used in onResume.
     */
    private static IntentFilter DOWNLOAD_MANAGER_FILTER = new IntentFilter();

    static {
        DOWNLOAD_MANAGER_FILTER.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DOWNLOAD_MANAGER_FILTER.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    }

    /**
     * Polls DownloadManager for jobId in a loop with no delay, sends percentage progress to the
     * view on the UI thread, and hides the indicator when it stops.
     */
    private class UpdateFileDownloadProgressTask implements Runnable {

        private boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            boolean isDownloadRunning = true;
            Cursor c;

            try {
                while (isDownloadRunning && !paused) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(jobId);

                    c = downloadManager.query(q);
                    // The result of moveToFirst is not checked. If the row is gone, reading it
                    // throws a RuntimeException, which the catch below turns into the offline
                    // view.
                    c.moveToFirst();
                    int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Only success or failure ends the loop. Pending, running and paused downloads
                    // keep polling until the paused flag is set.
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                        || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        isDownloadRunning = false;
                    }
                    // bytes_downloaded is widened by 100L so the multiply cannot overflow int.
                    // Before the server reports a size, bytes_total can be 0 or -1, and progress
                    // is shown as 0; e.g. 512 of 2048 bytes gives 25.
                    int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                    if (printFragmentView.isActivityAttached()) {
                        printFragmentView.getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                printFragmentView.showDownloadingPdfMessageLoadingIndicator(dl_progress);
                            }
                        });
                        c.close();
                    }
                }

                // Reached after completion, failure or pause alike, so each of them hides the
                // indicator.
                if (printFragmentView.isActivityAttached()) {
                    printFragmentView.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            printFragmentView.hideLoadingIndicator();
                        }
                    });
                }

            } catch (RuntimeException rte) {
                // Any runtime error while polling, including a cursor failure, switches the view
                // to offline on the UI thread.
                if (printFragmentView.isActivityAttached()) {
                    printFragmentView.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            printFragmentView.showOfflineView();
                        }
                    });
                }
            }
        }
    }
}
