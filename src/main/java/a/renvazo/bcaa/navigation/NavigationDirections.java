/*
 * Shows the directions tab for the current trip. Each time the tab resumes, it draws the start and
 * end from the shared MapCategoryTools.start and end arrays. In those arrays index 0 is the title,
 * 1 the address, 2 and 3 latitude and longitude, and in the end array index 4 the location id.
 * When both ends are set it asks MapTools for a route, and that reply comes back through the
 * OnGoogleMapListener callbacks, which fill the step list and distance line. Clicks go to other
 * screens by numeric id through TabController.setScreen. The route received is stored in
 * MapTools.routeDTO for later screens.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.adapter.StepAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.RouteDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDirections extends TabFragment implements View.OnClickListener, OnGoogleMapListener, AdapterView.OnItemClickListener {
    private TextView                txtFromTitle, txtFromDetails;
    private TextView                txtToTitle, txtToDetails;
    private TextView                txtdistance;
    private Button                  btnEdit, btnSave;
    private ListView                listSteps;
    /**
     * distanceLayout is only made visible in onRouteDTO, once a non-null route arrives.
     */
    private LinearLayout            fromLayout, toLayout, startLayout, distanceLayout;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container) {
        // Views are looked up once here and reused by initData and the callbacks, so this must
        // have run before onResume calls initData.
        rootView = inflater.inflate(R.layout.navigation_directions, container, false);
        txtFromTitle = (TextView) rootView.findViewById(R.id.navigation_directions_from_name);
        txtFromDetails = (TextView) rootView.findViewById(R.id.navigation_directions_from_address);
        txtToTitle = (TextView) rootView.findViewById(R.id.navigation_directions_to_name);
        txtToDetails = (TextView) rootView.findViewById(R.id.navigation_directions_to_address);
        txtdistance = (TextView) rootView.findViewById(R.id.navigation_directions_distance);

        fromLayout = (LinearLayout) rootView.findViewById(R.id.navigation_directions_from);
        fromLayout.setOnClickListener(this);
        toLayout = (LinearLayout) rootView.findViewById(R.id.navigation_directions_to);
        toLayout.setOnClickListener(this);
        startLayout = (LinearLayout) rootView.findViewById(R.id.navigation_directions_start);
        startLayout.setOnClickListener(this);

        btnEdit = (Button) rootView.findViewById(R.id.navigation_directions_edit);
        btnEdit.setOnClickListener(this);
        btnSave = (Button) rootView.findViewById(R.id.navigation_directions_save);
        btnSave.setOnClickListener(this);

        listSteps = (ListView) rootView.findViewById(R.id.navigation_directions_list);
        distanceLayout = (LinearLayout) rootView.findViewById(R.id.navigation_directions_distance_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks tab index 2 as the current tab in the shared tab bar.
        TabController.highlightTab(2);
        // Runs on every resume, so coming back from the search screen with a new endpoint redraws
        // both rows and requests the route again.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Each branch returns at once; a click from any view not matched here does nothing.
        if( v == fromLayout ){
        	//goto Search screen
        	actionSearch(1);
        	return;
        }
        if( v == toLayout ){
        	//goto Search screen
        	actionSearch(2);
        	return;
        }
        if( v == startLayout ){
        	// Screen 208 opens only when ValidateTools.isHaveRoute accepts; otherwise the tab
        	// stays as it is.
        	if(ValidateTools.isHaveRoute((BaseActivity) getActivity())){
        		((TabController) getActivity()).setScreen(208);
        	}
        	return;
        }
        if( v == btnEdit ){
        	//goto Edit screen
        	((TabController) getActivity()).setScreen(213);
        	return;
        }
        if( v == btnSave ){
        	//goto Save screen
        	((TabController) getActivity()).setScreen(210);
        	return;
        }
    }

    public void actionSearch(int from_to){
    	// The static ScreenModel tells the shared search screen which side to fill: onClick passes
    	// 1 for the start row and 2 for the end row.
    	NavigationSearch.ScreenModel = from_to;
    	((TabController) getActivity()).setScreen(204);
    }

    public void initData(){
    	// -- set From -----------------------------------------
        if(MapCategoryTools.start == null)
        {
       		// A null start shows the placeholder string and blanks the details line; the To block
       		// below follows the same rule.
       		txtFromTitle.setText(this.getString(R.string.TXT_STR_TT_ADDRESS_CITY_PROV)); //TXT_STR_TT_ADDRESS_CITY_PROV
       		txtFromDetails.setText("");
        }
        else
        {
        	txtFromTitle.setText(MapCategoryTools.start[0]);
        	txtFromDetails.setText(MapCategoryTools.start[1]);
        }
    	// -- set To -----------------------------------------
        if(MapCategoryTools.end == null)
        {
  			 txtToTitle.setText(this.getString(R.string.TXT_STR_TT_ADDRESS_CITY_PROV)); //TXT_STR_TT_ADDRESS_CITY_PROV
  			 txtToDetails.setText("");
        }
        else
        {
        	txtToTitle.setText(MapCategoryTools.end[0]);
        	txtToDetails.setText(MapCategoryTools.end[1]);
        }

        // -- get route from server ------------------------------
        if( MapCategoryTools.start != null && MapCategoryTools.end != null)
        {
        	((TabController) getActivity()).showProcessBar();
        	// Coordinates are passed as the strings at indexes 2 and 3. The reply arrives in
        	// onRouteDTO, or in onStateChange with state 2 on failure, and both close the progress
        	// bar shown just before.
        	MapTools.getInstance().getRoute(getActivity().getApplicationContext(), MapCategoryTools.start[2], MapCategoryTools.start[3], MapCategoryTools.end[2], MapCategoryTools.end[3], this);

        	// Save is disabled when Globals.isHaveRoute with false reports a stored route and
        	// enabled otherwise; when either endpoint is null it is always disabled below.
        	if(Globals.isHaveRoute(getActivity().getApplicationContext(), false)){
        		btnSave.setEnabled(false);
        	}else{
        		btnSave.setEnabled(true);
        	}
        	
        	try {
        		// Log payload: the id is end[4], and source and destination are "lat,lng" strings,
        		// e.g. start[2]="49.28" and start[3]="-123.12" give "49.28,-123.12".
        		JSONObject json =  new JSONObject();
				json.put("id", MapCategoryTools.end[4]);// Location id
				json.put("source",MapCategoryTools.start[2]+","+MapCategoryTools.start[3]);//from location Latitude,Longitude
				json.put("destination",MapCategoryTools.end[2]+","+MapCategoryTools.end[3]);//to location Latitude,Longitude
				// The encryption flag passed is true only when AppInfoTools.encrypt equals "1",
				// ignoring case.
				Logger.sendExtendedLogActivityWithEncryption(getActivity(), ((ApplicationNavigationActivity)getActivity()).getScreenId()+"", "objectClicked", "nativeButton", "1110", "PartnerDirection", null, json.toString(),AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");
			} catch (JSONException e) {
				// A JSON error only skips this log event; the route request above has already been
				// made.
				e.printStackTrace();
			}
        }
        else
        {
        	btnSave.setEnabled(false);
        }
    }

	@Override
	public void onRouteDTO(RouteDTO routeDTO) {
		((TabController) getActivity()).closeProcessBar();

		if( routeDTO != null){
			listSteps.setVisibility(ListView.VISIBLE);
			// The shown name prefers the address at index 1 and falls back to the title when it is
			// empty; e.g. start = {"Home", "", …} gives "Home". Both arrays are read again here,
			// at callback time.
			String startName = MapCategoryTools.start[1].equalsIgnoreCase("") ? MapCategoryTools.start[0] : MapCategoryTools.start[1];
			routeDTO.setStartLocationName(startName);
			String endName = MapCategoryTools.end[1].equalsIgnoreCase("") ? MapCategoryTools.end[0] : MapCategoryTools.end[1];
			routeDTO.setEndLocationName(endName);

			listSteps.setAdapter(new StepAdapter(routeDTO, getActivity(), startName));
			listSteps.setOnItemClickListener(this);
			String distanceAndUnit = routeDTO.totalDistanceAndUnit();
			// The line reads as distance, then duration in brackets, for example "12 km (15 min)".
			txtdistance.setText(distanceAndUnit + " (" + routeDTO.getRouteDuration(getActivity()) + ")");
			distanceLayout.setVisibility(LinearLayout.VISIBLE);			
			// Kept in the static MapTools.routeDTO so other screens, such as NavigationEdit's
			// reverse action, work on this same route.
			MapTools.routeDTO = routeDTO;			
		}else{
			// No dialog listener is set, so the single Dismiss button only closes the dialog.
			String[] btn = {NavigationDirections.this.getString(R.string.MSG_BTN_DISMISS)}; //MSG_BTN_DISMISS
			MessageDialog dialog = new MessageDialog(NavigationDirections.this.getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_1, this.getString(R.string.TXT_LBL_TT_ROUTE_NOT_FOUND), this.getString(R.string.MSG_TXT_ROUTE_NOT_FOUND) , btn);//TXT_LBL_TT_ROUTE_NOT_FOUND //MSG_TXT_ROUTE_NOT_FOUND
			dialog.show();
		}
	}

	@Override
	public void onStateChange(int state) {
		// Only state 2 is handled; it shows the same not-found dialog as a null route, and any
		// other state is ignored.
		if(state==2)
		{
			((TabController) getActivity()).closeProcessBar();
			String[] btn = {NavigationDirections.this.getString(R.string.MSG_BTN_DISMISS)}; //MSG_BTN_DISMISS
			MessageDialog dialog = new MessageDialog(NavigationDirections.this.getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_1, this.getString(R.string.TXT_LBL_TT_ROUTE_NOT_FOUND), this.getString(R.string.MSG_TXT_ROUTE_NOT_FOUND) , btn);//TXT_LBL_TT_ROUTE_NOT_FOUND //MSG_TXT_ROUTE_NOT_FOUND
			dialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The tapped step index is put in the static TabController.arbitraryStep before screen 208
		// opens, so that screen can read which step was chosen.
		TabController.arbitraryStep = pos;
		((TabController) getActivity()).setScreen(208);
	}

	/**
	 * The address and static-map callbacks are not used by this tab and are left empty.
	 */
	@Override
	public void onAddress(Hashtable<String, String[]> hash) { }
	@Override
	public void onAddress(Vector<String[]> result) { }

	@Override
	public void onStaticMap(int zoom, Bitmap bitmap) {}

}
