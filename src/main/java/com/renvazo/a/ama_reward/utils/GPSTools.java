/*
 * Keeps one shared location helper that registers itself with the LocationManager for every
 * provider, stores each fix in the static locationLastKnow and passes fixes and provider on/off
 * events to a single OnLocationListener. Call start first, with a location permission granted;
 * stop unregisters and drops the listener. The same object shows a postal-code popup and turns a
 * postal code or an address into coordinates, using the RewardActivity's place predictions on a
 * background thread and then a Places lookup. Results go to PostalCodeLocation or AddressLocation,
 * and postal results also go to Globals.postalLat and postalLon, which getLocation uses when there
 * is no fix.
 */
package com.renvazo.a.ama_reward.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvazo.a.ama_reward.Interface.AddressLocation;
import com.renvazo.a.ama_reward.Interface.PostalCodeLocation;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.PlaceArrayAdapter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.listener.OnLocationListener;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GPSTools implements LocationListener {
	private static final double geoFormatterConstNum = 1000000.0;
	/**
	 * Formats a coordinate with six decimals and at least two integer digits, so 5.5 becomes
	 * "05.500000" and -75.7 becomes "-75.700000".
	 */
	public static final NumberFormat geoFormatter = new DecimalFormat("#00.000000");

	private LocationManager location;

	private OnLocationListener listener;

	/**
	 * Minimum time between updates, 60 000 ms, passed to requestLocationUpdates in start.
	 */
	private int intervalTime = 60 * 1000;

	/**
	 * Minimum movement in metres, 90, before a provider reports again.
	 */
	private float intervalDistance = 90;

	/**
	 * Created on the first getInstance call and then reused, so its LocationManager comes from the
	 * Context of that first call and later Context arguments are ignored.
	 */
	static GPSTools instance;

	/**
	 * Latest fix from any provider, shared by every caller of getLocation; null until
	 * onLocationChanged or getLastKnownGPSFix finds one.
	 */
	public static Location locationLastKnow;


	PostalCodeLocation postalCodeListener;

	AddressLocation addressLocationListener;

	/**
	 * Stops showLocationPopup from stacking popups; cleared only when the popup is closed or a
	 * valid postal code is submitted, so an invalid entry leaves it set and the popup open.
	 */
	boolean dialogShown;

	public AddressLocation getAddressLocationListener() {
		return addressLocationListener;
	}

	public void setAddressLocationListener(AddressLocation addressLocationListener) {
		this.addressLocationListener = addressLocationListener;
	}

	public void setPostalCodeListener(PostalCodeLocation postalCodeListener) {
		this.postalCodeListener = postalCodeListener;
	}

	private GPSTools(Context ctx) {
		location = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public static GPSTools getInstance(Context ctx) {
		if(instance == null) {
			instance = new GPSTools(ctx);
		}

		return instance;
	}

	@Override
	public void onProviderDisabled(String provider) {
		if(listener != null) {
			listener.onStatusChange(provider, LocationProvider.OUT_OF_SERVICE);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if(listener != null) {
			listener.onStatusChange(provider, LocationProvider.AVAILABLE);
		}
	}

	/**
	 * Returns true only when checkPermission and checkGps both pass; it shows nothing, and
	 * isGPSEnabled gives the same answer for the same context.
	 */
	public boolean isGPSEnabledNoDialog(Context ctx) {
		if(checkPermission(ctx) && checkGps(ctx)) {
			return true;
		}

		return false;
	}

	public boolean isGPSEnabled(Context ctx) {
		if(checkPermission(ctx) && checkGps(ctx)){
			return true;
		}

		return false;
	}

	/**
	 * Side result of the last checkPermission call; false only after a check on API 23 or later
	 * found fine location denied.
	 */
	static boolean osPermission = true;

	/**
	 * Checks only the GPS provider, so a device with network location on but GPS off returns
	 * false.
	 */
	public static boolean checkGps(Context ctx) {
		return ((LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Below API 23 permissions are granted at install, so this returns true; from 23 on only
	 * ACCESS_FINE_LOCATION counts, whereas start and getLastKnownGPSFix also accept coarse
	 * location alone.
	 */
	public static boolean checkPermission(Context ctx) {
		if (Build.VERSION.SDK_INT < 23) {
			// checking system version
			osPermission = true;
			return true;
		} else {
			// check for marshmallow permissions
			if(ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				osPermission = true;
				return true;
			}else {
				osPermission = false;
			}
		}
		return false;
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// The static copy is written before the listener runs, so a listener calling getLocation
		// already sees the new fix.
		GPSTools.locationLastKnow = newLocation;
		if(listener != null ){
			listener.onLocation(newLocation);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void start(OnLocationListener listener, Context ctx) {

		// Without fine or coarse permission nothing is registered and the listener is not stored,
		// so no callbacks arrive and no error is raised.
		if (	 ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
		}

		// Stored before getLastKnownGPSFix so a cached fix reaches this listener at once, before
		// any live update.
		this.listener = listener;
		getLastKnownGPSFix(ctx);
		if(location != null) {
			// Registers this object for every provider it is permitted to use, including disabled
			// ones. Each provider reports at most once per 60 000 ms and 90 m, so the listener can
			// receive a fix from each of them.
			for(String provider : location.getAllProviders()) {
				try {
					location.requestLocationUpdates(provider, intervalTime, intervalDistance, this);
				} catch (SecurityException e) {
					// This provider needs a permission that was not granted; skip it.
				}
			}
		}
	}

	/**
	 * One removeUpdates call cancels the registrations made for all providers in start; the
	 * listener is dropped, so start must be called again to receive fixes.
	 */
	public void stop() {
		if(location != null) {
			location.removeUpdates(this);
		}
		listener = null;
	}

	/**
	 * Walks providers in the order getAllProviders returns them and takes the first enabled one
	 * with a cached fix, not the newest or most accurate; that fix becomes locationLastKnow and
	 * goes to the listener if one is set.
	 */
	public void getLastKnownGPSFix(Context ctx) {

		if (	 ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		if(location == null) return;
		List<String> providers = location.getAllProviders();
		// Any exception, such as a SecurityException from a provider, ends the search quietly and
		// leaves locationLastKnow unchanged.
		try {
			for(String provider : providers) {
				if(location.isProviderEnabled(provider)) {
					Location l = location.getLastKnownLocation(provider);

					if(l != null) {
						GPSTools.locationLastKnow = l;
						if(listener != null) {
							listener.onLocation(l);
						}
						return;
					}
				}
			}
		}catch (Exception exception)
		{}
	}

	/**
	 * Falls back to the postal-code coordinates when there has been no fix; if the postal lookup
	 * failed or never ran, this is (0.0, 0.0).
	 */
	public static LatLng getLocation(Context context) {
		if(GPSTools.locationLastKnow == null){
			return new LatLng(Globals.postalLat,Globals.postalLon);
		}else {
			return  new LatLng(GPSTools.locationLastKnow.getLatitude(), GPSTools.locationLastKnow.getLongitude());
		}
	}

	/**
	 * Shows a non-cancellable popup pre-filled with Globals.postalCode. Continue shows an error
	 * message for an empty or invalid code and keeps the popup open; a valid code starts the
	 * lookup and closes the popup before the result arrives. The close icon dismisses it and calls
	 * onDismissPostalPopup, so postalCodeListener must be set before the user can tap it.
	 */
	public void showLocationPopup(final Context context) {

		if(dialogShown) return;

		dialogShown = true;

		final Dialog dialog = new Dialog(context,R.style.Theme_Dialog);
		dialog.setCancelable(false);
		// requestFeature has to come before setContentView, which Android requires for window
		// features.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.location_pop_up);
		dialog.getWindow().setGravity(Gravity.CENTER);
		ImageView closePopup = (ImageView) dialog.findViewById(R.id.close_popup);
		ImageView locationContinue = (ImageView) dialog.findViewById(R.id.location_continue);
		final EditText postalCode = (EditText) dialog.findViewById(R.id.location_postal_code);
		postalCode.setText(Globals.postalCode);
		closePopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(dialog != null){
					dialogShown = false;
					dialog.dismiss();
					postalCodeListener.onDismissPostalPopup();
				}
			}
		});
		locationContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(dialog != null){

					String inputPostalCode = postalCode.getText().toString();
					if(!inputPostalCode.equals("")){
						if(Globals.isPostalCodeValidCheck(inputPostalCode)){
							try {

								String postalcode = postalCode.getText().toString();
								StringBuilder x = new StringBuilder(postalcode);
								// The validator allows only 6 or 7 characters, so length 6 means
								// the space is missing: "K1A0B1" becomes "K1A 0B1" before the
								// lookup, while a 7-character code is passed as typed.
								boolean t = (postalcode.length() == 6);

								if (t)
									x.insert(3, " ");
								// The popup is dismissed only if getLatLong returns normally; the
								// lookup itself then runs on its own thread.
								getLatLong(x.toString(), context);
								dialogShown = false;
								dialog.dismiss();
							} catch (IOException e) {
								e.printStackTrace();

							}
						} else {

							String[] buttons = new String[1];
							buttons[0] = context.getResources().getString(R.string.Dismiss);
							MessageDialog promoCodeSend = new MessageDialog(context, "10000", MessageDialog.STYLE_HORIZONTAL_1, context.getResources().getString(R.string.MSG_TTL_INVALID_POSTALCODE), context.getResources().getString(R.string.MSG_TXT_INVALID_POSTALCODE), buttons);
							promoCodeSend.show();
						}
					}else {

						String[] buttons = new String[1];
						buttons[0] = context.getResources().getString(R.string.Dismiss);
						MessageDialog promoCodeSend = new MessageDialog(context, "10000", MessageDialog.STYLE_HORIZONTAL_1, context.getResources().getString(R.string.MSG_TTL_EMPTY_POSTALCODE), context.getResources().getString(R.string.MSG_TXT_EMPTY_POSTALCODE), buttons);
						promoCodeSend.show();
					}
				}
			}
		});
		if(!dialog.isShowing()){
			dialog.show();
		}

	}

	/**
	 * Runs on a new thread: gets predictions for the code from the activity's place adapter, then
	 * requests details for the first prediction, which mUpdatePlaceDetailsCallback handles.
	 * context must be a RewardActivity, and postalCodeListener must be set, because with no
	 * predictions the coordinates are zeroed and onPostalAPIFailure is called on this background
	 * thread.
	 */
	public void getLatLong(final String zip, final Context context) throws IOException {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// do background stuff here
				ArrayList<PlaceArrayAdapter.PlaceAutocomplete> predictions = ((RewardActivity) context).mPlaceArrayAdapter.getPredictions(zip);
				if (predictions != null && predictions.size() > 0) {
					String placeId = String.valueOf(predictions.get(0).placeId);
					Places.GeoDataApi.getPlaceById(((RewardActivity) context).mGoogleApiClient, placeId)
							.setResultCallback(mUpdatePlaceDetailsCallback);
				} else {
					Globals.postalLat = 0.0;
					Globals.postalLon = 0.0;
					postalCodeListener.onPostalAPIFailure();
				}

			}
		}).start();
	}

	/**
	 * On failure zeroes Globals.postalLat and postalLon and reports onPostalAPIFailure; on success
	 * takes the first place in the buffer.
	 */
	private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
			= new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			if (!places.getStatus().isSuccess()) {
				Globals.postalLat = 0.0;
				Globals.postalLon = 0.0;
				postalCodeListener.onPostalAPIFailure();
				// Request did not complete successfully
				Log.e("tag", "Place query did not complete. Error: " + places.getStatus().toString());
				return;
			}
			// Get the Place object from the buffer.
			final Place place = places.get(0);
			// Globals is written before the listener is called, so getLocation already returns the
			// new point inside onPostalCodeLocation.
			Globals.postalLat = place.getLatLng().latitude;
			Globals.postalLon = place.getLatLng().longitude;

			postalCodeListener.onPostalCodeLocation(Globals.postalLat,Globals.postalLon);

		}
	};

	/**
	 * Same flow as getLatLong but for free text; results go only to addressLocationListener, which
	 * must be set first, and Globals is left untouched.
	 */
	public void getLatLongFromAddress(final String address, final Context context) throws IOException {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// do background stuff here
				ArrayList<PlaceArrayAdapter.PlaceAutocomplete> predictions = ((RewardActivity) context).mPlaceArrayAdapter.getPredictions(address);
				// As in getLatLong, a null list is treated the same as no predictions.
				if (predictions != null && predictions.size() > 0) {
					String placeId = String.valueOf(predictions.get(0).placeId);
					Places.GeoDataApi.getPlaceById(((RewardActivity) context).mGoogleApiClient, placeId)
							.setResultCallback(mUpdateLocationDetailsCallback);
				} else {
					addressLocationListener.onAddressAPIFailure();
				}

			}
		}).start();
	}

	/**
	 * Reports the first place's latitude and longitude to onAddressLocation, or
	 * onAddressAPIFailure when the Places query fails.
	 */
	private ResultCallback<PlaceBuffer> mUpdateLocationDetailsCallback
			= new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			if (!places.getStatus().isSuccess()) {
				addressLocationListener.onAddressAPIFailure();
				// Request did not complete successfully
				Log.e("tag", "Place query did not complete. Error: " + places.getStatus().toString());
				return;
			}
			// Get the Place object from the buffer.
			final Place place = places.get(0);
			addressLocationListener.onAddressLocation(place.getLatLng().latitude,place.getLatLng().longitude);

		}
	};



}
