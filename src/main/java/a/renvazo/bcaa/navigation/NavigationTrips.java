/*
 * Shows the saved trips for the current map type in a slide list. A tapped trip becomes the start
 * and end for directions, and a trip can be deleted after a confirmation dialog. The store depends
 * on TabController.mapType, and each use opens a TripsDTO, reads or deletes, then closes it and
 * drops the reference. The adapter reports item actions through onAdapterItemClick, which records
 * the position and opens the dialog. onDialogClick later uses that stored position to find the
 * row, deletes it, and refreshes the adapter with the rows read back.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.adapter.TripsSlideListAdapter;
import a.renvazo.bcaa.R;
import a.renvazo.data.TripsDTO;
import a.renvazo.org.listener.OnAdapterItemClickListener;
import a.renvazo.org.listener.OnDialogListener;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.ui.MessageDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.roamer.slidelistview.SlideListView;

public class NavigationTrips extends TabFragment implements AdapterView.OnItemClickListener, OnAdapterItemClickListener, OnDialogListener {

	private SlideListView list;
	private TripsDTO dto;
	/**
	 * Row index saved when the delete dialog opens; onDialogClick reads it back because the dialog
	 * callback carries no position.
	 */
	private int position;
	
	private TextView txt_lbl_more_none_saved;
	
	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.navigation_trips, container, false);
		
		// Only the savings-rewards type reads the "Rewards" store; every other mapType value reads
		// "Triptik".
		if(TabController.mapType == TabController.TYPE_SAVING_REWARDS) {
			dto = new TripsDTO(getActivity().getApplicationContext(), "Rewards");
		} else {
			dto = new TripsDTO(getActivity().getApplicationContext(), "Triptik");
		}
		
		txt_lbl_more_none_saved = (TextView) rootView.findViewById(R.id.txt_lbl_more_none_saved);
		// A null result from get() means nothing is saved, so the empty label is shown; the same
		// result is then handed to the adapter.
		if(dto.get() == null){
			txt_lbl_more_none_saved.setVisibility(View.VISIBLE);
		} else{ 
			txt_lbl_more_none_saved.setVisibility(View.GONE);
		}
	
		list = (SlideListView) rootView.findViewById(R.id.map_trips_list);
		list.setAnimationTime(200);
		list.setSlideMode(SlideListView.SlideMode.RIGHT);
		list.setSlideLeftAction(SlideListView.SlideAction.SCROLL);
		list.setSlideRightAction(SlideListView.SlideAction.SCROLL);
		list.setOnItemClickListener(this);
		list.setAdapter(new TripsSlideListAdapter(getActivity().getApplicationContext(), dto.get(), this));
		
		// The adapter already has the rows, so the store can be closed here; nulling dto makes
		// onDialogClick open a fresh one.
		dto.close();
		dto = null;	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row is a String array of at least ten entries: indexes 1 to 4 become the start, 5
		// to 8 the end, each copied into a new four-element static array in MapCategoryTools.
		String[] row = (String[]) parent.getItemAtPosition(position);
		if(row != null) {
			MapCategoryTools.start = null;
			MapCategoryTools.end = null;
			
			MapCategoryTools.start = new String[4];
			MapCategoryTools.end = new String[4];
			MapCategoryTools.start[0] = row[1];
			MapCategoryTools.start[1] = row[2];
			MapCategoryTools.start[2] = row[3];
			MapCategoryTools.start[3] = row[4];
			MapCategoryTools.end[0] = row[5];
			MapCategoryTools.end[1] = row[6];
			MapCategoryTools.end[2] = row[7];
			MapCategoryTools.end[3] = row[8];
		}
		
		// Screen 207 maps to NavigationDirections in setScreen, and the switch happens even for a
		// null row, leaving the previous start and end in place.
		TabController controller = (TabController) getActivity();	
		controller.setScreen(207);
	}

	@Override
	public void onAdapterItemClick(String tag, int position) {
		this.position = position;	
		String[] buttons =  new String[]{getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO)};
		// The tag "1000" is what onDialogClick checks to tell that an answer belongs to this
		// delete prompt.
		MessageDialog md = new MessageDialog(getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_2, getString(R.string.MSG_TTL_DELETE_TRIP), getString(R.string.MSG_TXT_DELETE_TRIP), buttons);
		md.setOnDialogListener(this);
		md.show();	
	}
	
	
	@Override
	public void onDialogClick(String tag, int buttonIndex, String result) {
		// Only button index 1 of this dialog deletes; any other index or tag does nothing.
		if(tag.equals("1000") && buttonIndex == 1) {
			
			// delete the trip
			String[] row = (String[]) list.getItemAtPosition(position);
			if(TabController.mapType == TabController.TYPE_SAVING_REWARDS) {
				dto = new TripsDTO(getActivity().getApplicationContext(), "Rewards");
			} else {
				dto = new TripsDTO(getActivity().getApplicationContext(), "Triptik");
			}
			
			dto.delete("time", row[9]);
			// Rows are read again after the delete, so the label and the adapter show what
			// remains; null means the last trip was removed.
			String[][] array = dto.get();
			if(array == null) {
				txt_lbl_more_none_saved.setVisibility(View.VISIBLE);	
			} else {
				txt_lbl_more_none_saved.setVisibility(View.GONE);	
			}
			if(array == null) {
				txt_lbl_more_none_saved.setVisibility(View.VISIBLE);	
			} else {
				txt_lbl_more_none_saved.setVisibility(View.GONE);	
			}
	
			dto.close();
			dto = null;
			
			// refresh the list
			TripsSlideListAdapter adapter = (TripsSlideListAdapter) list.getAdapter();
			adapter.refresh(array);
		}
	}
	
}
