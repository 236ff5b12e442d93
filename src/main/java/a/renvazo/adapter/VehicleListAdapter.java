/*
 * Shows vehicles as a rounded-rectangle group of rows. The first row uses the top shape, or the
 * single shape when dataNumber is 1. The last row uses the bottom shape and the rest use the
 * center shape. Because the shape depends on position, every call inflates a fresh layout instead
 * of reusing convertView. Each row shows columns 2, 3 and 4 separated by spaces.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class VehicleListAdapter extends BaseAdapter {

	private String[][] vehicleInfo;

	private LayoutInflater listContainer;

	private int dataNumber;

	public VehicleListAdapter(Context context, String[][] info) {

		this.vehicleInfo = info;

		this.listContainer = LayoutInflater.from(context);

		// Reading info.length here needs a non-null array. dataNumber only picks the single-row
		// shape.
		dataNumber = info.length;
	}

	@Override
	public int getCount() {
		if (this.vehicleInfo == null) {
			return 0;
		}
		return this.vehicleInfo.length;
	}

	@Override
	public Object getItem(int position) {
		return vehicleInfo[position];
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		// With three rows, positions 0, 1, 2 get top, center, bottom. With one row, position 0
		// gets single because position 0 is checked first.
		if (position == 0) {

			if (dataNumber == 1) {

				itemView = listContainer.inflate(
						R.layout.list_round_rect_single, null);

			} else {

				itemView = listContainer.inflate(R.layout.list_round_rect_top,
						null);

			}

		} else if (position == getCount() - 1) {

			itemView = listContainer.inflate(R.layout.list_round_rect_bottom,
					null);

		} else {

			itemView = listContainer.inflate(R.layout.list_round_rect_center,
					null);

		}

		TextView tv;

		tv = (TextView) itemView.findViewById(R.id.list_round_text);
		// Each row needs at least five columns. Columns 0 and 1 are not shown.
		tv.setText(vehicleInfo[position][2] + " " + vehicleInfo[position][3]
				+ " " + vehicleInfo[position][4]);
		return itemView;

	}

	public void notifyDataSetChanged(String[][] info) {

		// The reference is stored as given, so getCount and getView read the new array on the
		// redraw.
		this.vehicleInfo = info;
		super.notifyDataSetChanged();
	}

}
