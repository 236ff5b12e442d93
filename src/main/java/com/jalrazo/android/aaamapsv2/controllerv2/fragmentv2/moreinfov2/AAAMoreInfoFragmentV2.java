/*
 * Specializes a listing's more-info screen: it supplies a fixed app identifier, sends "tel:" links
 * to a call prompt, and switches the save button between Save and Unsave depending on whether the
 * shown item is already a saved place. It loads no extra JavaScript and does nothing when the page
 * finishes loading. The static factory creates an instance and passes every listing field to the
 * inherited addArguments.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamapsv2.R;

public class AAAMoreInfoFragmentV2 extends MoreInfoFragmentV2 {

	public static final String APP_ID = "ANDROIDMOBILE";

	/**
	 * Returns true for every URL, tel: or not; only tel: links lead to any action.
	 */
	@Override
	protected boolean handleUrl(String url) {


		// Handle telephone URLs
		if (url.startsWith("tel:")) {

			askLaunchCallAction(url);
		}
		return true;
	}

	@Override
	protected void loadJsFunctions() {

	}

	@Override
	protected void onPageLoadFinished() {

	}

	@Override
	protected String getAppId() {

		return APP_ID;
	}

	@Override
	protected void updateSaveButtonLabel() {

		// A point of interest that is a MyPlace counts as saved, so the button offers Unsave with
		// the filled icon; a null marker item or any other point of interest gets Save with the
		// empty icon.
		if (markerPoiItem != null && markerPoiItem.getPoi() instanceof MyPlace) {
			btnSave.setText(R.string.unsave);
			Drawable imgUnSaved = ContextCompat.getDrawable(getContext(), R.drawable.common_details_save_icon);
			btnSave.setCompoundDrawablesWithIntrinsicBounds(null, imgUnSaved, null, null);
		} else {
			btnSave.setText(R.string.save);
			Drawable imgSaved = ContextCompat.getDrawable(getContext(), R.drawable.common_details_save_empty_icon);
			btnSave.setCompoundDrawablesWithIntrinsicBounds(null, imgSaved, null, null);
		}
	}

	public static AAAMoreInfoFragmentV2 newInstance(String memCardNbr, String listingName,
													  String listingAddress, String listingPhone,
													  boolean saved, boolean multipleAddresses,
													  boolean offers, String w3wId,
													  boolean searchWithinRadius, boolean searchEventForm,
													  String listingLatitude, String listingLongitude,
													  String websUrl, String category, String pokEventForm) {

		AAAMoreInfoFragmentV2 fragment = new AAAMoreInfoFragmentV2();

		fragment.addArguments(memCardNbr, listingName,
				listingAddress, listingPhone,
				saved, multipleAddresses,
				offers, w3wId,
				searchWithinRadius, searchEventForm,
				listingLatitude, listingLongitude,
				websUrl, category, pokEventForm);

		return fragment;
	}
}
