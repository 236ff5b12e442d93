package com.jalrazo.android.aaamaps.service.myroute;

import android.net.Uri;

import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteDownloadPdfAPIV2;

/**
 * The route PDF service (SOAP processRequest): the same request as its v2 twin, for a v1 callback
 * that is also told when the downloaded file is there.
 */
public class RouteDownloadPdfAPI extends RouteDownloadPdfAPIV2 {

    public RouteDownloadPdfAPI(RoutePDFDownloadCallback callback) {
        super(callback);
    }

    /**
     * Extends the v2 callback, so an instance can be passed straight to the v2 constructor.
     * onNewFileDownloaded is the one extra v1 event.
     */
    public interface RoutePDFDownloadCallback extends RouteDownloadPdfAPIV2.RoutePDFDownloadCallback {
        void onNewFileDownloaded(Uri fileUri);
    }
}
