/*
 * Collects where a roadside request is: a location type chosen from a spinner, optional landmarks,
 * and a cross street with place suggestions from the Google Places API. onCreate builds an
 * auto-managed GoogleApiClient, and the connection callbacks hand it to the PlaceArrayAdapter or
 * take it away, so suggestions depend on the connection state. Earlier answers kept in static
 * RSOTools fields are restored into the views. On Continue, once validateData accepts the location
 * type, the answers are written back, the problem-related fields are cleared and the next screen
 * is opened.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.adapter.PlaceArrayAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.ui.MessageDialog;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;

public class AutoRSOLocation2 extends ApplicationNavigationActivity implements AdapterView.OnItemSelectedListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Client ID passed to enableAutoManage; each auto-managed client in one activity needs a
     * distinct ID.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;

    private Spinner spinnerLocation;
    private Button  btnContinue;

    private TextView hintLandmarks;
    private TextView hintCrossStreet;

    private EditText txtLandmarks;
    private AutoCompleteTextView txtCrossStreet;

    /**
     * Built in onCreate, with a country filter when a country is known; it receives the API client
     * only once onConnected runs.
     */
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter filter;

    private ImageView mapView;

    /**
     * Copies the chosen suggestion's fullText into the cross-street box; appending "" turns it
     * into a String before setText.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            txtCrossStreet.setText(item.fullText + "");

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_rso_location_2);

        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_RR_LOCATION));

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports failures to onConnectionFailed, while addConnectionCallbacks routes onConnected
        // and onConnectionSuspended here.
        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
        btnContinue      = (Button) findViewById(R.id.auto_rso_location_continue);
        spinnerLocation  = (Spinner) findViewById(R.id.auto_rso_location_type);
        mapView          = (ImageView) findViewById(R.id.auto_rso_location_map);
        txtLandmarks     = (EditText) findViewById(R.id.auto_rso_location_landmarks);
        txtCrossStreet   = (AutoCompleteTextView) findViewById(R.id.auto_rso_location_cross_street);
        hintLandmarks    = (TextView) findViewById(R.id.auto_rso_location_hint_landmarks);
        hintCrossStreet  = (TextView) findViewById(R.id.auto_rso_location_hint_cross_street);

        // A non-empty userCurrentCountry becomes an AutocompleteFilter country passed to the
        // adapter; null or empty gives the adapter a null filter.
        if (RSOTools.userCurrentCountry!= null && !RSOTools.userCurrentCountry.equals(""))
        {
            filter = new AutocompleteFilter.Builder().setCountry(RSOTools.userCurrentCountry).build();
            mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, null, filter);
        } else
            mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, null, null);

        txtCrossStreet.setOnItemClickListener(mAutocompleteClickListener);
        txtCrossStreet.setAdapter(mPlaceArrayAdapter);

        btnContinue.setOnClickListener(this);

        spinnerLocation.setAdapter(new BasicSpinnerAdapter(this,
                getResources().getStringArray(R.array.location_type)));
        spinnerLocation.setOnItemSelectedListener(this);

        // The watchers are added before the saved text is restored below, so restoring a non-empty
        // value also hides its hint.
        txtLandmarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: deleting the last character leaves length 0 and shows the hint again;
                // typing any character hides it.
                if (s.length() != 0) hintLandmarks.setVisibility(View.GONE);
                else hintLandmarks.setVisibility(View.VISIBLE);

            }

        });

        txtCrossStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() != 0) hintCrossStreet.setVisibility(View.GONE);
                else hintCrossStreet.setVisibility(View.VISIBLE);

            }
        });

        // Prefers the current-location map, falls back to the default one, and leaves the layout's
        // image when both are null.
        if (RSOTools.currentlocationBitmap != null)
            mapView.setImageBitmap(RSOTools.currentlocationBitmap);
        else if (RSOTools.defaultlocationBitmap != null)
            mapView.setImageBitmap(RSOTools.defaultlocationBitmap);
        

        // -1 and 0 are skipped, so the spinner stays on its first entry unless a later position
        // was saved.
        if (RSOTools.roadsideLocationSpinnerIndex != -1 && RSOTools.roadsideLocationSpinnerIndex != 0)
        {
            spinnerLocation.setSelection(RSOTools.roadsideLocationSpinnerIndex);
        }

        if (RSOTools.roadsideLandmarks!= null && !RSOTools.roadsideLandmarks.equalsIgnoreCase(""))
        {
            txtLandmarks.setText(RSOTools.roadsideLandmarks);
        }

        if (RSOTools.roadsideCrossStreet!= null && !RSOTools.roadsideCrossStreet.equalsIgnoreCase(""))
        {
            txtCrossStreet.setText(RSOTools.roadsideCrossStreet);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnContinue)
        {
            if (validateData())
            {
                // The answers are saved trimmed, and the spinner index is kept so onCreate can
                // reselect it next time.
                RSOTools.roadsideLocationSpinnerIndex = spinnerLocation.getSelectedItemPosition();
                RSOTools.roadsideLocationType = spinnerLocation.getSelectedItem().toString().trim();
                RSOTools.roadsideLandmarks = txtLandmarks.getText().toString().trim();
                RSOTools.roadsideCrossStreet = txtCrossStreet.getText().toString().trim();
                // These problem fields are reset to empty, false or null on each Continue, so the
                // next step sees none of the values set on an earlier pass.
                RSOTools.roadsideCatagoryID = "";
                RSOTools.twoInforFlag = false;
                RSOTools.problemJump = false;
                RSOTools.initProblemItems = null;
                RSOTools.problemItems = null;

                // Reached only when validateData returns true; a click on any other view goes to
                // the base class.
                setScreen(108, false);
            }
        } else
        {
            super.onClick(v);
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Tints the spinner's first child view: grey when position 0 is selected, black for any
        // other position.
        if (position == 0)  ((TextView)parent.getChildAt(0)).setTextColor(Color.GRAY);
        else  ((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    public boolean validateData()
    {
        // Writing the trimmed text back fires the watchers, so a field holding only spaces becomes
        // empty and its hint reappears.
        txtLandmarks.setText(txtLandmarks.getText().toString().trim());
        txtCrossStreet.setText(txtCrossStreet.getText().toString().trim());

        // Fails when the selected entry's text equals the TXT_LBL_RR_LOCATION_TYPE label, ignoring
        // case; landmarks and cross street are never required.
        if (spinnerLocation.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.TXT_LBL_RR_LOCATION_TYPE)))
        {
            new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1, getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getResources().getString(R.string.MSG_TXT_LOCATION_TYPE_REQUIRED), new String[] { getResources().getString(R.string.MSG_BTN_DISMISS)}).show();

            return false;
        }

        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // The adapter gets the client only here, and onConnectionSuspended sets it back to null.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        mPlaceArrayAdapter.setGoogleApiClient(null);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }

}
