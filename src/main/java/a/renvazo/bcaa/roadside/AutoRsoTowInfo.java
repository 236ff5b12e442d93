/*
 * Collects the tow destination for a roadside request: a destination type from a spinner, and a
 * street address typed into a field that offers Google Places suggestions. When the screen opens,
 * values already held in RSOTools statics fill in the form. Pressing continue writes the address,
 * the spinner position and the chosen label back to those statics, then moves to screen 110. The
 * Places client is handed to the suggestion adapter only while it is connected, so suggestions
 * depend on onConnected having run. Spinner position 0 acts as an unselected placeholder
 * throughout.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.adapter.PlaceArrayAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.RSOTools;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;

public class AutoRsoTowInfo extends ApplicationNavigationActivity implements AdapterView.OnItemSelectedListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

	private TextView hintDestType, hintAddress;
	private Spinner spinnerDestinationType;
	private AutoCompleteTextView txtTowDestinationStreet;
	private ImageView map;
	private GoogleApiClient mGoogleApiClient;
	private Button btnContinue;
	private static final int GOOGLE_API_CLIENT_ID = 0;
	private PlaceArrayAdapter mPlaceArrayAdapter;
	private AutocompleteFilter filter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auto_rso_tow_selection);

		createCustomNavigationBar(4, getString(R.string.TXT_TTL_TOW_INFORMATION));

		// enableAutoManage ties connecting and disconnecting to this activity's lifecycle; the
		// activity receives the connection callbacks, which attach or detach the client on the
		// adapter.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).enableAutoManage(this, GOOGLE_API_CLIENT_ID, this).addConnectionCallbacks(this).build();

		hintDestType = (TextView) findViewById(R.id.auto_rso_two_selection_hint_type);

		// create spinners
		spinnerDestinationType = (Spinner) findViewById(R.id.auto_rso_two_selection_type);

		hintAddress = (TextView) findViewById(R.id.auto_rso_two_selection_hint_address);
		txtTowDestinationStreet = (AutoCompleteTextView) findViewById(R.id.auto_rso_two_selection_address);

		map = (ImageView) findViewById(R.id.auto_rso_two_selection_map);

		btnContinue = (Button) findViewById(R.id.auto_rso_two_selection_next);

		BasicSpinnerAdapter adapter1 = new BasicSpinnerAdapter(this, getResources().getStringArray(R.array.destination_type));
		spinnerDestinationType.setAdapter(adapter1);
		spinnerDestinationType.setOnItemSelectedListener(this);

		// A known country restricts suggestions through an autocomplete filter; a null or empty
		// country leaves the adapter unfiltered.
		if (RSOTools.userCurrentCountry != null && !RSOTools.userCurrentCountry.equals("")) {

			filter = new AutocompleteFilter.Builder().setCountry(RSOTools.userCurrentCountry).build();
			mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, null, filter);

		} else {
			mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, null, null);
		}

		txtTowDestinationStreet.setOnItemClickListener(mAutocompleteClickListener);
		txtTowDestinationStreet.setAdapter(mPlaceArrayAdapter);

		// Only afterTextChanged does work: the address hint shows while the field is empty and
		// hides once it holds any character, including text restored from RSOTools below.
		txtTowDestinationStreet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() != 0) {
					hintAddress.setVisibility(View.GONE);

				} else {
					hintAddress.setVisibility(View.VISIBLE);

				}
			}
		});

		// The map preview prefers the current-location bitmap, falls back to the default one, and
		// stays unchanged if both are null.
		if (RSOTools.currentlocationBitmap != null) {
			map.setImageBitmap(RSOTools.currentlocationBitmap);

		} else {
			if (RSOTools.defaultlocationBitmap != null) {
				map.setImageBitmap(RSOTools.defaultlocationBitmap);

			}
		}

		if (RSOTools.towDestinationAddr != null && !RSOTools.towDestinationAddr.equalsIgnoreCase("")) {
			txtTowDestinationStreet.setText(RSOTools.towDestinationAddr);
		}

		// Index 0 is the placeholder and -1 means nothing is stored, so only a real earlier choice
		// is restored; setSelection also triggers onItemSelected, which restyles the spinner.
		if (RSOTools.towDestSpinnerIndex != -1 && RSOTools.towDestSpinnerIndex != 0) {
			spinnerDestinationType.setSelection(RSOTools.towDestSpinnerIndex);
		}

		btnContinue.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		if (view == btnContinue) {

			RSOTools.towDestinationAddr = txtTowDestinationStreet.getText().toString().trim();
			RSOTools.towDestSpinnerIndex = spinnerDestinationType.getSelectedItemPosition();

			// Placeholder position 0 stores an empty value; any other position stores the label of
			// the selected item, e.g. position 2 stores the third entry of the destination_type
			// array.
			if (RSOTools.towDestSpinnerIndex == 0) {
				RSOTools.towDestinationValue = "";
			} else {
				RSOTools.towDestinationValue = spinnerDestinationType.getSelectedItem().toString();
			}
			// The city is always reset to empty on this screen.
			RSOTools.towDestinationCity = "";

			setScreen(110);

		} else {
			super.onClick(view);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// At placeholder position 0 the type hint shows, the short background is used and the
		// visible text turns gray; a real choice hides the hint and shows black text on the full
		// background.
		if (position == 0) {
			hintDestType.setVisibility(View.VISIBLE);

			spinnerDestinationType.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_tow_type_down_short));

			((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);

		} else {
			hintDestType.setVisibility(View.GONE);

			spinnerDestinationType.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_tow_type_down));

			((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// The adapter can query Places only with a client; suspension clears it again.
		mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int i) {
		mPlaceArrayAdapter.setGoogleApiClient(null);

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	/**
	 * Tapping a suggestion replaces the field text with that suggestion's full text, converted to
	 * a String by the empty-string concatenation.
	 */
	private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {

			final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);

			txtTowDestinationStreet.setText(item.fullText + "");

		}
	};

}
