/*
 * Search screen that picks a location for one of three uses, selected through the static
 * ScreenModel. loadUI lists stored POI rows from PoiDTO and opens the keypad; an editor action
 * sends the typed text to MapTools, which calls back onAddress with rows that replace the list.
 * Tapping a row logs it and writes it into MapCategoryTools as the search location, start or end,
 * and for start and end also names the route in MapTools.routeDTO. The row is stored in PoiDTO if
 * it came from a live search, and the screen then goes back. Tapping the current-location panel
 * uses the GPS fix or the start filler instead.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.adapter.SearchListAdapter;
import a.renvazo.bcaa.R;
import a.renvazo.data.PoiDTO;
import a.renvazo.model.RouteDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.ui.MessageDialog;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class NavigationSearch extends TabFragment implements
		TextView.OnEditorActionListener, OnGoogleMapListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText search;
	private LinearLayout currentLocation;
	private LinearLayout didYouMean;
	private ListView list;

	public static int ScreenModel = 0;// 0 search location, 1 start, 2 end

	/**
	 * Becomes true only once onAddress delivers at least one row; after that, picked rows count as
	 * fresh search hits and are saved.
	 */
	private boolean isSearched;

	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {

		rootView = inflater.inflate(R.layout.navigation_search,
				container, false);
		currentLocation = (LinearLayout) rootView
				.findViewById(R.id.map_current_location);
		currentLocation.setOnClickListener(this);
		didYouMean = (LinearLayout) rootView
				.findViewById(R.id.map_did_you_mean);
		search = (EditText) rootView.findViewById(R.id.map_search);
		search.setOnEditorActionListener(this);

		PoiDTO dto = new PoiDTO(getActivity(), null);
		String[][] result = dto.get();
		list = (ListView) rootView
				.findViewById(R.id.map_search_list);
		// With no stored rows the list gets no adapter at all.
		if (result != null && result.length > 0) {
			SearchListAdapter adapter = new SearchListAdapter(
					getActivity(), result);
			list.setAdapter(adapter);
		}
		list.setOnItemClickListener(this);

		TabController acitvity = (TabController) getActivity();
		// The keypad opened here is closed again in onPause.
		acitvity.openKeyPad(search);

	}

	@Override
	public void onPause() {
		super.onPause();
		TabController acitvity = (TabController) getActivity();
		acitvity.closeKeyPad();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		TabController activity = (TabController) getActivity();
		activity.closeKeyPad();
		// Empty text skips the lookup and no progress bar is shown, but the action is still
		// consumed by returning true.
		String val = search.getText().toString();
		if (val != null && !val.equals("")) {
			activity.showProcessBar(activity
					.getString(R.string.TXT_STR_TT_SEARCHING));
			MapTools.getInstance().getAddressWithText(getActivity(), val,
					NavigationSearch.this);
		}
		return true;
	}

	@Override
	public void onAddress(Vector<String[]> result) {

		TabController activity = (TabController) getActivity();
		activity.closeProcessBar();
		// A null or empty result keeps the previous list and panel visibility; the progress bar is
		// closed in either case.
		if (result != null && result.size() > 0) {
			isSearched = true;
			currentLocation.setVisibility(View.INVISIBLE);
			didYouMean.setVisibility(View.VISIBLE);
			SearchListAdapter adapter = new SearchListAdapter(
					getActivity(), result);
			list.setAdapter(adapter);
		}

	}

	@Override
	public void onRouteDTO(RouteDTO routeDTO) {
		
	}

	@Override
	public void onStateChange(int state) {
		// Only state 1 closes the progress bar; any other state leaves it showing.
		if (state == 1) {
			TabController activity = (TabController) getActivity();
			activity.closeProcessBar();
		}
	}

	@Override
	public void onClick(View v) {

		if (v == currentLocation) {
			final TabController activity = (TabController) getActivity();
			// Mode 2 does nothing here but still goes back through clickBack below.
			if (ScreenModel == 0) {
				// Without a last known fix the dialog is shown, yet clickBack below still runs.
				if (GPSTools.locationLastKnow != null) {
					MapCategoryTools
							.setCurrentLocationCenterForSearch(activity
									.getApplicationContext());
				} else {
					String[] btns = { getString(R.string.MSG_BTN_DISMISS) };
					MessageDialog dialog = new MessageDialog(
							activity, "1000",
							MessageDialog.STYLE_HORIZONTAL_1,
							getString(R.string.MSG_TTL_LOCATION_UNAVAILABLE),
							getString(R.string.MSG_TXT_LOCATION_UNAVAILABLE),
							btns);

					dialog.show();
				}

			} else if (ScreenModel == 1) {

				MapCategoryTools.fillStart(activity);

			}
			clickBack();
		}
	}

	@Override
	public void onAddress(Hashtable<String, String[]> uddress) {
		
	}

	@Override
	public void onStaticMap(int id, Bitmap result) {
		
	}
	
	private void setOnClick(String [] dataStart){
	    try {
                // Any exception, including one from a row shorter than four fields, is swallowed,
                // so logging never stops the selection.
                JSONObject jData = new JSONObject();
                int screenId = ((TabController)getActivity()).getScreenId();
                String screenName = "SearchPartner";
                jData.put("formattedAddress",dataStart[0]);
                jData.put("latitude",dataStart[2]);
                jData.put("longitude",dataStart[3]);

                Logger.sendExtendedLogActivityWithEncryption(getContext(), screenId + "",
                        "objectClicked",
                        "nativeButton", "1116", screenName, null,jData.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1"),
                        "staticButton");
            }catch (Exception e){

            }
        }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		
		// Each adapter item is taken to be a String[] of at least four fields: 0 and 1 name texts,
		// 2 and 3 the values logged as latitude and longitude.
		final String[] s = (String[]) obj;

		setOnClick(s);

		if (ScreenModel == 0) {

			MapCategoryTools.setSearchLocation(s);

		} else if (ScreenModel == 1) {
			// A new array is assigned rather than writing into the old one, so any other reference
			// to the previous start array keeps its values.
			MapCategoryTools.start = null;
			MapCategoryTools.start = new String[4];
			MapCategoryTools.start[0] = s[0];
			MapCategoryTools.start[1] = s[1];
			MapCategoryTools.start[2] = s[2];
			MapCategoryTools.start[3] = s[3];

			// The route name prefers field 1 and falls back to field 0: s = {"A", "", lat, lon}
			// names the start "A".
			String name = MapCategoryTools.start[1];
			if (name.equalsIgnoreCase("")) {
				name = MapCategoryTools.start[0];
			}
			MapTools.routeDTO.setStartLocationName(name);
		} else if (ScreenModel == 2) {
			MapCategoryTools.end = null;
			// end gets a fifth field set to an empty string, unlike start's four.
			MapCategoryTools.end = new String[5];
			MapCategoryTools.end[0] = s[0];
			MapCategoryTools.end[1] = s[1];
			MapCategoryTools.end[2] = s[2];
			MapCategoryTools.end[3] = s[3];
			MapCategoryTools.end[4] = "";
			String name = MapCategoryTools.end[1];
			if (name.equalsIgnoreCase("")) {
				name = MapCategoryTools.end[0];
			}
			MapTools.routeDTO.setEndLocationName(name);

		}

		// Rows picked from the stored list shown at load, before any search, are not added again.
		if (isSearched) {
			PoiDTO dto = new PoiDTO(getActivity(), null);
			dto.add(s);
			dto.close();
		}

		clickBack();
	}

	
}
