/*
 * Feeds Google Places autocomplete suggestions to a filterable text widget. The Filter's
 * performFiltering runs on a worker thread and calls getPredictions. That method blocks on the
 * GeoDataApi for up to 60 seconds, copies each prediction into a PlaceAutocomplete and releases
 * the buffer. publishResults then runs on the UI thread, replaces mResultList and notifies the
 * view. Queries use the bounds and AutocompleteFilter from the constructor or setFilter, and they
 * need a connected client set through setGoogleApiClient. getCount and getItem read mResultList,
 * not ArrayAdapter's own storage.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

    private static final String TAG = "PlaceArrayAdapter";
    private GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter mPlaceFilter;
    private LatLngBounds mBounds;
    private ArrayList<PlaceAutocomplete> mResultList;

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        // The resource is the row layout ArrayAdapter inflates, showing each item's toString.
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setFilter(AutocompleteFilter filter){
        mPlaceFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        // Connection is checked only here. A client set while disconnected is dropped, so queries
        // log an error and return null until a connected client is set.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            mGoogleApiClient = null;
        } else {
            mGoogleApiClient = googleApiClient;
        }
    }

    @Override
    public int getCount() {
        // Stays 0 until the first successful query, and again after a failed one.
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Queries the Places API for predictions matching the given text; returns null on failure.
     */
    public ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient != null) {
            Log.i(TAG, "Executing autocomplete query for: " + constraint);

            PendingResult<AutocompletePredictionBuffer> request = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient,constraint.toString(), mBounds, mPlaceFilter);

            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = request.await(60, TimeUnit.SECONDS);
            // The buffer is released on the failure path as well as the success path.
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting place predictions: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Presized to the prediction count.
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Description and full text both hold the full prediction text, and the primary
                // text holds the shorter main part. Passing null styles returns plain text.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getFullText(null),
                        prediction.getPrimaryText(null),
                        prediction.getFullText(null)));
            }

            // Buffer release
            autocompletePredictions.release();

            return resultList;
        }

        // Reached when no connected client was stored.
        Log.e(TAG, "Google API client is not connected.");

        return null;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {

                    // Queried on the filter's worker thread and handed to publishResults. A failed
                    // query leaves the values null, so getCount becomes 0.
                    ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        // The API successfully returned results.
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null) {
                    // A null constraint keeps the previous list. A failed query sets the list to
                    // null, so getCount returns 0.
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // performFiltering always returns a results object. Any count above 0 refreshes
                // the view, and 0 invalidates it.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;
    }


    /**
     * An inner class, so each instance holds a reference to its adapter.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;
        public CharSequence primaryText;
        public CharSequence fullText;

        PlaceAutocomplete(CharSequence placeId, CharSequence description,CharSequence primaryText,CharSequence fullText) {
            this.placeId = placeId;
            this.description = description;
            this.primaryText = primaryText;
            this.fullText = fullText;
        }

        @Override
        public String toString() {
            // Returns the full text. ArrayAdapter displays this string, and the Filter's default
            // conversion puts it into the text field when a suggestion is picked.
            return description.toString();
        }

    }
}
