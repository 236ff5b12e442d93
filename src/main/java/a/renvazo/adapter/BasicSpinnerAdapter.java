/*
 * Array adapter that shows items in Android's stock spinner dropdown layout for both the closed
 * view and the list.
 */
package a.renvazo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicSpinnerAdapter<T> extends ArrayAdapter<T> {
	public BasicSpinnerAdapter(Context context, List<T> items) {
		super(context, android.R.layout.simple_spinner_dropdown_item,
				items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	public BasicSpinnerAdapter(Context context, T[] items) {
		super(context, android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<T>(Arrays.asList(items)));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	public void update(List<T> items) {
		// Replaces the whole contents in order, then signals the change once more at the end.
		this.clear();
		for (T i : items)
			this.add(i);
		this.notifyDataSetChanged();
	}
}
