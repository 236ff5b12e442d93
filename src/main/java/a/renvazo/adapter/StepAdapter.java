/*
 * Turns a RouteDTO into turn-by-turn rows: a first row holding the start text, then one row per
 * route step. Each row is a HashMap with "distance", "text" and "loaction" keys. In "loaction",
 * "0" marks the start row, "2" the last step and "1" every other step. getView uses that marker to
 * choose the start or end icon. It turns the stored distance into display text through
 * Globals.managedDistance and renders the instruction as HTML. A null route produces no rows at
 * all.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;
import a.renvazo.model.RouteDTO;
import a.renvazo.model.RouteStepDTO;
import a.renvazo.org.tools.Globals;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepAdapter extends BaseAdapter {

	private Context context;

	private List<HashMap<String, String>> steps;

	private LayoutInflater listContainer; // 视图容器

	@Override
	public int getCount() {

		return steps.size();
	}

	public StepAdapter(RouteDTO route, Context context, String start) {
		super();
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		steps = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> first;

		// With a null route even the start row is skipped, so getCount returns 0.
		if (route != null) {
			first = new HashMap<String, String>();
			// An empty distance skips the distance block in getView, and the start row hides that
			// field anyway.
			first.put("distance", "");
			first.put("loaction", "0");
			first.put("text", start);
			steps.add(first);

			for (int i = 0; i < route.getListSteps().size(); i++) {

				HashMap<String, String> step = new HashMap<String, String>();
				RouteStepDTO dtpStep = (RouteStepDTO) route.getListSteps().get(i);

				// For three steps the markers run "0", "1", "1", "2". With a single step, that
				// step is marked "2".
				if (i == route.getListSteps().size() - 1) {
					step.put("loaction", "2");

				} else {

					step.put("loaction", "1");
				}

				step.put("distance", dtpStep.getStepDistance());
				step.put("text", dtpStep.getStepInstruction());

				steps.add(step);

			}
		}
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.table_cell_travel_directions, null);
		}

		TextView distance = (TextView) convertView.findViewById(R.id.textDistance);
		// Visibilities are reset first because convertView is recycled, so icons from a previous
		// row would otherwise remain.
		distance.setVisibility(View.VISIBLE);
		TextView text = (TextView) convertView.findViewById(android.support.v4.R.id.text);

		ImageView startIcon = (ImageView) convertView.findViewById(R.id.iconStartingLocation);
		startIcon.setVisibility(View.INVISIBLE);
		ImageView endIcon = (ImageView) convertView.findViewById(R.id.iconEndingLocation);
		endIcon.setVisibility(View.INVISIBLE);

		HashMap<String, String> map = steps.get(position);
		String loactionType = map.get("loaction");

		if (loactionType.equals("0")) {
			startIcon.setVisibility(View.VISIBLE);
			distance.setVisibility(View.INVISIBLE);
		} else if (loactionType.equals("2")) {
			endIcon.setVisibility(View.VISIBLE);
		}

		// The value must parse as a float, or Float.parseFloat throws. For example, "1500" becomes
		// 1.5 before formatting with Globals.distanceUnitsSortBy.
		if (!(map.get("distance") == null) && !map.get("distance").equals("")) {

			float dis = (float) (Float.parseFloat(map.get("distance")) / 1000.0);
			String tempString = Globals.managedDistance(Double.valueOf(dis), Globals.distanceUnitsSortBy);
			
			tempString = Globals.managedDistance(Double.valueOf(dis), Globals.distanceUnitsSortBy);
			
			distance.setText(tempString);
			distance.setTextColor(context.getResources().getColor(R.color.black));
		}

		if (!(map.get("text") == null) && !map.get("text").equals("")) {

			// Instructions are parsed as HTML, so tags in the step text render as styling instead
			// of appearing literally.
			text.setText(Html.fromHtml(map.get("text")));
			text.setTextColor(context.getResources().getColor(R.color.black));
		}

		return convertView;
	}

}
