/*
 * Lists saved trips from two TripsDTO tables, "Triptik" and "Rewards", merged into one swipeable
 * list with Triptik rows first. Tapping a row copies its start and end points into
 * MapCategoryTools and opens the map screen that matches the row's table. The adapter's delete
 * action stores the row position and asks for confirmation; onDialogClick then deletes the row
 * from its own table, reloads both tables and refreshes the adapter in place.
 */
package a.renvazo.bcaa.more;

import a.renvazo.adapter.TripsSlideListAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.data.TripsDTO;
import a.renvazo.org.listener.OnAdapterItemClickListener;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.roamer.slidelistview.SlideListView;

import java.util.Hashtable;

public class MyTrips extends ApplicationNavigationActivity implements AdapterView.OnItemClickListener, OnAdapterItemClickListener {
	
	private SlideListView list;
	/**
	 * Row chosen by onAdapterItemClick, kept until the confirmation dialog answers.
	 */
	private int position;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_trips);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MORE_MY_SAVED_TRIPS));
		
		TripsDTO triptik = new TripsDTO(this, "Triptik");
		TripsDTO reward = new TripsDTO(this, "Rewards");
		
		String[][] saved = triptik.get();
		String[][] rewards = reward.get();
		
		// Either table may return null, which counts as zero rows. For example, 2 Triptik rows and
		// 3 Rewards rows give a 5-row array with rewards at indices 2 to 4.
		int length = 0;
		if (saved != null) {
			length += saved.length;
		}
		if (rewards != null) {
			length += rewards.length;
		}
		String[][] data = new String[length][];
		
		int index = 0;
		if (saved != null) {
			for (int i = 0; i < saved.length; i++) {
				data[index] = saved[i];
				index++;
			}
		}
		if (rewards != null) {
			for (int i = 0; i < rewards.length; i++) {
				data[index] = rewards[i];
				index++;
			}
		}
		
		list = (SlideListView) findViewById(R.id.map_trips_list);
		list.setAnimationTime(200);
		// Rows slide only in one direction, which reveals the adapter's delete control.
		list.setSlideMode(SlideListView.SlideMode.RIGHT);
	    list.setSlideLeftAction(SlideListView.SlideAction.SCROLL);
	    list.setSlideRightAction(SlideListView.SlideAction.SCROLL); 
		list.setOnItemClickListener(this);
		list.setAdapter(new TripsSlideListAdapter(MyTrips.this, data,MyTrips.this));	
		
		triptik.close();
		reward.close();
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Row layout as used here: columns 1 to 4 are the start point, 5 to 8 the end point, 9 the
		// time key, and 10 the name of the source table.
		String[] data = (String[]) (String[]) parent.getItemAtPosition(pos);
		if (data != null) {
			MapCategoryTools.start = null;
			MapCategoryTools.end = null;
			MapCategoryTools.start = new String[4];
			MapCategoryTools.end = new String[4];
			MapCategoryTools.start[0] = data[1];
			MapCategoryTools.start[1] = data[2];
			MapCategoryTools.start[2] = data[3];
			MapCategoryTools.start[3] = data[4];
			MapCategoryTools.end[0] = data[5];
			MapCategoryTools.end[1] = data[6];
			MapCategoryTools.end[2] = data[7];
			MapCategoryTools.end[3] = data[8];	
			String column = data[10];
			Hashtable<String, String> extra = new Hashtable<String, String>();
			extra.put("screen", "2");
			
			// The source table sets both the map type and the target screen: Triptik rows use type
			// 0 and screen 202, and all others use type 1 and screen 302.
			if (column.equals("Triptik")) {				
				TabController.mapType = 0;				
				setScreen(202, extra);
			} else {				
				TabController.mapType = 1;				
				setScreen(302, extra);				
			}
		}
	}
	
	public void onAdapterItemClick(String type, int pos){
		position = pos;
		String[] lblBtns = new String[2];
		lblBtns[0] = getString(R.string.MSG_BTN_YES);
		lblBtns[1] = getString(R.string.MSG_BTN_NO);
		MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, getString(R.string.MSG_TTL_DELETE_TRIP), getString(R.string.MSG_TXT_DELETE_TRIP), lblBtns);
		dialog.setOnDialogListener(this);
		dialog.show();
	}
	
	public void onDialogClick(String id, int index, String data) {
		if (id.equals("1000")) {
			if (index == 1) {
				// User chose "Yes"
				String[] data2 = (String[]) (String[]) list.getItemAtPosition(position);
				TripsDTO dto ;
				
				// Any table name other than "Rewards" is treated as Triptik.
				if(data2[10].equals("Rewards")){
					dto =  new TripsDTO(this, "Rewards");					
				}else
					dto = new TripsDTO(this, "Triptik");

				// Deletes by the time column, which holds the row's time key at column 9.
				dto.delete("time", data2[9]);
				dto.close();
				TripsDTO triptik = new TripsDTO(this, "Triptik");
				TripsDTO reward = new TripsDTO(this, "Rewards");
				String[][] saved = triptik.get();
				String[][] rewards = reward.get();
				triptik.close();
				reward.close();
				// The reload rebuilds the merged list in the same Triptik-then-Rewards order as
				// onCreate, so positions stay consistent with what the list shows.
				int savedLength = saved != null ? saved.length : 0;
				int rewardsLength = rewards != null ? rewards.length : 0;
				String[][] tripsList = new String[savedLength + rewardsLength][];
				if (saved != null) {
					System.arraycopy(saved, 0, tripsList, 0, savedLength);
				}
				if (rewards != null) {
					System.arraycopy(rewards, 0, tripsList, savedLength, rewardsLength);
				}
				((TripsSlideListAdapter) list.getAdapter()).refresh(tripsList);
			}
		} else {
			super.onDialogClick(id, index, data);
		}
	}
}
