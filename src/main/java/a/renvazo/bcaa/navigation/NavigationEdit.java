/*
 * Edits the current trip held in the shared MapCategoryTools.start and end arrays, the same ones
 * NavigationDirections draws. The user can pick either end through the search screen, swap the two
 * ends, clear them, or delete the stored route. Deleting runs in order: the delete button opens a
 * Yes/No dialog with id "1000", its answer reaches onDialogClick, and only then does
 * actionDelete(true) run. onResume redraws the labels and the delete button state every time the
 * screen returns.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnDialogListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationEdit extends TabFragment implements View.OnClickListener, OnDialogListener {
	private LinearLayout			from, to;
	private TextView                txtFromTitle, txtFromDetails;
	private TextView                txtToTitle, txtToDetails;
	private Button					getRoute;
	private Button					reverse;
	private Button					clean, delete, trips;

	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.navigation_edit, container, false);
		from = (LinearLayout) rootView.findViewById(R.id.navigation_edit_from);
		from.setOnClickListener(this);
		to = (LinearLayout) rootView.findViewById(R.id.navigation_edit_to);
		to.setOnClickListener(this);
		txtFromTitle = (TextView) rootView.findViewById(R.id.navigation_edit_from_name);
		txtFromDetails = (TextView) rootView.findViewById(R.id.navigation_edit_from_address);
		txtToTitle = (TextView) rootView.findViewById(R.id.navigation_edit_to_name);
		txtToDetails = (TextView) rootView.findViewById(R.id.navigation_edit_to_address);
		getRoute = (Button) rootView.findViewById(R.id.navigation_edit_get_route);
		getRoute.setOnClickListener(this);
		reverse = (Button) rootView.findViewById(R.id.navigation_edit_reverse_trip);
		reverse.setOnClickListener(this);
		clean = (Button) rootView.findViewById(R.id.navigation_edit_clean_trip);
		clean.setOnClickListener(this);
		delete = (Button) rootView.findViewById(R.id.navigation_edit_delete_trip);
		// Delete starts disabled; onResume enables it only when Globals.isHaveRoute with false
		// reports a stored route.
		delete.setEnabled(false);
		delete.setOnClickListener(this);
		trips = (Button) rootView.findViewById(R.id.navigation_edit_my_trip);
		trips.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A null side leaves its row as it was rather than resetting it to the placeholder.
		if(MapCategoryTools.start != null) 
		{
			txtFromTitle.setText(MapCategoryTools.start[0]);
			txtFromDetails.setText(MapCategoryTools.start[1]);
		}
			
		if(MapCategoryTools.end != null) 
		{
			txtToTitle.setText(MapCategoryTools.end[0]);
			txtToDetails.setText(MapCategoryTools.end[1]);
		}
		
		if(Globals.isHaveRoute(getActivity().getApplicationContext(), false)){
			delete.setEnabled(true);
		}else{
			delete.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if( v == getRoute){
        	if(ValidateTools.isHaveRoute((BaseActivity) getActivity())){
        		((TabController) getActivity()).setScreen(208);
        	}
        	return;
		}
		if( v == reverse){
			// Reversing needs both ends; start is checked first, so when both are missing only the
			// start-missing message shows.
			if( MapCategoryTools.start == null )
			{
				String[] btn = {this.getString(R.string.MSG_BTN_DISMISS)};
				MessageDialog dialog = new MessageDialog(getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_1, this.getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), this.getString(R.string.MSG_TXT_SPECIFY_START_POS), btn);
				dialog.show();
				return;
			}
			else if( MapCategoryTools.end == null )
			{
				String[] btn = {this.getString(R.string.MSG_BTN_DISMISS)};
				MessageDialog dialog = new MessageDialog(getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_1, this.getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), this.getString(R.string.MSG_TXT_TT_END_POS_MISSING), btn);
				dialog.show();
				return;
			}

			// Rows are set from the old values before the swap, so the from row now shows the old
			// end.
			txtFromTitle.setText(MapCategoryTools.end[0]);
			txtFromDetails.setText(MapCategoryTools.end[1]);
			txtToTitle.setText(MapCategoryTools.start[0]);
			txtToDetails.setText(MapCategoryTools.start[1]);
			
			// reverse route
			String[] tmp = MapCategoryTools.start;
			MapCategoryTools.start = MapCategoryTools.end;
			MapCategoryTools.end = tmp;
			
			// Same naming rule as NavigationDirections.onRouteDTO: the address if it is not empty,
			// else the title. Only the names in MapTools.routeDTO change here; no new route is
			// requested.
			String startName = MapCategoryTools.start[1].equalsIgnoreCase("") ? MapCategoryTools.start[0] : MapCategoryTools.start[1];
			MapTools.routeDTO.setStartLocationName(startName);
			
			String endName = MapCategoryTools.end[1].equalsIgnoreCase("") ? MapCategoryTools.end[0] : MapCategoryTools.end[1];
			MapTools.routeDTO.setEndLocationName(endName);
			
			return;
		}
		if( v == clean){
			// Clear resets both ends but passes false, so Globals.isHaveRoute is not called.
			actionDelete(false);
			return;
		}
		if( v == delete){
			String[] btn = {this.getString(R.string.MSG_BTN_YES), this.getString(R.string.MSG_BTN_NO)};
			// STYLE_HORIZONTAL_2 with Yes and No buttons; this screen is set as listener so the
			// answer reaches onDialogClick.
			MessageDialog dialog = new MessageDialog(getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_2, this.getString(R.string.MSG_TTL_DELETE_TRIP), this.getString(R.string.MSG_TXT_DELETE_TRIP) , btn);
			dialog.setOnDialogListener(this); 
			dialog.show();
			return;
		}
		if( v == trips){
			((TabController) getActivity()).setScreen(209);
			return;
		}
		if( v == from) {
			actionSearch(1);
			return; 
		}
		if( v == to){ 
        	//goto search screen
			actionSearch(2);
			return;
		}
	}

	public void actionSearch(int from_to){
    	NavigationSearch.ScreenModel = from_to;
		((TabController) getActivity()).setScreen(204);
    }
	
	/**
	 * Resets both rows to the placeholder and nulls the shared endpoints, so NavigationDirections
	 * will show placeholders and skip the route request. Only when delete is true does it also
	 * call Globals.isHaveRoute with true.
	 */
	public void actionDelete(boolean delete){
    	txtFromTitle.setText(this.getString(R.string.TXT_STR_TT_ADDRESS_CITY_PROV)); //TXT_STR_TT_ADDRESS_CITY_PROV
       	txtFromDetails.setText("");
    	txtToTitle.setText(this.getString(R.string.TXT_STR_TT_ADDRESS_CITY_PROV)); //TXT_STR_TT_ADDRESS_CITY_PROV
		txtToDetails.setText("");
		if(delete){
			Globals.isHaveRoute(getActivity().getApplicationContext(), delete);
		}
		MapCategoryTools.start = null;
		MapCategoryTools.end = null;
    }

	@Override
	public void onDialogClick(String id, int result, String value) {
		// Only result 1 from dialog "1000" deletes. The reverse-warning dialogs reuse the id
		// "1000", but they have no listener, so they never reach this method.
		if( id.equals("1000") && result == 1) {
			actionDelete(true);
		}
	}
	
}
