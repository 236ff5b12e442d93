/*
 * Supplies place-name suggestions to an auto-complete text field by querying the Google Places
 * autocomplete web service. The widget obtains a Filter from getFilter. Its performFiltering runs
 * off the UI thread and calls autocomplete with the typed text, and publishResults then stores the
 * returned descriptions in resultList for getCount and getItem. A failed request leaves nothing to
 * publish, so the list shows zero items.
 */
package a.renvazo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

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

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements
		Filterable {

	/**
	 * Replaced in publishResults on the UI thread and read by getCount and getItem on the UI thread,
	 * so readers only see a new list once publishResults reports it.
	 */
	private ArrayList<String> resultList;

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList != null ? resultList.size() : 0;
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint gives empty results with count 0; publishResults then keeps
				// the old list but invalidates the view.
				if (constraint != null) {

					ArrayList<String> list = autocomplete(constraint.toString());

					if (list != null) {
						filterResults.values = list;
						filterResults.count = list.size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if (constraint != null) {
					// A non-null constraint always replaces the list, even with null values after
					// a failed request, so getCount drops to 0.
					resultList = results != null ? (ArrayList<String>) results.values : null;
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
		ArrayList<String> resultList = null;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		StringBuilder url = new StringBuilder(
				"https://maps.googleapis.com/maps/api/place/autocomplete/json?");
		url.append("key=YOUR_API_KEY");
		try {
			// The typed text is URL-encoded as UTF-8 so spaces and symbols survive in the query
			// string.
			String temp = "&input=" + URLEncoder.encode(input, "utf8");
			url.append(temp);

			URL obj = new URL(url.toString());

			conn = (HttpURLConnection) obj.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			// URL or network errors return null, and the finally block still disconnects.
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			// Each prediction's "description" becomes one suggestion. A JSON error before the list
			// exists returns null, while one midway returns the entries read so far.
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<String>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				resultList.add(predsJsonArray.getJSONObject(i).getString(
						"description"));
			}
		} catch (JSONException e) {
		}

		return resultList;
	}

}
