/*
 * Wraps Crashlytics calls that add log lines, store key-value pairs and user details, and report
 * caught exceptions, each followed by a logcat line. Most setters skip null or empty input via
 * TextUtils.isEmpty, so a value stored earlier stays in place.
 */
package com.jalrazo.android.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsUtils {

	private static final String TAG = CrashlyticsUtils.class.getSimpleName();
	private static final String KEY_CLUB = "Club-ID";
	private static final String KEY_ZIPCODE = "ZipCode";

	public void logToFabric(String message) {
		Crashlytics.log(message);
		Log.i(TAG, "Message logged to crashlytics");
	}

	public void setClubCode(String clubCode) {
		// No empty check here, unlike the zip code setter: any club code, including null or empty,
		// is passed straight on.
		Crashlytics.setString(KEY_CLUB, clubCode);
		Log.i(TAG, "Club code logged to crashlytics");
	}

	public void setZipCode(String zipCode) {
		if (!TextUtils.isEmpty(zipCode)) {
			Crashlytics.setString(KEY_ZIPCODE, zipCode);
			Log.i(TAG, "Zip code logged to crashlytics");
		}
	}

	public void logWithKey(String key, String value) {
		// Both key and value must be non-empty; otherwise nothing goes to Crashlytics or logcat.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			Crashlytics.setString(key, value);
			Log.i(TAG, "Message logged to crashlytics with a key");
		}
	}

	public void setUserIdentifier(String identifier) {
		if (!TextUtils.isEmpty(identifier)) {
			Crashlytics.setUserIdentifier(identifier);
			Log.i(TAG, "User Identifier added");
		}
	}

	public void setUserName(String name) {
		if (!TextUtils.isEmpty(name)) {
			Crashlytics.setUserName(name);
			Log.i(TAG, "User name added");
		}
	}

	public void setUserEmail(String email) {
		if (!TextUtils.isEmpty(email)) {
			Crashlytics.setUserEmail(email);
			Log.i(TAG, "Email added");
		}
	}

	/**
	 * Log exceptions in Crashlytics that are not automatically logged
	 *
	 * @param exception
	 */
	public void logException(Exception exception) {

		Crashlytics.logException(exception);
		// getLocalizedMessage can return null, which concatenation prints as "null".
		Log.e(TAG, "Crash reported to Fabric - "
				+ exception.getLocalizedMessage());
	}

}
