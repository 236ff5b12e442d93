/*
 * Renders a two-level list of problem categories in which each ProblemTreeDTO is either a top row
 * or a sub row. Top rows show an arrow at the end of their text, pointing down when expanded and
 * right otherwise. Sub rows show a selected or plain background. getView ignores convertView and
 * inflates a fresh layout on every call, so a recycled row of the other kind is never rebound.
 * notifyDataSetChanged reloads from the shared RSOTools.problemItems, so callers refresh by
 * updating that list and then calling it.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;
import a.renvazo.data.ProblemTreeDTO;
import a.renvazo.org.tools.RSOTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ProblemAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	/**
	 * Replaced by RSOTools.problemItems on every notifyDataSetChanged, so the constructor's list
	 * only lasts until the first refresh.
	 */
	private List<ProblemTreeDTO> listItems;
	
	private Context context;

	public ProblemAdapter(Context context, List<ProblemTreeDTO> listItems) {

		this.context = context;
		this.listItems = listItems;

		this.listContainer = LayoutInflater.from(context);

	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		// Rows are addressed only by position: no item object or id is exposed.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") 	
	public View getView(int position, View convertView, ViewGroup parent) {

		ProblemTreeDTO item = listItems.get(position);

		View v;
		// Sub rows and top rows use different layouts and view ids.
		if (item.isSub()) {
			v = listContainer.inflate(R.layout.table_cell_auto_roadside_select_problem_sub, null);

			TextView textView = (TextView) v.findViewById(R.id.btnTextOnlyStandardTxt);
			textView.setText(item.getCategoryName()); 

			if (item.isSelected()) {
				
				textView.setBackgroundResource(R.drawable.rectangle_selected);
			
			} else {
				
				textView.setBackgroundResource(R.drawable.rectangle);
			
			}

			View linearLayoutSpacing = v.findViewById(R.id.cell_problem_sub_linearLayoutSpacing);

			// The spacer appears only under the last child of a group, leaving a gap before the
			// next top row.
			if (item.isLast()) {

				linearLayoutSpacing.setVisibility(View.VISIBLE);

			} else {

				linearLayoutSpacing.setVisibility(View.GONE);
			}

		} else {
			v = listContainer.inflate(R.layout.table_cell_auto_roadside_select_problem, null);

			TextView textView = (TextView) v.findViewById(R.id.cell_problem_btnTextOnlyStandardTxt);
			textView.setText(item.getCategoryName());

			String categoryName = item.getCategoryName();

			View linearLayoutSpacing = v.findViewById(R.id.cell_problem_linearLayoutSpacing);
			// An expanded top row hides its spacer so its children sit directly below it. A
			// collapsed row keeps the spacer.
			if (item.isExpand()) {

				linearLayoutSpacing.setVisibility(View.GONE);

				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.arrow_down);
				// setCompoundDrawables draws using the drawable's own bounds, so without setBounds
				// the arrow would have zero size.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

				textView.setCompoundDrawables(null, null, leftDrawable, null);

			} else {

				linearLayoutSpacing.setVisibility(View.VISIBLE);

				Drawable leftDrawable = context.getResources().getDrawable(R.drawable.arrow_right_white);
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

				textView.setCompoundDrawables(null, null, leftDrawable, null);

			}
		}

		return v;
	}

	@Override
	public void notifyDataSetChanged() {

		// The shared list is swapped in before the base notify, so the redraw reads the new data.
		listItems = RSOTools.problemItems;
		super.notifyDataSetChanged();
	}

}
