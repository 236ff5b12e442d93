/*
 * Supplies place-name suggestions to an auto-complete text field by querying the Places
 * Autocomplete web service as the user types. The filter calls performFiltering off the UI thread,
 * and that calls autocomplete to fetch and parse predictions. publishResults then swaps the list
 * into resultList, which is all that getCount and getItem read. Requests are limited to the
 * country code from Globals.getISO2Code, and a network failure yields null rather than an
 * exception.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renvazo.a.ama_reward.Interface.AppInterface;
import com.renvazo.a.ama_reward.utils.Globals;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Current suggestions, used by getCount and getItem instead of the ArrayAdapter's own storage;
     * null until the first filter pass publishes.
     */
    private ArrayList<String> resultList;
    /**
     * When false, the next autocomplete call skips the request, returns null and resets this to
     * true, so exactly one lookup is suppressed.
     */
    private boolean auto = true;
    private static LayoutInflater inflater;

    public PlacesAutoCompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so the dropdown shows nothing
        // before the first results arrive.
        if (resultList != null && resultList.size() > 0) {
            return resultList.size();
        }
        return 0;
    }

    @Override
    public String getItem(int position) {
        // Positions past the end of the list return null rather than throwing.
        if (resultList != null && position < resultList.size())
            return resultList.get(position);
        return null;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values unset and count at zero, so publishResults keeps
                // the old list but still invalidates the view.
                if (constraint != null) {
                    // This runs on the filter's worker thread, so the new list is only handed to
                    // publishResults, which installs it on the UI thread before notifying the view.
                    ArrayList<String> list = autocomplete(constraint.toString());
                    if (list != null) {
                        filterResults.values = list;
                        filterResults.count = list.size();
                    } else {
                        filterResults.values = null;
                        filterResults.count = 0;
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced only for a non-null constraint. A null list from a failed
                // lookup is installed too, which makes getCount return zero.
                if (constraint != null && results != null) {
                    resultList = (ArrayList<String>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private ArrayList<String> autocomplete(String input) {
        if (auto == false) {
            auto = true;
            return null;
        }

        ArrayList<String> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The query carries the API key, the URL-encoded input and a country filter. UTF-8
            // form encoding turns a space into '+', so multi-word input survives.
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            sb.append("?key=" + AppInterface.GOOGLE_API_KEY);
            sb.append("&input=" + URLEncoder.encode(input, "UTF-8"));
            sb.append("&components=country:" + Globals.getISO2Code());
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            int responseCode = conn.getResponseCode();
            // Only an HTTP 200 body is read; any other status code leaves jsonResults empty for
            // the parse step below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                char[] buff = new char[1024];
                int length = 0;
                // Reads in 1024-char chunks and appends only the count actually read, so a short
                // final chunk carries no leftover characters.
                while ((length = isr.read(buff)) != -1) {
                    jsonResults.append(buff, 0, length);
                }
            }
        } catch (MalformedURLException err) {
            return null;
        } catch (IOException err) {
            return null;
        } finally {
            // Runs on success and on the early returns alike, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // If there is no predictions array, the catch leaves resultList null. If an entry
            // lacks a description, the entries added before it are returned.
            resultList = new ArrayList<String>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
        }

        return resultList;
    }

}
