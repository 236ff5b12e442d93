/*
 * Collects where a roadside vehicle is, as street, city, province and postal code plus a static
 * map image, and keeps the results in RSOTools static fields for later screens. A location enters
 * in one of three ways: from the GPS fix in GPSTools.locationLastKnow, through
 * getAddressWithLocation and onAddress; from a picked autocomplete suggestion, through Places
 * getPlaceById and then reverse geocoding; or from values saved earlier, restored by
 * setDefaultValues. The isDefault flag picks which map getAddressMap shows, and onStaticMap caches
 * each returned bitmap by type. Continue runs validateData, checks the postal code and shows a
 * confirmation dialog, and its answer in onDialogClick sets RSOTools.addressSaved and opens screen
 * 107.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.adapter.PlaceArrayAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.RouteDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.listener.OnLocationListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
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
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Activity for entering the roadside vehicle location
 */
public class AutoRSOLocation extends ApplicationNavigationActivity implements OnLocationListener,
        AdapterView.OnItemSelectedListener, OnGoogleMapListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private AutoCompleteTextView txtStreet;
    private Button btnContinue;
    private ImageView mapView;
    private EditText txtCity;
    private EditText txtPostal;
    private TextView hintPostal;
    private Spinner spinnerProvinces;
    /**
     * Passed to enableAutoManage, which ties connecting and disconnecting mGoogleApiClient to this
     * activity's lifecycle.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Limits autocomplete suggestions to one country; built in onCreate from
     * RSOTools.userCurrentCountry and rebuilt by setCountryFilter when a resolved address reports
     * a country.
     */
    private AutocompleteFilter countryFilter;
    /**
     * True when the club default location is used instead of the device position; getAddressMap
     * then shows the type 1 default map rather than the type 0 current-location map.
     */
    public boolean isDefault = false;
    /**
     * Primary text of the last picked suggestion; when non-empty, onAddress writes it to the
     * street field instead of building one from street_number and route, and clearing the street
     * resets it to "".
     */
    public String typedAddress = "";
    /**
     * Used off the main thread in mUpdatePlaceDetailsCallback to turn the picked place's
     * coordinates into postal code, province and city.
     */
    private Geocoder mGeocoder;

    /**
     * This method is used to add click listener to autocomplete suggestions
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The street text is saved before the asynchronous lookup so the callback can put just
            // the primary text back into the field.
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            typedAddress = "" + item.primaryText;
            // The lookup runs asynchronously; its PlaceBuffer arrives in
            // mUpdatePlaceDetailsCallback.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

        }
    };


    /**
     * This method is used to fetch Lat & Langs of selected place
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed lookup only a log line is written; fields, map and coordinates keep
            // their earlier values.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("tag", "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            // The display size is used as the requested map size, both here and in getAddressMap.
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // Requests a type 0 map; onStaticMap later caches the bitmap as currentlocationBitmap
            // and shows it.
            MapTools.getInstance().getMap(0, place.getLatLng().latitude,
                    place.getLatLng().longitude, width, height);
            // Coordinates are kept as strings made by concatenation, so a latitude of 49.25
            // becomes "49.25".
            RSOTools.roadsideLatitude = "" + place.getLatLng().latitude;
            RSOTools.roadsideLongitude = "" + place.getLatLng().longitude;
            // A picked place counts as a real location, so later map and address logic no longer
            // treats this as the default location.
            isDefault = false;

            // Replaces the full suggestion text with its primary text; setText can reopen the
            // suggestion list, so the drop-down is dismissed.
            txtStreet.setText(typedAddress);
            txtStreet.dismissDropDown();
            // Reverse geocode with at most one result, only to fill postal code, province and
            // city. The lookup does network I/O, so it runs off the main thread and the fields are
            // filled on the UI thread. Any failure here is printed and ignored, and the street and
            // map stay as they are.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Asks for at most one address, so only addresses.get(0) is ever read.
                        final List<Address> addresses = mGeocoder.getFromLocation(place.getLatLng().latitude,
                                place.getLatLng().longitude, 1);

                        // With no result nothing is filled and the user keeps whatever city,
                        // province and postal code were there.
                        if (addresses.size() > 0) {
                            // The province index is worked out on the background thread and only
                            // the view updates are posted; an admin area equal to the
                            // TXT_RR_PROVINCE_BC text gives "BC", which getProvincePosition maps
                            // to a spinner position. A null admin area would throw inside
                            // getProvinceCodeFromProvinceName and land in the catch below.
                            final int spinnerIndex = RSOTools.getProvincePosition(getProvinceCodeFromProvinceName(AutoRSOLocation.this, addresses.get(0).getAdminArea()));
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    txtPostal.setText(addresses.get(0).getPostalCode());
                                    spinnerProvinces.setSelection(spinnerIndex);
                                    txtCity.setText(addresses.get(0).getLocality());
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any geocoder failure is only printed; the street text and map already
                        // set above stay.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Activity lifecycle listener method
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_rso_location_1);
        createCustomNavigationBar(4,
                getString(R.string.TXT_TITLE_RR_LOCATION));

        // The client uses only the Places geo data API; connection callbacks hand it to the
        // adapter in onConnected, and connection failures go to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();

        mGeocoder = new Geocoder(this);

        txtStreet = (AutoCompleteTextView) findViewById(R.id.auto_rso_location_address);
        mapView = (ImageView) findViewById(R.id.auto_rso_location_map);
        txtCity = (EditText) findViewById(R.id.auto_rso_location_city);
        txtPostal = (EditText) findViewById(R.id.auto_rso_location_postal_code);
        hintPostal = (TextView) findViewById(R.id.auto_rso_location_hint_postal_code);
        spinnerProvinces = (Spinner) findViewById(R.id.auto_rso_location_provinces);
        btnContinue = (Button) findViewById(R.id.auto_rso_location_continue);

        // A country filter is applied only when a country is known; otherwise the adapter gets
        // null as its filter.
        if (RSOTools.userCurrentCountry != null && !RSOTools.userCurrentCountry.equals("")) {
            countryFilter = new AutocompleteFilter.Builder()
                    .setCountry(RSOTools.userCurrentCountry)
                    .build();
            mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, null, countryFilter);
        } else {
            mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, null, null);
        }

        // Suggestions come from mPlaceArrayAdapter, and picking one starts the place lookup in
        // mAutocompleteClickListener.
        txtStreet.setAdapter(mPlaceArrayAdapter);
        txtStreet.setOnItemClickListener(mAutocompleteClickListener);

        // Position 0 of the provinces array acts as "no province chosen", both in validateData and
        // in onItemSelected.
        spinnerProvinces.setAdapter(new BasicSpinnerAdapter(this, getResources().getStringArray(R.array.provinces)));
        spinnerProvinces.setOnItemSelectedListener(this);

        // Clearing the city resets the stored coordinates to the last GPS fix, or to empty strings
        // when there is none.
        txtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    setDefaultLocationParams();
                }
            }
        });


        /**
         * textChangedListener for streetAddress
         */
        txtStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the street resets the whole form to the default state and redraws the
                // default map; setting the city to "" also fires the city watcher, which calls
                // setDefaultLocationParams again.
                if (editable.length() == 0) {
                    isDefault = true;
                    typedAddress = "";
                    txtCity.setText("");
                    spinnerProvinces.setSelection(0);
                    txtPostal.setText("");
                    setDefaultLocationParams();
                    getAddressMap();
                }
            }
        });


        // The postal hint shows only while the postal field is empty.
        txtPostal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0)
                    hintPostal.setVisibility(View.GONE);
                else
                    hintPostal.setVisibility(View.VISIBLE);
            }
        });

        // The activity is the click listener, and onClick handles btnContinue before passing the
        // view to the superclass.
        btnContinue.setOnClickListener(this);
        // Asks for fine location permission; granted or denied, the callback ends in
        // setDefaultValues, so the form and map are filled either way.
        setAndroidPermissionListener(this, new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // With GPS on, location updates are started; isDefault is first set false and
                // flips back to true only if no fix is held yet.
                if (GPSTools.getInstance(AutoRSOLocation.this).isGPSEnabled(AutoRSOLocation.this)) {
                    isDefault = false;
                    startLocationService(AutoRSOLocation.this);
                    // Checked straight after starting the service, so it passes only when a fix
                    // was already stored in GPSTools.locationLastKnow; otherwise the default
                    // location is used and the user is told location is unavailable.
                    if (GPSTools.locationLastKnow == null) {
                        isDefault = true;
                        setDefaultLocationParams();
                        String[] buttonArray = {getResources().getString(R.string.MSG_BTN_DISMISS)};
                        MessageDialog messageDialog = new
                                MessageDialog(AutoRSOLocation.this, "10001", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_RR_LOCATION_SERVICE_UNAVAILABLE),
                                        getString(R.string.MSG_TXT_RR_LOCATION_SERVICE_UNAVAILABLE), buttonArray);
                        messageDialog.show();
                    }
                } else {
                    // With GPS off, the form falls back to the default location without a dialog.
                    setDefaultLocationParams();
                    isDefault = true;
                }

                // Runs after isDefault is settled, because setDefaultValues ends in getAddressMap,
                // which branches on it.
                setDefaultValues();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {
                setDefaultLocationParams();
                isDefault = true;
                setDefaultValues();
            }
        }, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, getResources().getString(R.string.ALERT_LOC_PERMISSION));


    }

    /**
     * This method is used to handle UI
     */
    void setDefaultValues() {
        // Restores values kept in RSOTools from an earlier visit; each field is set only when its
        // stored value is non-null and non-empty, so fresh fields stay blank.
        if (null != RSOTools.roadsideStreetAddress && !RSOTools.roadsideStreetAddress.equalsIgnoreCase("")) {
            txtStreet.setText(RSOTools.roadsideStreetAddress);
            txtStreet.dismissDropDown();
        }
        if (null != RSOTools.roadsideCity && !RSOTools.roadsideCity.equalsIgnoreCase("")) {
            txtCity.setText(RSOTools.roadsideCity);
        }
        if (null != RSOTools.roadsidePostalcode && !RSOTools.roadsidePostalcode.equalsIgnoreCase("")) {
            txtPostal.setText(RSOTools.roadsidePostalcode);
        }
        // Index -1 or 0 means no province was stored, and the spinner keeps its placeholder.
        if (RSOTools.roadsideProvinceSpinnerIndex != -1 && RSOTools.roadsideProvinceSpinnerIndex != 0) {
            spinnerProvinces.setSelection(RSOTools.roadsideProvinceSpinnerIndex);
        }

        getAddressMap();
    }

    /**
     * Activity lifecycle listener method
     */
    public void onResume() {
        super.onResume();
    }

    /**
     * This method is used to make a request for the address map
     */
    public void getAddressMap() {
        // The progress bar opened here is closed once a bitmap is shown, by onStateChange, or at
        // once when there is no map to show.
        showProcessBar();

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Default mode reuses the cached default bitmap when there is one; otherwise it asks for
        // an address with a null location and a type 1 map centred on the club's coordinates from
        // RSOTools.getLat and getLon.
        if (isDefault) {

            if (RSOTools.defaultlocationBitmap != null) {
                mapView.setImageBitmap(RSOTools.defaultlocationBitmap);
                closeProcessBar();
            } else {
                MapTools.getInstance().getAddressWithLocation(this, null, this);
                MapTools.getInstance().getMap(1, RSOTools.getLat(ProfileTools.getInstance().getClubID()),
                        RSOTools.getLon(ProfileTools.getInstance().getClubID()), width, height);
            }

        } else {
            // Once an address has been confirmed, show the cached current-location map, if any,
            // instead of querying GPS again. The Runnable sets the image on the UI thread.
            if (RSOTools.addressSaved) {
                // With no cached bitmap the bar is closed and the image view keeps what it shows.
                if (null != RSOTools.currentlocationBitmap) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapView.setImageBitmap(RSOTools.currentlocationBitmap);
                            closeProcessBar();
                        }
                    });
                } else {
                    closeProcessBar();
                }
            } else {
                // This branch reads GPSTools.locationLastKnow directly, so it needs a fix; the
                // permission callback leaves isDefault false only when that fix exists, and the
                // street watcher sets isDefault true before calling here.
                MapTools.getInstance().getAddressWithLocation(this, GPSTools.locationLastKnow, this);
                MapTools.getInstance().getMap(0, GPSTools.locationLastKnow.getLatitude(),
                        GPSTools.locationLastKnow.getLongitude(), width, height);
                // The stored coordinates are set to the same fix the map was requested for.
                RSOTools.roadsideLatitude = "" + GPSTools.locationLastKnow.getLatitude();
                RSOTools.roadsideLongitude = "" + GPSTools.locationLastKnow.getLongitude();
            }

        }
    }


    /**
     * This method is used to initiate validation of all fields
     *
     * @return - boolean - true/false
     */
    public boolean validateData() {
        // Trimmed text is written back into the fields first, so input of only spaces counts as
        // empty.
        txtStreet.setText(txtStreet.getText().toString().trim());
        txtCity.setText(txtCity.getText().toString().trim());
        // Checks run in the order street, city, province; the first failure shows dialog "10003"
        // and returns false. Values checked before it are already saved, so with a valid street
        // and an empty city roadsideStreetAddress is still updated.
        if (txtStreet.getText().toString().equalsIgnoreCase("")) {
            String[] buttonArray = {getResources().getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog messageDialog = new
                    MessageDialog(this, "10003", MessageDialog.STYLE_HORIZONTAL_1, getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_STREET_REQUIRED), buttonArray);
            messageDialog.show();
            return false;
        } else {
            RSOTools.roadsideStreetAddress = txtStreet.getText().toString().trim();
        }
        if (txtCity.getText().toString().equalsIgnoreCase("")) {
            String[] buttonArray = {getResources().getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog messageDialog = new
                    MessageDialog(this, "10003", MessageDialog.STYLE_HORIZONTAL_1, getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_CITY_REQUIRED), buttonArray);
            messageDialog.show();
            return false;
        } else {
            RSOTools.roadsideCity = txtCity.getText().toString().trim();
        }

        if (spinnerProvinces.getSelectedItemPosition() == 0) {
            String[] buttonArray = {getResources().getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog messageDialog = new
                    MessageDialog(this, "10003", MessageDialog.STYLE_HORIZONTAL_1, getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_PROVINCE_REQUIRED), buttonArray);
            messageDialog.show();
            return false;
        } else {
            // The province is stored as the code for the selected position, not as the spinner
            // label.
            RSOTools.roadsideProvince = RSOTools.getProvinceCode(spinnerProvinces.getSelectedItemPosition());
        }

        // The postal code is optional here; its format is checked only in onClick.
        RSOTools.roadsidePostalcode = txtPostal.getText().toString().trim();
        return true;
    }

    /**
     * Button click listener - Checks for interaction on UI component
     */
    public void onClick(View v) {
        // Validation runs only for the Continue button because of the short-circuit, and
        // super.onClick below runs for every view, btnContinue included.
        if (v == btnContinue && validateData()) {

            //Assembled address using the input fields.
            String address = txtStreet.getText().toString() + ", "
                    + txtCity.getText().toString() + ", "
                    + RSOTools.getProvinceCode(spinnerProvinces.getSelectedItemPosition());
            // The assembled text is street, city and province code joined by ", ", with ", " and
            // the postal code added only when one was entered.
            if (!txtPostal.getText().toString().equals(""))
                address += ", " + txtPostal.getText().toString();

            // A postal code that is present but fails the format check stops here with dialog
            // "postal_code", and nothing more is stored in RSOTools.
            if (!txtPostal.getText().toString().equalsIgnoreCase("")
                    && !ValidateTools.isPostalCodeValidCheck(txtPostal.getText().toString())) {
                String[] buttonArray = {getString(R.string.MSG_BTN_DISMISS)};
                MessageDialog messageDialog = new MessageDialog(this, "postal_code",
                        MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_INVALID_POSTALCODE),
                        getString(R.string.MSG_TXT_INVALID_POSTALCODE), buttonArray);
                messageDialog.setOnDialogListener(this);
                messageDialog.show();
            } else {
                // Stores the values so setDefaultValues can restore them on a return visit, then
                // asks for confirmation in dialog "10007", whose message ends with the assembled
                // address.
                RSOTools.roadsideVehicleLocation = address;
                RSOTools.roadsideStreetAddress = txtStreet.getText().toString();
                RSOTools.roadsideCity = txtCity.getText().toString();
                RSOTools.roadsideProvinceSpinnerIndex = spinnerProvinces.getSelectedItemPosition();
                RSOTools.roadsidePostalcode = txtPostal.getText().toString();

                Globals.Log("Http Lat", RSOTools.roadsideLatitude);
                Globals.Log("Http Lon", RSOTools.roadsideLongitude);

                String[] buttonTitles = {getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO)};
                MessageDialog messageDialog = new MessageDialog(this, "10007", MessageDialog.STYLE_HORIZONTAL_2,
                        getResources().getString(R.string.MSG_TTL_RR_ADDRESS_CONFIRMATION),
                        getResources().getString(R.string.MSG_TXT_RR_ADDRESS_CONFIRMATION) + RSOTools.roadsideVehicleLocation, buttonTitles);
                messageDialog.setOnDialogListener(this);
                messageDialog.show();
            }
        }

        super.onClick(v);
    }

    /**
     * Spinner item selected listener
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Restyles the view shown by the spinner: position 0 is grey placeholder text, and any
        // other position is black and shows the province code instead of the list label.
        if (adapterView == spinnerProvinces) {
            if (i == 0) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);
            } else {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) adapterView.getChildAt(0)).setText(RSOTools.getProvinceCode(i));
            }
        }
    }

    /**
     * dialog click listener
     */
    public void onDialogClick(String dialogID, int buttonID, String data) {
        // Only confirmation dialog "10007" is handled here; every other dialog ID, such as
        // "10003", "10001" and "postal_code", goes to the superclass.
        if (dialogID.equals("10007")) {
            // Button ID 1 marks the address saved, which makes getAddressMap reuse the cached
            // current-location bitmap instead of asking GPS again, and then opens screen 107; any
            // other button only closes the dialog.
            if (buttonID == 1) {

                RSOTools.addressSaved = true;

                Globals.Log("Http Lat", RSOTools.roadsideLatitude);
                Globals.Log("Http Lon", RSOTools.roadsideLongitude);

                setScreen(107);
            }
        } else {
            super.onDialogClick(dialogID, buttonID, data);
        }
    }

    /**
     * Address listener, fills the input fields from the resolved address
     */
    public void onAddress(Hashtable<String, String[]> address) {

        // Each value is an array, and only its first element is used; all view updates are posted
        // to the UI thread.
        if (address != null && address.size() > 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // With no picked suggestion the street is built from the parts, so "12" and
                    // "Main St" give "12 Main St"; append adds the route to whatever the field
                    // already holds.
                    if (typedAddress.equalsIgnoreCase("")) {
                        if (address.containsKey("street_number")) {
                            txtStreet.setText(address.get("street_number")[0] + " ");
                        }
                        if (address.containsKey("route")) {
                            txtStreet.append(address.get("route")[0]);
                        }
                    } else {
                        txtStreet.setText(typedAddress);
                    }

                    txtStreet.dismissDropDown();

                    if (address.containsKey("locality")) {
                        txtCity.setText(address.get("locality")[0]);
                    }
                    if (address.containsKey("administrative_area_level_1")) {

                        spinnerProvinces.setSelection(RSOTools.getProvincePosition(address.get("administrative_area_level_1")[0]));
                    }
                    if (address.containsKey("postal_code")) {

                        txtPostal.setText(address.get("postal_code")[0]);
                    }
                    // A reported country narrows later autocomplete suggestions to that country
                    // and is remembered in RSOTools for the next visit.
                    if (address.containsKey("country")) {
                        setCountryFilter(address.get("country")[0].toString());
                    }
                }
            });

        }

    }

    /**
     * Static map listener
     */
    @Override
    public void onStaticMap(final int type, final Bitmap bitmap) {
        // A null bitmap is ignored, so the progress bar stays open until onStateChange closes it.
        if (bitmap != null) {
            // Type 0 is cached as the current-location map and any other type as the default map;
            // getAddressMap reuses these caches.
            if (type == 0) {
                RSOTools.currentlocationBitmap = bitmap;
            } else {
                RSOTools.defaultlocationBitmap = bitmap;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    mapView.setImageBitmap(bitmap);
                    closeProcessBar();
                }
            });
        }
    }

    /**
     * Hide or display the progress bar based on the map request state
     */
    public void onStateChange(int state) {
        // State 0 shows the progress bar and state 1 closes it; any other state is ignored.
        if (state == 0) {
            showProcessBar();
        } else if (state == 1) {
            closeProcessBar();
        }
    }

    @Override
    public void onRouteDTO(RouteDTO dto) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Only the Hashtable form of onAddress fills the form; this form is ignored.
     */
    @Override
    public void onAddress(Vector<String[]> vector) {

    }

    /**
     * set default location
     */
    private void setDefaultLocationParams() {
        // Coordinates come from the last fix only when GPS is on and a fix exists; otherwise both
        // become empty strings, which the Continue flow logs as they are.
        if (GPSTools.getInstance(this).isGPSEnabledNoDialog(this) && null != GPSTools.locationLastKnow) {
            RSOTools.roadsideLatitude = "" + GPSTools.locationLastKnow.getLatitude();
            RSOTools.roadsideLongitude = "" + GPSTools.locationLastKnow.getLongitude();
        } else {
            RSOTools.roadsideLatitude = "";
            RSOTools.roadsideLongitude = "";
        }
    }


    /**
     * connectionfailed callback method
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * connected callback method
     *
     * @param bundle - Bundle
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The adapter gets the client only once it has connected.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
    }

    /**
     * connection suspended callback method
     *
     * @param i
     */
    @Override
    public void onConnectionSuspended(int i) {
        // The adapter's client is cleared while the connection is suspended.
        mPlaceArrayAdapter.setGoogleApiClient(null);
    }


    /**
     * This method is used to convert province name to province code
     *
     * @param provinceName - provinceName
     * @return - String - province code
     */
    public String getProvinceCodeFromProvinceName(Context mContext, String provinceName) {

        // Compares case-insensitively against the localized province names and returns the
        // two-letter code, so a name equal to TXT_RR_PROVINCE_AL gives "AB"; an unmatched name
        // gives "". A null name throws, since equalsIgnoreCase is called on it.
        if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_AL))) {
            return "AB";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_BC))) {
            return "BC";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_MAN))) {
            return "MB";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_NB))) {
            return "NB";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_NL))) {
            return "NL";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_NT))) {
            return "NT";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_NS))) {
            return "NS";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_NUN))) {
            return "NU";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_ON))) {
            return "ON";
        }else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_PEI))) {
            return "PE";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_QUE))) {
            return "QC";
        } else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_SASK))) {
            return "SK";
        }else if (provinceName.equalsIgnoreCase(mContext.getString(R.string.TXT_RR_PROVINCE_YUK))) {
            return "YT";
        }

        return "";
    }

    public void setCountryFilter(String userCurrentCountry) {
        // An empty country is ignored and the current filter stays; a null country would throw
        // here.
        if (!userCurrentCountry.equals("")) {
            countryFilter = new AutocompleteFilter.Builder()
                    .setCountry(userCurrentCountry)
                    .build();
            RSOTools.userCurrentCountry = userCurrentCountry;
            mPlaceArrayAdapter.setFilter(countryFilter);
        }
    }

    /**
     * Method invoked on pause of the activity
     */
    public void onPause() {
        super.onPause();
        // Location updates stop on pause; startLocationService is called only from the permission
        // callback set up in onCreate, and onResume does not start them again.
        stopLocationService(this);
    }
}
