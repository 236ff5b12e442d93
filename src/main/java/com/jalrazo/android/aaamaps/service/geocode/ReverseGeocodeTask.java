/*
 * Turns one coordinate into a readable address off the main thread using Android's Geocoder, then
 * delivers a GeocodedLocation, or null, to a callback on the UI thread. doInBackground saves the
 * coordinate in fields and returns a one-line address or an empty string. onPostExecute reads
 * those fields back, so one instance serves a single execution.
 */
package com.jalrazo.android.aaamaps.service.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, String> {

    /**
     * Written in doInBackground and read in onPostExecute to fill the result's coordinates.
     */
    double latitude;
    double longitude;
    Context context;
    AddressCallback addressCallback;

    public ReverseGeocodeTask(Context context, AddressCallback addressCallback){
        this.addressCallback = addressCallback;
        this.context = context;
    }

    public interface AddressCallback{
        void onAddress(GeocodedLocation geocodedLocation);
    }

    @Override
    protected String doInBackground(LatLng... params) {
        // A missing or null first coordinate yields "", which onPostExecute reports to the
        // callback as null.
        if(params == null || params.length <= 0 || params[0] == null) return "";

        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        latitude = params[0].latitude;
        longitude = params[0].longitude;

        try {
            // Asks for at most one match; an IOException leaves addresses null, so the result is
            // "".
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // The index is -1 when the address has no lines, and that case falls through to "".
            int addressLines = address.getMaxAddressLineIndex();
            if(addressLines > 0){
                // With two or more lines, the first two are joined by ", ".
                return String.format("%s, %s",
                        address.getAddressLine(0),
                        addressLines > 0? address.getAddressLine(1) : address.getLocality() + ", " + address.getAdminArea() + " " + address.getPostalCode());
            }
            else if(addressLines == 0) {
                return address.getAddressLine(0);
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String address) {
        // The inner if has no braces, so its else pairs with it: a null callback skips everything,
        // and an empty address sends null.
        if(addressCallback != null)
        if(Strings.notEmpty(address)){
            GeocodedLocation geocodedLocation = new GeocodedLocation();
            String name = null;

            if(!Strings.isEmpty(address)){
                // The name is the text before the first comma, for example "1 Main St,
                // Springfield" gives "1 Main St".
                String[] addressElements = address.split(",");
                if(addressElements.length > 0)
                    name = addressElements[0];
            }
            geocodedLocation.setName(name);
            geocodedLocation.setSingleLineAddress(address);
            geocodedLocation.setLat(String.valueOf(latitude));
            geocodedLocation.setLng(String.valueOf(longitude));
            addressCallback.onAddress(geocodedLocation);
        }
        else{
            addressCallback.onAddress(null);
        }
    }

}
