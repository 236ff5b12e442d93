/*
 * Shows search results, each a String[] with the name at index 0 and the address at index 1. Rows
 * alternate white and grey by position. An empty field hides its TextView. The Vector constructor
 * keeps the given reference, while the array constructor copies the rows into a new Vector.
 * notifyDataSetChanged(Vector) swaps in new results and redraws.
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

import java.util.Vector;

public class SearchListAdapter extends BaseAdapter {

	private Vector<String[]> searchInfo;

	private LayoutInflater listContainer;

	public SearchListAdapter(Context context, Vector<String[]> info) {

		this.searchInfo = info;

		this.listContainer = LayoutInflater.from(context);

	}

	public SearchListAdapter(Context context, String[][] info) {

		searchInfo = new Vector<String[]>();
		// A null array leaves an empty Vector, giving zero rows.
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				searchInfo.add(info[i]);
			}
		}

		this.listContainer = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// The Vector can be null when passed to the first constructor or to
		// notifyDataSetChanged(Vector).
		if (this.searchInfo == null) {
			return 0;
		}
		return this.searchInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return searchInfo.elementAt(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		if (itemView == null) {
			itemView = this.listContainer.inflate(R.layout.list_map_search,
					null);
		}

		// Positions 0, 2, 4 get white and 1, 3, 5 get grey. The colour is set on every call, so
		// recycled views are recoloured.
		if ((position % 2) == 0) {
			itemView.setBackgroundResource(R.color.text_white);
		} else {
			itemView.setBackgroundResource(R.color.seperator_grey);
		}

		TextView tv;

		String[] item = searchInfo.elementAt(position);

		tv = (TextView) itemView.findViewById(R.id.list_search_name);
		// Each row needs at least two non-null entries. VISIBLE is set again in the else branch
		// because a recycled view may have been hidden for an earlier row.
		if (item[0].equals("")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(item[0]);
			tv.setVisibility(View.VISIBLE);
		}

		tv = (TextView) itemView.findViewById(R.id.list_search_address);
		if (item[1].equals("")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(item[1]);
			tv.setVisibility(View.VISIBLE);
		}

		return itemView;

	}

	public void notifyDataSetChanged(Vector<String[]> info) {

		// The reference is stored without copying, so later edits to the Vector show on the next
		// redraw.
		this.searchInfo = info;

		super.notifyDataSetChanged();
	}

}
