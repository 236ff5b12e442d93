/*
 * Stand-in for the ZBar barcode scanner activity (ZBarScanner, never published; it reads the camera through native
 * code). There is no camera here: what the "camera" sees is the text that a test or run puts into the starting intent
 * under SCANNED_TEXT. A text is returned at once as RESULT_OK with the extra "SCAN_RESULT"; no text is a cancelled
 * scan (RESULT_CANCELED), as when the user backs out of the real scanner.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

	/** Intent extra (stand-in only) holding the text in front of the camera. */
	public static final String SCANNED_TEXT = "standin.SCANNED_TEXT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(SCANNED_TEXT);
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		}
		finish();
	}
}
