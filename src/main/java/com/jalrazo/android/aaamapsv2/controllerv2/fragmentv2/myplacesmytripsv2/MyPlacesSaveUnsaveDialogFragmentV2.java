package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.common.model.User;
import com.google.android.gms.maps.model.LatLng;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dialog fragment that saves a POI as a MyPlace, or unsaves it when it already is one.
 * A suggested address can also be saved as a MyPlace.
 */

public class MyPlacesSaveUnsaveDialogFragmentV2 extends FullScreenDialogFragmentV2
{
	/**
	 * Tag for the Log calls in this class; the inner callbacks use their own simple class names
	 * instead.
	 */
	private static final String LOG_TAG = "MyPlacesSaveUnsaveDialogFragmentV2";

	/**
	 * Tag the caller is expected to use when adding this dialog, so it can be looked up by tag
	 * later.
	 */
	public static final String FRAGMENT_TAG = "saveUnsave_fragment";
	/**
	 * These keys pair the POI id and type given to the first newInstance; when either is missing,
	 * the fragment reads the suggested address instead.
	 */
	private static final String ARG_POI_ID = "poiId";
	private static final String ARG_POI_TYPE = "poiType";
	private static final String ARG_POIPORVIDERNAME = "poiProviderName";
	private static final String ARG_SUGGESTION_ADDRESS = "ARG_SUGGESTION_ADDRESS";

	/**
	 * The caller's tag is sent back as "CALLER_TAG" in every MY_PLACES_CHANGED broadcast, so the
	 * receiver can tell which screen started the action.
	 */
	private static final String ARG_CALLERTAG = "callerTag";

	private String callerTag;

	// private Lato font
	private Typeface latoRegular;

	private LinearLayout loadingSectionLayout;
	private LinearLayout errorSectionLayout;
	private TextView buttonLeftCancel;
	private TextView buttonRightRetry;
	private TextView errorMessageTextView;
	private TextView progressIndicator;


	private DeleteMyPlaceCallBack deleteMyPlaceCallBack;
	private AddMyPlaceCallBack addMyPlaceCallBack;
	/**
	 * The marker item is read from the repo and updated in place after a save or unsave, so the
	 * map marker holds the POI's current form.
	 */
	private MarkerPoiItem markerPoiItem;
	private Poi poi;
	/**
	 * This is set only on the unsave path. The delete callback reads it for the id, the type and
	 * the POI to restore.
	 */
	private MyPlace myPlacePoi;
	/**
	 * This is non-null only on the suggested-address path. The add callback uses it to choose the
	 * address-style broadcast.
	 */
	private GeocodedLocation geocodedLocation;
	private User user;
	/**
	 * This is static, so it is shared by every instance. It holds the provider name of the most
	 * recent save or unsave from any instance, and the callbacks broadcast that value.
	 */
	private static String lastPoiProviderName;


