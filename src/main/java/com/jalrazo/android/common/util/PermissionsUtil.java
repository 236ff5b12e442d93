package com.jalrazo.android.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jalrazo.android.common.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * Handles runtime permission request logic and warning messaging
 *
 */
public class PermissionsUtil {
	static final String TAG = PermissionsUtil.class.getSimpleName();
	public static final int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 8111;
	public static final int REQUEST_CODE_ASK_PERMISSIONS_STORAGE = 8112;
	public static final int REQUEST_CODE_ASK_PERMISSIONS_PHONE_CALL = 8113;
	public static final int REQUEST_CODE_ASK_PERMISSIONS_CONTACT = 8114;

	/**
	 * Checks if location permissions have been granted or not
	 *
	 * @param context
	 * @return Boolean
	 */
	public static boolean hasLocationPermissions(final Context context) {
		// A null context always reports false, even on versions before runtime permissions.
		boolean hasPermissions = false;
		if (context != null) {
			hasPermissions = true;
			// Before API 23 permissions are granted at install, so the check always passes there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int finePermissionCheck = ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_FINE_LOCATION);
				int coarsePermissionCheck = ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				// Either fine or coarse location is enough to count as granted.
				hasPermissions = (finePermissionCheck == PackageManager.PERMISSION_GRANTED)
						|| (coarsePermissionCheck == PackageManager.PERMISSION_GRANTED);
			}
			else {
				hasPermissions = true;
			}
		}
		return hasPermissions;
	}

	/**
	 * Checks if storage permissions have been granted or not
	 *
	 * @param context
	 * @return Boolean
	 */
	public static boolean hasStoragePermissions(final Context context) {
		boolean hasPermissions = false;
		if (context != null) {
			hasPermissions = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int readPermissionCheck = ActivityCompat.checkSelfPermission(context,
						Manifest.permission.READ_EXTERNAL_STORAGE);
				int writePermissionCheck = ActivityCompat.checkSelfPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Read or write access alone counts as granted, so one may still be missing when
				// this returns true.
				hasPermissions = (readPermissionCheck == PackageManager.PERMISSION_GRANTED)
						|| (writePermissionCheck == PackageManager.PERMISSION_GRANTED);
			}
			else {
				hasPermissions = true;
			}
		}
		return hasPermissions;
	}

	/**
	 * Checks if contact permissions have been granted or not
	 *
	 * @param context
	 * @return Boolean
	 */
	public static boolean hasContactsPermissions(final Context context) {
		boolean hasPermissions = false;
		if (context != null) {
			hasPermissions = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int readPermissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
				hasPermissions = (readPermissionCheck == PackageManager.PERMISSION_GRANTED);
			}
			else {
				hasPermissions = true;
			}
		}
		return hasPermissions;
	}

	/**
	 * Checks if phone call permissions have been granted or not
	 *
	 * @param context
	 * @return Boolean
	 */
	public static boolean hasPhoneCallPermissions(final Context context) {
		boolean hasPermissions = false;
		if (context != null) {
			hasPermissions = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int callPermissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
				hasPermissions = (callPermissionCheck == PackageManager.PERMISSION_GRANTED);
			}
			else {
				hasPermissions = true;
			}
		}
		return hasPermissions;
	}

	/**
	 * Requests location, storage, contacts and phone call permissions at the same time
	 *
	 * @param fragment
	 * @param requestCode
	 * @return Boolean to indicate if permission requests have been made
	 */
	public static boolean requestAllPermissions(final Fragment fragment, final int requestCode) {
		return requestPermissions(fragment, requestCode, true, true, true, true);
	}

	/**
	 * Requests location, storage, contacts and phone call permissions at the same time
	 *
	 * @param activity
	 * @param fragment
	 * @param requestCode
	 * @return Boolean to indicate if permission requests have been made
	 */
	public static boolean requestAllPermissions(final Activity activity, final Fragment fragment, final int requestCode) {
		return requestPermissions(activity, fragment, requestCode, true, true, true, true);
	}

	/**
	 * Requests passed in permissions all at once
	 *
	 * @param activity
	 * @param requestCode
	 * @return Boolean to indicate if permission requests have been made
	 */
	public static boolean requestPermissions(final Activity activity, final int requestCode, final boolean location,
		final boolean storage, final boolean contacts, final boolean phoneCall) {
		final List<String> permissions = new LinkedList<String>();
		// Each group is added only when it is asked for and not already held, so granted groups
		// are never asked for again.
		if (location && !hasLocationPermissions(activity)) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (storage && !hasStoragePermissions(activity)) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (contacts && !hasContactsPermissions(activity)) {
			permissions.add(Manifest.permission.READ_CONTACTS);
		}
		if (phoneCall && !hasPhoneCallPermissions(activity)) {
			permissions.add(Manifest.permission.CALL_PHONE);
		}
		// Returns false when nothing needs asking, so callers can go ahead right away instead of
		// waiting for a result callback.
		if (permissions.size() > 0) {
			final String[] permissionArray = new String[permissions.size()];
			permissions.toArray(permissionArray);
			ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Requests passed in permissions all at once
	 *
	 * @param fragment
	 * @param requestCode
	 * @return Boolean to indicate if permission requests have been made
	 */
	public static boolean requestPermissions(final Fragment fragment, final int requestCode, final boolean location,
		final boolean storage, final boolean contacts, final boolean phoneCall) {
		final List<String> permissions = new LinkedList<String>();
		// The fragment must be non-null; if it is not attached, its context is null and every
		// check reports not granted.
		if (location && !hasLocationPermissions(fragment.getContext())) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (storage && !hasStoragePermissions(fragment.getContext())) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (contacts && !hasContactsPermissions(fragment.getContext())) {
			permissions.add(Manifest.permission.READ_CONTACTS);
		}
		if (phoneCall && !hasPhoneCallPermissions(fragment.getContext())) {
			permissions.add(Manifest.permission.CALL_PHONE);
		}
		if (permissions.size() > 0) {
			final String[] permissionArray = new String[permissions.size()];
			permissions.toArray(permissionArray);
			fragment.requestPermissions(permissionArray, requestCode);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Requests passed in permissions all at once
	 *
	 * @param activity
	 * @param fragment
	 * @param requestCode
	 * @return Boolean to indicate if permission requests have been made
	 */
	public static boolean requestPermissions(final Activity activity, final Fragment fragment,
		final int requestCode, final boolean location,
		final boolean storage, final boolean contacts, final boolean phoneCall) {
		final List<String> permissions = new LinkedList<String>();
		// A non-null activity takes precedence, and its application context is used for the
		// checks; the fragment is read only when activity is null, so both must not be null.
		if (location && ((activity != null) ? !hasLocationPermissions(activity.getApplicationContext())
				: !hasLocationPermissions(fragment.getContext()))) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (storage && ((activity != null) ? !hasStoragePermissions(activity.getApplicationContext())
				: !hasStoragePermissions(fragment.getContext()))) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (contacts) {
			Log.d(TAG, "RunTimePermissions: LocationPermissions hasContactsPermission() was triggered!");
			if ((activity != null) ? !hasContactsPermissions(activity.getApplicationContext())
					: !hasContactsPermissions(fragment.getContext())) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}
		}
		if (phoneCall && ((activity != null) ? !hasPhoneCallPermissions(activity.getApplicationContext())
				: !hasPhoneCallPermissions(fragment.getContext()))) {
			permissions.add(Manifest.permission.CALL_PHONE);
		}
		if (permissions.size() > 0) {
			final String[] permissionArray = new String[permissions.size()];
			permissions.toArray(permissionArray);
			// The request goes through the same object that was checked, so the result reaches
			// that object's permission callback.
			if (activity != null) {
				ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
			}
			else {
				fragment.requestPermissions(permissionArray, requestCode);
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Shows a dialog telling the user that storage permission is required
	 */
	public static void notifyNoStoragePermission(final Activity activity) {
		new MaterialDialog.Builder(activity)
			.content(R.string.runtime_permissions_storage_required)
			.cancelable(false)
			.positiveText(android.R.string.ok).show();
	}

	/**
	 * Shows a dialog telling the user that contacts permission is required
	 */
	public static void notifyNoContactsPermission(final Activity activity) {
		new MaterialDialog.Builder(activity)
			.content(R.string.runtime_permissions_contacts_required)
			.cancelable(false)
			.positiveText(android.R.string.ok).show();
	}

	/**
	 * Shows a dialog telling the user that phone call permission is required
	 */
	public static void notifyNoCallPermission(final Activity activity) {
		new MaterialDialog.Builder(activity)
			.content(R.string.runtime_permissions_phone_call_required)
			.cancelable(false)
			.positiveText(android.R.string.ok).show();
	}

	/**
	 * Shows a dialog telling the user that location permission is required
	 */
	public static void notifyNoLocationPermission(final Activity activity) {
		// Uses the library's own ok string, unlike the other dialogs, which use the platform one.
		new MaterialDialog.Builder(activity)
			.content(R.string.runtime_permissions_location_required)
			.cancelable(false)
			.positiveText(R.string.ok).show();
	}

	/**
	 * Looks up one permission in the arrays passed to the permission result callback; the two
	 * arrays are matched by index.
	 */
	public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
		boolean isGranted = false;
		int index = 0;
		for (String perm : permissions) {
			// Only the first match counts; a permission that is not listed returns false.
			if (perm.equals(permission)) {
				isGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
				break;
			}
			index++;
		}
		return isGranted;
	}
}
