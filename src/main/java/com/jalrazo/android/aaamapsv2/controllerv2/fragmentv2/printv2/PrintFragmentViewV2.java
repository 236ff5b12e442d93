/*
 * Callbacks through which a print controller drives its screen: progress for generating and
 * downloading a PDF, offline and cellular warnings, closing, and sending an intent.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2;

import android.content.Intent;

import com.jalrazo.android.aaamaps.view.AAAMapsView;

public interface PrintFragmentViewV2 extends AAAMapsView {
	void showOfflineView();

	void showDownloadingPdfMessageLoadingIndicator(final int progress);

	void showGeneratingPdfMessageLoadingIndicator();

	void hideLoadingIndicator();

	void sendIntent(final Intent intent);

	void showNotOnWifiWarningMessage();
}
