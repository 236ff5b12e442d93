/*
 * Small working replacement for TedPermission (gun0912, not served). check() asks the platform for each permission
 * (ContextCompat.checkSelfPermission; under Robolectric, the permissions the test granted the app). All granted: the
 * listener's onPermissionGranted(). Otherwise the denied title and message are shown in a dialog, and closing it
 * reports onPermissionDenied with the permissions that are not granted (at once where no dialog can be shown).
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

public class TedPermission {

	private final Context context;
	private PermissionListener listener;
	private String deniedTitle;
	private String deniedMessage;
	private String[] permissions = new String[0];

	private TedPermission(Context context) {
		this.context = context;
	}

	public static TedPermission with(Context context) {
		return new TedPermission(context);
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setDeniedTitle(String deniedTitle) {
		this.deniedTitle = deniedTitle;
		return this;
	}

	public TedPermission setDeniedMessage(String deniedMessage) {
		this.deniedMessage = deniedMessage;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * Only checks; unlike TedPermission, it never asks the system to grant a missing permission.
	 */
	public void check() {
		final ArrayList<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			listener.onPermissionGranted();
		} else if (context instanceof Activity && !TextUtils.isEmpty(deniedMessage)) {
			new AlertDialog.Builder(context).setTitle(deniedTitle).setMessage(deniedMessage)
					.setPositiveButton(android.R.string.ok, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							listener.onPermissionDenied(denied);
						}
					}).show();
		} else {
			listener.onPermissionDenied(denied);
		}
	}
}
