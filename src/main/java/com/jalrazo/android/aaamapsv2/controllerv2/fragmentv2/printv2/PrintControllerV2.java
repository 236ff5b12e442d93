/*
 * Lifecycle, print and cancel actions a print screen calls on its controller, plus a
 * downloaded-file hook.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2;

import android.net.Uri;

public interface PrintControllerV2 {
    void onResume();
    void onPause();
    void onDestroy();
    void print(boolean force);
    void cancelPrintRequest();
    void onNewFileDownloaded(Uri uri);

}
