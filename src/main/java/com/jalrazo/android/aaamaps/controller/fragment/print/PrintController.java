/*
 * Contract for a print workflow driven by host lifecycle callbacks, downloaded files and
 * cancellation.
 */
package com.jalrazo.android.aaamaps.controller.fragment.print;

import android.net.Uri;

public interface PrintController {
    void print(boolean userFresh);

	void onDestroy();

    void onPause();

    void onResume();

    void onNewFileDownloaded(Uri fileUri);

	void cancelPrintRequest();
}
