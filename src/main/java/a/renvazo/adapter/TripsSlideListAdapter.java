/*
 * Renders saved trips in a swipeable list built on SlideBaseAdapter. Each row has the front layout
 * list_trips_item, a slide_more view on the left and a slide_delete view on the right. Each trip
 * is a String[] whose columns feed the title, from and to fields, with fallbacks when a column is
 * empty. The delete icon carries its row position as a tag, and onClick reports that position to
 * the listener. refresh swaps in a new array and redraws.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnAdapterItemClickListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.roamer.slidelistview.SlideBaseAdapter;

public class TripsSlideListAdapter extends SlideBaseAdapter implements View.OnClickListener{

	private String[][] listItems;

	private OnAdapterItemClickListener listener;

	public TripsSlideListAdapter(Context context, String[][] listItems, OnAdapterItemClickListener listener) {

		super(context);

		this.listItems = listItems;

		this.listener = listener;

	}

	public int getCount() {
		// A null array from the constructor or refresh gives zero rows.
		if (this.listItems == null) {
			return 0;
		}
		return this.listItems.length;
	}

	public Object getItem(int position) {
		return listItems[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		if (itemView == null) {

			// New rows come from SlideBaseAdapter's createConvertView, and the front and back view
			// ids are then looked up inside the result.
			itemView = createConvertView(position);
		}

		TextView tv;

		tv = (TextView) itemView.findViewById(R.id.list_trips_title);
		tv.setText(this.listItems[position][0]);

		tv = (TextView) itemView.findViewById(R.id.list_trips_from);
		// "From" shows column 2, falling back to column 1 when column 2 is empty. "To" prefers
		// column 5 and falls back to column 6. Each row needs at least seven non-null columns.
		if (listItems[position][2].equalsIgnoreCase("")) {
			tv.setText(listItems[position][1]);
		} else {
			tv.setText(listItems[position][2]);
		}

		tv = (TextView) itemView.findViewById(R.id.list_trips_to);
		if (listItems[position][5].equalsIgnoreCase("")) {
			tv.setText(listItems[position][6]);
		} else {
			tv.setText(listItems[position][5]);
		}
		
		
		
		ImageView iv = (ImageView)itemView.findViewById(R.id.slide_delete);
		// The tag is rewritten on every bind, so a recycled row reports its current position and
		// not an earlier one.
		iv.setTag(String.valueOf(position));
		iv.setOnClickListener(this);

		return itemView;

	}

	@Override
	public void onClick(View v) {

		if (this.listener != null) {
			String tag = (String)v.getTag();
			// The position comes back from the string tag, and the adapter's class name identifies
			// the source to a shared listener.
			this.listener.onAdapterItemClick("TripsSlideListAdapter", Integer.parseInt(tag));
		}
	}
	
	public void refresh(String[][] listItems) {
		
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getFrontViewId(int position) {
		return R.layout.list_trips_item;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return R.layout.slide_more;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.slide_delete;
	}
}
