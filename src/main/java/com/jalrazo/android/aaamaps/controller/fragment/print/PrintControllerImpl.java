/*
 * Builds an XML route request from the signed-in user's details and the route's locations, sends
 * it through RouteDownloadPdfAPI, then has the system DownloadManager fetch the returned PDF and
 * opens it with a viewer intent. print checks connectivity and the network preferences before
 * downloadRoutePDF assembles the payload, either from the drive-trip segments or from the loaded
 * itinerary route. When onNewPDFURL enqueues the download, a polling Runnable on a background
 * executor reports percent progress to the view on the UI thread. The broadcast receiver then
 * hands the finished file to onNewFileDownloaded. jobId, the task's paused flag and
 * lastRouteDestinationName are shared across these steps, and onResume and onPause must be called
 * in pairs because they register and unregister the receiver.
 */
package com.jalrazo.android.aaamaps.controller.fragment.print;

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
import android.util.Log;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.drivetrips.Segment;
import com.jalrazo.android.aaamaps.model.routing.LocObj;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.repository.drivetriproute.DriveTripRouteRepo;
import com.jalrazo.android.aaamaps.repository.preferences.PreferenceRepo;
import com.jalrazo.android.aaamaps.service.myroute.RouteDownloadPdfAPI;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintControllerImpl implements PrintController, RouteDownloadPdfAPI.RoutePDFDownloadCallback {

    /**
     * Appended to every generated download file name, both the destination-based names and the
     * timestamp fallback.
     */
    public static final String PDF_FILE_EXTENSION = ".pdf";
    private static final String TAG = PrintControllerImpl.class.getSimpleName();
    /**
     * MessageFormat template filled with a city name as {0} and a state abbreviation as {1}, used
     * for a location that has no latitude and longitude.
     */
    private static final String LOCATION_CITY_TEMPLATE = "<LOCATION Type=\"City\"><CITY Name=\"{0}\"><STATE Abbr=\"{1}\"></STATE></CITY></LOCATION>";
    /**
     * Filled with the street part, city, state, latitude and longitude, in that order, for a
     * location that has coordinates and at least one address part.
     */
    private static final String LOCATION_ADDRESS_TEMPLATE = "<LOCATION Type=\"Address\"><ADDRESS Location=\"{0}\"><CITY Name=\"{1}\"><STATE Abbr=\"{2}\"></STATE><GEOPOINT Lat=\"{3}\" Long=\"{4}\" Type=\"World\"></GEOPOINT></CITY></ADDRESS></LOCATION>";
    /**
     * Filled with latitude {0} and longitude {1} when a location has coordinates but no parsed
     * address parts.
     */
    private static final String LOCATION_GEOPOINT_TEMPLATE = "<LOCATION Type=\"Geopoint\"><GEOPOINT Lat=\"{0}\" Long=\"{1}\" Type=\"World\"></GEOPOINT></LOCATION>";
    /**
     * Placeholders {0} to {2} are club code, association and branch, {3} to {5} are customer last
     * name, first name and id, {6} and {7} are member name and number, {8} is the location count
     * and {9} is the concatenated LOCATION elements.
     */
    private static final String SOAP_REQUEST_PAYLOAD_TEMPLATE = "<AAAGIS_REQUEST><CLIENT><CLUB Code=\"{0}\" Association=\"{1}\" Branch=\"{2}\"/><CUSTOMER LastName=\"{3}\" FirstName=\"{4}\" UserId=\"{5}\"/><MEMBER Name=\"{6}\" Number=\"{7}\"/><SYSTEM_NAME System=\"GIS Test\"/><TBLOOKUP Url=\"http://www.tblookup.example/scripts/WebObjects.dll/Online.woa\"/></CLIENT><REQUEST Type=\"Quick Route\"><LOCATIONS Count=\"{8}\">{9}</LOCATIONS><ROUTE_ATTRIBUTES><ROUTE_ATTRIBUTE FileType=\"pdf\"/><ROUTE_ATTRIBUTE RouteColor=\"FF1C8D\"/><ROUTE_ATTRIBUTE type=\"largeMap\"/><ROUTE_ATTRIBUTE Type=\"map\"/><ROUTE_ATTRIBUTE Language=\"english\"/></ROUTE_ATTRIBUTES></REQUEST></AAAGIS_REQUEST>";
    /**
     * Shared by all instances; its two actions are added once in the static block when the class
     * loads.
     */
    private static IntentFilter DOWNLOAD_MANAGER_FILTER = new IntentFilter();
    /**
     * Opens a finished download: it reads the id carried by the broadcast, queries DownloadManager
     * for that row and passes its local URI on only when the status is successful, so clicking the
     * notification of a completed download opens the file again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) ||
                    DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                // Defaults to 0 when the extra is absent, and the query then filters on id 0.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // False when DownloadManager has no row for the id, in which case the broadcast is
                // ignored.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        onNewFileDownloaded(Uri.parse(uriString));

                    }
                }
            }
        }
    };
    private PrintFragmentView printFragmentView;
    /**
     * Set by enqueue in onNewPDFURL, read by the polling task on its worker thread and by
     * cancelPrintRequest; it stays 0 until a download is enqueued.
     */
    private long jobId;
    private RouteDownloadPdfAPI api;
    private DownloadManager downloadManager;
    private ConnectivityManager connectivityManager;

    private String downloadedFileName;
    /**
     * Selects the location source: true reads the drive-trip segments, false loads the current
     * itinerary route file.
     */
    private boolean isDialogMode;
    private User user;
    private PreferenceRepo preferenceRepo;
    private CurrentItineraryRouteRepo currentItineraryRouteRepo;
    private DriveTripRouteRepo driveTripRouteRepo;
    /**
     * Taken from the first route seen and never cleared here, so later prints on the same instance
     * reuse that name for the PDF file.
     */
    private String lastRouteDestinationName;
    /**
     * A single task instance is reused for every download, and its paused flag is shared with the
     * lifecycle methods and cancelPrintRequest.
     */
    private UpdateFileDownloadProgressTask updateFileDownloadProgressTask;

    /**
     * The user and repositories are read from the application context once, and that captured user
     * fills every later request.
     */
    public PrintControllerImpl(boolean isDialogMode
            , PrintFragmentView printFragmentView
            , DownloadManager downloadManager
            , ConnectivityManager connectivityManager
            , AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.printFragmentView = printFragmentView;
        this.downloadManager = downloadManager;
        this.connectivityManager = connectivityManager;
        api = new RouteDownloadPdfAPI(this);
        this.isDialogMode = isDialogMode;

        user = aaaMapsApplicationContext.getUser();
        preferenceRepo = aaaMapsApplicationContext.getPreferenceRepo();
        currentItineraryRouteRepo = aaaMapsApplicationContext.getCurrentItineraryRouteRepo();
        driveTripRouteRepo = aaaMapsApplicationContext.getDriveTripRouteRepo();
        updateFileDownloadProgressTask = new UpdateFileDownloadProgressTask();
    }

    /**
     * Clearing the paused flag does not restart a polling loop that has already ended; only
     * onNewPDFURL submits the task again.
     */
    @Override
    public void onResume() {
        printFragmentView.getApplicationContext().registerReceiver(receiver, DOWNLOAD_MANAGER_FILTER);
        updateFileDownloadProgressTask.setPaused(false);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException unless onResume registered the receiver
     * first. Setting paused makes a running poll loop stop at its next check and hide the
     * indicator.
     */
    @Override
    public void onPause() {
        printFragmentView.getApplicationContext().unregisterReceiver(receiver);
        updateFileDownloadProgressTask.setPaused(true);
    }

    @Override
    public void onDestroy() {
        printFragmentView.hideLoadingIndicator();
    }

    /**
     * Decides whether to download. When the preferences apply, Wi-Fi-only blocks every non-Wi-Fi
     * type, and with Wi-Fi-only off a TYPE_MOBILE connection still gets the warning. For example,
     * Wi-Fi-only on while on mobile data shows the warning instead of downloading.
     */
    @Override
    public void print(boolean setDefaultValue) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which is treated the same
        // as being disconnected.
        if (info == null || !info.isConnectedOrConnecting()) {
            printFragmentView.showOfflineView();
        } else {
            // A true argument skips both the ignore-settings and the network-type checks.
            if (setDefaultValue) {
                downloadRoutePDF();
            } else {
                if (preferenceRepo.isIgnoreSettings()) {
                    downloadRoutePDF();
                } else if ((preferenceRepo.isDownloadRoutePDFWIFIOnly() && info.getType() != ConnectivityManager.TYPE_WIFI) ||
                        (!preferenceRepo.isDownloadRoutePDFWIFIOnly() && info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                    printFragmentView.showNotOnWifiWarningMessage();
                } else {
                    downloadRoutePDF();
                }
            }
        }

    }

    /**
     * The loading indicator is shown before either branch. The dialog branch builds and sends the
     * request right away, while the other branch sends it from the asynchronous route-file
     * callback.
     */
    private void downloadRoutePDF() {
        printFragmentView.showGeneratingPdfMessageLoadingIndicator();
        if (isDialogMode) {
            String locationRequestPayload = "";
            LocObj lastLocationAdded = null;
            int locCount = 0;
            List<Segment> segments = driveTripRouteRepo.getSegments();
            for (Segment segment : segments) {
                Route route = segment.getRoute();
                if (lastRouteDestinationName == null) {
                    lastRouteDestinationName = route.getDestinationTextForRoute();
                }

                // The count sent as {8} is the sum of every segment's LocObj list size.
                locCount = locCount + route.getLocObjs().size();

                // the previous segment's last location is skipped so shared endpoints are not sent twice
                locationRequestPayload = locationRequestPayload + getLocationsFromRoute(route, lastLocationAdded);
                // Remembered so the next segment's getLocationsFromRoute can skip an identical
                // first location.
                if (route.getLocObjs().size() > 0){
                    lastLocationAdded = route.getLocObjs().get(route.getLocObjs().size() -1 );
                }
            }

            // The branch is always "1". Missing membership fields become empty strings, and the
            // member name is "First Last" only when both parts are present.
            String requestBody = MessageFormat.format(SOAP_REQUEST_PAYLOAD_TEMPLATE,
                    user.getClub().getClubcode(),
                    user.getClub().getAssociation(),
                    "1",
                    user.getMembershipInfo() != null && user.getMembershipInfo().getLastName() != null ? user.getMembershipInfo().getLastName() : "",
                    user.getMembershipInfo() != null && user.getMembershipInfo().getFirstName() != null ? user.getMembershipInfo().getFirstName() : "",
                    user.getCustKey() != null ? user.getCustKey() : "",
                    user.getMembershipInfo() != null && user.getMembershipInfo().getLastName() != null && user.getMembershipInfo().getFirstName() != null ? user.getMembershipInfo().getFirstName() + " " + user.getMembershipInfo().getLastName() : "",
                    user.getMemberNumber() != null ? user.getMemberNumber() : "",
                    locCount,
                    locationRequestPayload);

            Log.d(TAG, requestBody);
            api.request(requestBody);
        } else {
            // The callback can run after the view has detached, which is why the error path checks
            // isActivityAttached.
            currentItineraryRouteRepo.loadRouteFile(printFragmentView.getApplicationContext(), new CurrentItineraryRouteRepo.LoadItineraryRouteCallback() {
                @Override
                public void onRouteLoaded(Route route) {
                    List<LocObj> locObjs = route.getLocObjs();
                    // A null or empty location list sends no request.
                    if (locObjs != null && locObjs.size() > 0) {
                        if (lastRouteDestinationName == null) {
                            lastRouteDestinationName = route.getDestinationTextForRoute();
                        }

                        // Passing null means nothing is skipped at the start, and the count sent
                        // as {8} is this route's list size.
                        String locationPayload = "" + getLocationsFromRoute(route, null);
                        String requestBody = MessageFormat.format(SOAP_REQUEST_PAYLOAD_TEMPLATE,
                                user.getClub().getClubcode(),
                                user.getClub().getAssociation(),
                                "1",
                                user.getMembershipInfo() != null && user.getMembershipInfo().getLastName() != null ? user.getMembershipInfo().getLastName() : "",
                                user.getMembershipInfo() != null && user.getMembershipInfo().getFirstName() != null ? user.getMembershipInfo().getFirstName() : "",
                                user.getCustKey() != null ? user.getCustKey() : "",
                                user.getMembershipInfo() != null && user.getMembershipInfo().getLastName() != null && user.getMembershipInfo().getFirstName() != null ? user.getMembershipInfo().getFirstName() + " " + user.getMembershipInfo().getLastName() : "",
                                user.getMemberNumber() != null ? user.getMemberNumber() : "",
                                locObjs.size(),
                                locationPayload);

                        Log.d(TAG, requestBody);
                        api.request(requestBody);
                    }
                }

                @Override
                public void onRouteLoadedError() {
                    if (printFragmentView.isActivityAttached()) {
                        printFragmentView.showOfflineView();
                    }
                }
            });
        }
    }

    /**
     * Converts each LocObj into one LOCATION element and skips any entry equal to the one just
     * emitted. At the start it compares with the passed-in location, which lets segments share an
     * endpoint.
     */
    private String getLocationsFromRoute(Route route, LocObj lastLocationAdded) {
        List<LocObj> locObjs = route.getLocObjs();
        String locationPayload = "";
        LocObj locObjPrevious = lastLocationAdded;

        if(locObjs != null && locObjs.size() > 0){
            for(LocObj locObj : locObjs){
                String sla = "";
                String location = "";
                String city = "";
                String state = "";
                String rLat = "";
                String rLong = "";

                // Only the immediately preceding entry is compared, so duplicates that are not
                // adjacent are still emitted.
                if (locObj.equals(locObjPrevious)) {
                    continue;
                }

                sla = locObj.getSingleLineAddress();

                rLat = locObj.getRLat();
                rLong = locObj.getRLong();
                // Splits the single-line address on commas: the last part is the state, the one
                // before it is the city, and the rest is rejoined as the street. For example, "100
                // Main St, Springfield, IL 62701" gives state "IL", city " Springfield", which is
                // trimmed later, and location "100 Main St".
                if (Strings.notEmpty(sla)) {
                    String[] addrArr = sla.split(",");
                    // An address without a comma leaves location, city and state empty, so with
                    // coordinates it falls through to the geopoint template.
                    if (addrArr.length >= 2) {
                        state = normalizeState(addrArr[addrArr.length - 1]);
                        city = addrArr[addrArr.length - 2];

                        String addr = "";
                        for (int i = 0; i < addrArr.length - 2; i++) {
                            addr += addrArr[i] + ", ";
                        }
                        // With exactly two parts, for example "Springfield, IL", there is no
                        // street part, so the whole single-line address becomes the location.
                        if (Strings.isEmpty(addr)) {
                            addr = sla;
                        } else {
                            // Removes the trailing ", " left by the join loop.
                            addr = addr.substring(0, addr.length() - 2);
                        }
                        location = addr;
                    }
                }
                // Coordinates decide between the address and geopoint templates. Without them the
                // city template is used whatever was parsed.
                if (Strings.notEmpty(rLat) && Strings.notEmpty(rLong)) { //have latlong

                    if (Strings.isEmpty(location) && Strings.isEmpty(city) && Strings.isEmpty(state)) {
                        locationPayload += MessageFormat.format(LOCATION_GEOPOINT_TEMPLATE,
                                rLat,
                                rLong
                        );
                    } else {
                        locationPayload += MessageFormat.format(LOCATION_ADDRESS_TEMPLATE,
                                location != null && Strings.notEmpty(location) ? location.trim() : "",
                                city != null && Strings.notEmpty(city) ? city.trim() : "",
                                state != null && Strings.notEmpty(state) ? state : "",
                                rLat != null && Strings.notEmpty(rLat) ? rLat : "",
                                rLong != null && Strings.notEmpty(rLong) ? rLong : ""
                        );
                    }
                } else {
                    // The whole trimmed single-line address goes into the city name, not only the
                    // parsed city.
                    locationPayload += MessageFormat.format(LOCATION_CITY_TEMPLATE,
                            sla != null && Strings.notEmpty(sla) ? sla.trim() : "",
                            state != null && Strings.notEmpty(state) ? state : ""
                    );
                }

                // Updated only for emitted entries, since skipped ones continue before reaching
                // this line.
                locObjPrevious = locObj;
            }

        }
        return locationPayload;
    }


    /**
     * Applied to the last comma-separated part of an address. A null result makes the templates
     * receive an empty state.
     */
    private String normalizeState(String s) {
        if (Strings.notEmpty(s) && s.trim().length() >= 2) {
            // The length is checked after trimming, so a value such as " I" gives null.
            // Otherwise the value is cut to two characters, e.g.
            // " IL 62701" becomes "IL".
            s = s.trim().substring(0, 2);
            return s;
        } else {
            return null;
        }
    }

    /**
     * Clears the callback held by the API, pauses the polling loop and removes the enqueued job.
     * If nothing was enqueued, remove is called with jobId 0.
     */
    @Override
    public void cancelPrintRequest() {
        printFragmentView.hideLoadingIndicator();
        api.setCallback(null);
        updateFileDownloadProgressTask.setPaused(true);
        if (downloadManager != null) {
            downloadManager.remove(jobId);
        }
    }



    /**
     * Ignored when the view is detached. Otherwise it enqueues the PDF download and starts polling
     * its progress.
     */
    @Override
    public void onNewPDFURL(String pdfURL) {
        if (printFragmentView.isActivityAttached()) {
            Uri uri = Uri.parse(pdfURL);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (lastRouteDestinationName != null) {
                // Names longer than 19 characters keep their first 20. For example, a 25-character
                // destination becomes its first 20 characters plus ".pdf", while a 19-character
                // one is kept whole.
                if (lastRouteDestinationName.length() > 19) {
                    downloadedFileName = lastRouteDestinationName.substring(0, 20) + PDF_FILE_EXTENSION;
                } else {
                    downloadedFileName = lastRouteDestinationName + PDF_FILE_EXTENSION;
                }
            } else {
                // Fallback when no route supplied a destination name: "route" followed by the
                // current epoch milliseconds.
                downloadedFileName = "route" + new Date().getTime() + PDF_FILE_EXTENSION;
            }
            request.setTitle("Route " + downloadedFileName);
            request.setDescription("Downloading " + downloadedFileName + " to Downloads folder");
            // Saves into the app-specific external Downloads directory, which belongs to this
            // application rather than the shared Downloads folder.
            request.setDestinationInExternalFilesDir(printFragmentView.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, downloadedFileName);

            request.setVisibleInDownloadsUi(true);
            jobId = downloadManager.enqueue(request);

            // The paused flag is cleared before submitting, otherwise the loop would exit at once
            // after a cancel or pause. Each call creates a new single-thread executor.
            updateFileDownloadProgressTask.setPaused(false);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(updateFileDownloadProgressTask);

        }
    }

    /**
     * The indicator is hidden even when detached, but the viewer intent is sent only to an
     * attached view.
     */
    @Override
    public void onNewFileDownloaded(Uri fileUri) {
        printFragmentView.hideLoadingIndicator();
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(fileUri, "application/pdf");
        if (printFragmentView.isActivityAttached()) {
            printFragmentView.sendIntent(target);
        }
    }

    /**
     * The message is ignored, and every API error shows the offline view.
     */
    @Override
    public void onError(String message) {
        printFragmentView.showOfflineView();
    }

    static {
        // ACTION_NOTIFICATION_CLICKED is included so tapping the download notification also
        // reaches the receiver.
        DOWNLOAD_MANAGER_FILTER.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DOWNLOAD_MANAGER_FILTER.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    }

    /**
     * Polls DownloadManager for jobId in a loop with no delay between passes, posting percent
     * progress to the UI thread. It stops after the pass that sees success or failure, or once
     * paused is set.
     */
    private class UpdateFileDownloadProgressTask implements Runnable {

        private boolean paused;
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            try {
                boolean downloading = true;
                while (downloading && !paused) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(PrintControllerImpl.this.jobId);

                    Cursor cursor = PrintControllerImpl.this.downloadManager.query(q);
                    // Assumes a row exists for jobId. A missing row makes the following reads
                    // throw, which is handled by the catch below.
                    cursor.moveToFirst();
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Success and failure both end the loop after this pass, so progress is still
                    // posted one last time.
                    if (cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    } else if (cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // The 100L factor makes the arithmetic long, so large byte counts do not
                    // overflow int. For example, 512000 of 2048000 bytes gives 25.
                    final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);

                    if (PrintControllerImpl.this.printFragmentView.isActivityAttached()) {
                        PrintControllerImpl.this.printFragmentView.getHostActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                PrintControllerImpl.this.printFragmentView.showDownloadingPdfMessageLoadingIndicator(dl_progress);
                            }
                        });


                    cursor.close();
                    }
                }

                // Runs after the loop ends for any reason, including a pause from onPause or
                // cancelPrintRequest.
                if (PrintControllerImpl.this.printFragmentView.isActivityAttached()) {
                    PrintControllerImpl.this.printFragmentView.getHostActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            PrintControllerImpl.this.printFragmentView.hideLoadingIndicator();
                        }
                    });
                }
            } catch (RuntimeException e) {
                // Any RuntimeException from the cursor or view calls ends polling and shows the
                // offline view when attached.
                if (PrintControllerImpl.this.printFragmentView.isActivityAttached()) {
                    PrintControllerImpl.this.printFragmentView.showOfflineView();
                }
            }
        }
    }

}