	/**
	 * Builds the dialog for a POI already on the map. The id and type must both be non-null, or
	 * the suggested-address path is taken and finds no address.
	 */
	public static MyPlacesSaveUnsaveDialogFragmentV2 newInstance(String id, String type, String poiProviderName, String callerTag)
	{
		MyPlacesSaveUnsaveDialogFragmentV2 fragment = new MyPlacesSaveUnsaveDialogFragmentV2();
		Bundle args = new Bundle();
		args.putString(ARG_POI_ID, id);
		args.putString(ARG_POI_TYPE, type);
		args.putString(ARG_POIPORVIDERNAME, poiProviderName);
		args.putString(ARG_CALLERTAG, callerTag);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Builds the dialog for a suggested address that has no POI. No id or type is put in the
	 * arguments, so saveDeleteMyPlace always takes the address path.
	 */
	public static MyPlacesSaveUnsaveDialogFragmentV2 newInstance(GeocodedLocation geocodedLocation, String poiProviderName, String callerTag)
	{
		MyPlacesSaveUnsaveDialogFragmentV2 fragment = new MyPlacesSaveUnsaveDialogFragmentV2();
		Bundle args = new Bundle();
		args.putParcelable(ARG_SUGGESTION_ADDRESS,geocodedLocation);
		args.putString(ARG_POIPORVIDERNAME, poiProviderName);
		args.putString(ARG_CALLERTAG, callerTag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getInjectedLayoutResId()
	{
		return R.layout.fragment_save_unsave_myplaces_v2;
	}

	@Override
	protected View getInjectedLayoutView(LayoutInflater inflater, View container)
	{
		// Returns null, so the layout from getInjectedLayoutResId is used.
		return null;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		this.latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(this.getContext());
		this.user = User.getInstance(this.getActivity());
		// Views must be bound before saveDeleteMyPlace runs, because that method writes to
		// progressIndicator straight away.
		this.bindUIControls();
		// The callbacks are created before the request starts, since the delete and add calls are
		// given these same instances.
		this.addMyPlaceCallBack = new AddMyPlaceCallBack();
		this.deleteMyPlaceCallBack = new DeleteMyPlaceCallBack();
		// Add or remove the place depending on whether it already is a MyPlace
		this.saveDeleteMyPlace();
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * The private method that will delete or add the POI
	 */
	private void saveDeleteMyPlace()
	{
		Bundle arguments = getArguments();

		if (arguments != null)
		{
			String poiId = arguments.getString(ARG_POI_ID);
			String poiType = arguments.getString(ARG_POI_TYPE);
			String poiProviderName = arguments.getString(ARG_POIPORVIDERNAME);
			this.callerTag = arguments.getString(ARG_CALLERTAG);
			// This overwrites the static value on every run, including runs from other instances.
			lastPoiProviderName = poiProviderName;

			if ((poiId != null) && (poiType != null))
			{
				// Get the POI data related to the MY Place action
				MarkerPoiItemsRepo markerPoiItemsRepo = getAAAaaMapsApplicationContext().getMarkerPoiItemsRepo(poiProviderName);
				if (markerPoiItemsRepo != null)
				{
					this.markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiId, poiType);
				}

				if (this.markerPoiItem != null)
				{
					this.poi = this.markerPoiItem.getPoi();

					// Just triple check that a POI was found
					if (this.poi != null)
					{
						// Check the actual POI is not already a MyPlace
						if (this.poi instanceof MyPlace)
						{
							this.showProgressActionDialog(R.string.unsave_poi);
							this.myPlacePoi = (MyPlace) poi;
							MyPlacesAPI.deleteMyPlace(this.user.getCustKey(), this.myPlacePoi, this.deleteMyPlaceCallBack);
						}
						else
						{
							this.showProgressActionDialog(R.string.save_poi);
							// Resolve the category
							String filteredCatName = getAAAaaMapsApplicationContext().getIMapCategoriesRepo().getFilteredCatName(this.poi.getCategories(), this.poi instanceof MyPlace);
							MyPlacesAPI.addMyPlace(this.user.getCustKey(), this.poi, filteredCatName, this.addMyPlaceCallBack);
						}
					}
				}
				else
				{
					Log.e(LOG_TAG, "No marker POI item was found in the persistent storage");
					Toast.makeText(MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity(), R.string.error_saving_unsaving_poi, Toast.LENGTH_SHORT)
							.show();
					this.onCloseDialog();
				}
			}
			else
			{ // Most likely is a suggest address selected from the list in the Search
				// This reads the parcelable stored by the address newInstance. It is null when the
				// POI newInstance was used but the id or type was null.
				this.geocodedLocation = arguments.getParcelable(ARG_SUGGESTION_ADDRESS);

				if (this.geocodedLocation != null)
				{
					// Make a fake POI to pass onto the service
					// TODO: probably a good idea to have another method in the myPlacesAPI that handles the address specifically
					this.showProgressActionDialog(R.string.save_poi);
					Poi fakePoi = new Poi();
					fakePoi.setName(this.geocodedLocation.getSingleLineAddress());
					// parseDouble throws NumberFormatException if the lat or lng string is not
					// numeric, and NullPointerException if it is null.
					fakePoi.setLat(Double.parseDouble(this.geocodedLocation.getLat()));
					fakePoi.setLong(Double.parseDouble(this.geocodedLocation.getLng()));
					// The geocoded address is saved with the address category as its type
					fakePoi.setType(AAAMapsCategories.ADDRESS.code);
					// This passes a new callback instead of the field, so addMyPlaceCallBack stays
					// unused on this path.
					MyPlacesAPI.addMyPlaceGeocoded(this.user.getCustKey(), fakePoi, new AddMyPlaceCallBack());
				}
				else
				{
					Log.e(LOG_TAG, "No suggested address provided");
					Toast.makeText(MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity(), R.string.error_saving_unsaving_poi, Toast.LENGTH_SHORT)
							.show();
					this.onCloseDialog();
				}

			}
		}
	}


	/**
	 * Switches the dialog to its loading state, showing the given message and hiding the error
	 * section. Retry calls this again, so the loading view returns after an error.
	 */
	private void showProgressActionDialog(int stringResourceId)
	{
		this.progressIndicator.setText(this.getText(stringResourceId));
		this.loadingSectionLayout.setVisibility(View.VISIBLE);
		this.errorSectionLayout.setVisibility(View.GONE);
	}

	private void bindUIControls()
	{
		// Store references to views
		View v = getView();
		if (v != null)
		{
			this.loadingSectionLayout = (LinearLayout) v.findViewById(R.id.loading_indicator_section_layout);
			this.errorSectionLayout = (LinearLayout) v.findViewById(R.id.error_section_layout);
			this.buttonLeftCancel = (TextView) v.findViewById(R.id.btnBottomLeft);
			this.buttonLeftCancel.setTypeface(this.latoRegular);
			this.buttonRightRetry = (TextView) v.findViewById(R.id.btnBottomRight);
			this.buttonRightRetry.setTypeface(this.latoRegular);
			this.errorMessageTextView = (TextView) v.findViewById(R.id.errorMessageTextview);
			this.errorMessageTextView.setTypeface(this.latoRegular);
			this.progressIndicator = (TextView) v.findViewById(R.id.progressIndicator);
			this.progressIndicator.setTypeface(this.latoRegular);

			// Cancel button
			this.buttonLeftCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					MyPlacesSaveUnsaveDialogFragmentV2.this.onCloseDialog();
				}
			});

			// Retry button
			this.buttonRightRetry.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					MyPlacesSaveUnsaveDialogFragmentV2.this.saveDeleteMyPlace();
				}
			});
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();
	}
	


	/**
	 * Handles the result of an unsave. On success, the marker gets back a plain POI and the map is
	 * told through a local broadcast.
	 */
	private class DeleteMyPlaceCallBack implements MyPlacesAPI.DeleteMyPlaceServiceCallback
	{
		public final String LOG_TAG = DeleteMyPlaceCallBack.class.getSimpleName();

		@Override
		public void success(MyPlace myPlace, Response response)
		{
			// The unsave succeeded only when retCode is 0. Any other code shows the unsave error.
			if (myPlace.getRetCode() == 0)
			{
				String poiId = MyPlacesSaveUnsaveDialogFragmentV2.this.myPlacePoi.getId();
				String poiType = MyPlacesSaveUnsaveDialogFragmentV2.this.myPlacePoi.getType();
				// The position comes from poi, which still holds the MyPlace. The marker POI is
				// replaced just below.
				LatLng poiPosition = MyPlacesSaveUnsaveDialogFragmentV2.this.poi.getLatLng();
				Poi resetPOI = MyPlacesSaveUnsaveDialogFragmentV2.this.myPlacePoi.getPoi();

				// The marker is restored to the POI the MyPlace wraps. If there is none, a new Poi
				// is built from the MyPlace itself.
				if (resetPOI != null)
				{
					MyPlacesSaveUnsaveDialogFragmentV2.this.markerPoiItem.setPoi(resetPOI);
					// Set it to null as no longer needed
					MyPlacesSaveUnsaveDialogFragmentV2.this.myPlacePoi = null;
				}
				else
					MyPlacesSaveUnsaveDialogFragmentV2.this.markerPoiItem.setPoi(new Poi(MyPlacesSaveUnsaveDialogFragmentV2.this.myPlacePoi));

				// Notify the action to Map
				Intent i = new Intent("MY_PLACES_CHANGED");
				i.putExtra("MY_PLACE_ACTION", MyPlaceAction.DELETED);
				i.putExtra("POI_LAT_LONG", poiPosition);
				i.putExtra("MY_PLACE_ID", poiId);
				i.putExtra("MY_PLACE_TYPE", poiType);
				i.putExtra("MY_POI_PROVIDER_SOURCE", lastPoiProviderName);
				i.putExtra("CALLER_TAG", callerTag);

				// The broadcast is sent before the dialog closes, and only while the host is
				// still attached.
				if (MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity() != null)
					LocalBroadcastManager.getInstance(MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity()).sendBroadcast(i);


				if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
				{
					// If everything goes well after the action is performed in the service remove the dialog fragment
					MyPlacesSaveUnsaveDialogFragmentV2.this.onCloseDialog();
				}

			}
			else
			{
				// The server returned a code other than 0. It is logged, and the error section is
				// shown so the user can retry or cancel.
				Log.d(this.LOG_TAG, "Delete MyPlace Error code:" + myPlace.getRetCode() + " Error Description: " + myPlace.getRetDesc());

				if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
				{
					this.errorUnsavingPoi();
				}
			}
		}


		@Override
		public void failure(RetrofitError error)
		{
			error.printStackTrace();

			if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
			{
				this.errorUnsavingPoi();
			}
		}


		/**
		 * Shows the unsave error text and the Retry and Cancel buttons in place of the loading
		 * view. The IllegalStateException from getText is caught, so the callback does not crash.
		 */
		private void errorUnsavingPoi()
		{
			try
			{
				MyPlacesSaveUnsaveDialogFragmentV2.this.errorMessageTextView.setText(MyPlacesSaveUnsaveDialogFragmentV2.this
						.getText(R.string.error_unsaving_poi));
				MyPlacesSaveUnsaveDialogFragmentV2.this.loadingSectionLayout.setVisibility(View.GONE);
				MyPlacesSaveUnsaveDialogFragmentV2.this.errorSectionLayout.setVisibility(View.VISIBLE);
			}
			catch (IllegalStateException e)
			{
				// getText() throws when the fragment is no longer attached
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the result of a save, for both an existing POI and a geocoded address. One instance
	 * may serve several requests.
	 */
	private class AddMyPlaceCallBack implements MyPlacesAPI.AddMyPlaceServiceCallback
	{
		public final String LOG_TAG = AddMyPlaceCallBack.class.getSimpleName();

		@Override
		public void success(MyPlace myPlace, Response response)
		{
			// A retCode of 0 or 1 counts as success. Every other code shows the save error.
			if ((myPlace.getRetCode() == 0) || (myPlace.getRetCode() == 1))
			{
				// We have different behavior based on whether the POI is pass thru
				if(poi != null)
				{
					// Overwrite and set to the new MyPlace POI representation - this will allow the POI to have the new level and id required for the UNSAVE
					myPlace.setPoi(poi);
					markerPoiItem.setPoi(myPlace);

					// Notify the action to Map
					Intent i = new Intent("MY_PLACES_CHANGED");
					i.putExtra("POI_LAT_LONG", myPlace.getLatLng());
					i.putExtra("MY_PLACE_ACTION", MyPlaceAction.ADDED);
					i.putExtra("MY_PLACE_ID", myPlace.getId());
					i.putExtra("MY_PLACE_TYPE", myPlace.getType());
					i.putExtra("MY_POI_PROVIDER_SOURCE", lastPoiProviderName);
					i.putExtra("CALLER_TAG", callerTag);

					if (MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity() != null)
						LocalBroadcastManager.getInstance(MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity()).sendBroadcast(i);

					if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
					{
						// If everything goes well after the action is performed in the service remove the dialog fragment
						MyPlacesSaveUnsaveDialogFragmentV2.this.onCloseDialog();
					}
				}
				else if(geocodedLocation != null)
				{
					// Only the address path sends its lat and lng inside a bundle, along with the
					// full MyPlace under MY_PLACE_ADDRESS. It sends no MY_PLACE_ACTION extra.
					Intent i = new Intent("MY_PLACES_CHANGED");
					Bundle dataBundle = new Bundle();
					// Since the MyPlace return object is more comprehensive, we make a bundle rather than just send the latlng
					dataBundle.putParcelable("MY_PLACE_ADDRESS", myPlace);
					dataBundle.putParcelable("POI_LAT_LONG", myPlace.getLatLng());
					i.putExtra("MY_POI_PROVIDER_SOURCE", lastPoiProviderName);
					i.putExtra("CALLER_TAG", callerTag);
					i.putExtras(dataBundle);
					if (MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity() != null)
						LocalBroadcastManager.getInstance(MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity()).sendBroadcast(i);
				}

				// On the POI path this is a second close attempt, since the block above has
				// already called onCloseDialog once.
				if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
				{
					// If everything goes well after the action is performed in the service remove the dialog fragment
					MyPlacesSaveUnsaveDialogFragmentV2.this.onCloseDialog();
				}

			}
			else
			{
				Log.d(this.LOG_TAG, "Add MyPlace Error code:" + myPlace.getRetCode() + " Error Description: " + myPlace.getRetDesc());

				if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
				{
					this.errorSavingPoi();
				}
			}
		}

		@Override
		public void failure(RetrofitError error)
		{
			error.printStackTrace();

			if(!MyPlacesSaveUnsaveDialogFragmentV2.this.isRemoving() || MyPlacesSaveUnsaveDialogFragmentV2.this.isDetached() || !MyPlacesSaveUnsaveDialogFragmentV2.this.isVisible())
			{
				this.errorSavingPoi();
			}
		}


		/**
		 * Views are updated only while an activity is attached. getText needs a host, or it
		 * throws.
		 */
		private void errorSavingPoi()
		{
			// If we can make sure the activity is not null
			if(MyPlacesSaveUnsaveDialogFragmentV2.this.getActivity() != null)
			{
				MyPlacesSaveUnsaveDialogFragmentV2.this.errorMessageTextView.setText(MyPlacesSaveUnsaveDialogFragmentV2.this
						.getText(R.string.error_saving_poi));
				MyPlacesSaveUnsaveDialogFragmentV2.this.loadingSectionLayout.setVisibility(View.GONE);
				MyPlacesSaveUnsaveDialogFragmentV2.this.errorSectionLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
