/*
 * Feeds an expandable list of driving directions for a RouteV2. Each group is a route segment:
 * group 0 is a header with the route's origin, destination, summary and toll and ferry warnings,
 * and every other group shows its leg number. Every group also shows the segment's time and
 * distance. Children are the maneuvers; a group's child count is parsed from the route. Each
 * child's position is mapped to one flat index into the route's narrative and maneuver lists.
 * Counts stay zero until setRoute supplies a route with segments, and each group is expanded as
 * soon as its view is bound.
 */
package com.jalrazo.android.aaamapsv2.adaptersv2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary.DirectionsExpandableListView;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controlsv2.RatioImageViewV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2.AppPreferencesV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;

import java.util.Locale;

public class DirectionsExpandableListViewAdapterV2 extends BaseExpandableListAdapter {

	/**
	 * These markers are searched for in narrative strings to split an instruction from its
	 * distance text.
	 */
	private final static String DISTANCE_LABEL_START_TAG = "<DISTANCE>";
	private final static String DISTANCE_LABEL_END_TAG = "</DISTANCE>";
	private final static String DISTANCE_PREFIX_TO_REPLACE = "A short distance";
	private final static String BR_TAG = "<br />";
	private Context context;
	private DirectionsExpandableListView directionsExpandableListView;
	private RouteV2 route;
	private LayoutInflater layoutInflater;
	private AAAMapsApplicationContext aaaMapsApplicationContext;

	/**
	 * Loaded once in the constructor and applied to text views only when a row is inflated.
	 */
	Typeface typefaceLatoHeavy;
	Typeface typefaceLatoRegular;
	Typeface typefaceLatoLight;

	public DirectionsExpandableListViewAdapterV2(Context context, AAAMapsApplicationContext aaaMapsApplicationContext, DirectionsExpandableListView directionsExpandableListView) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.directionsExpandableListView = directionsExpandableListView;
		this.aaaMapsApplicationContext = aaaMapsApplicationContext;

		typefaceLatoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(context);
		typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(context);
		typefaceLatoLight = TypeFaceHelperV2.getTypeFaceLatoLight(context);
	}

	public void setRoute(RouteV2 route) {
		// Only stores the route; the list shows it when it next asks the adapter for counts and
		// views.
		this.route = route;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (route != null && route.getSegments() != null) {
			// The count comes back as a string, and Integer.valueOf throws NumberFormatException
			// if it is not a plain integer.
			String segmentString = route.getManeuversForSegment(groupPosition);
			if (segmentString != null) {
				return Integer.valueOf(segmentString);
			}
		}
		return 0;
	}

	/**
	 * Flattens a child position into an index across all segments. For groupPosition 2 or more, it
	 * sums the child counts of groups 1 up to groupPosition - 1 and adds childPosition; for groups
	 * 0 and 1, the index is just childPosition. For example, if groups 1 and 2 have 3 and 4
	 * children, child 2 of group 3 gets 3 + 4 + 2 = 9. Group 0's count is never added.
	 */
	public int getChildNarrativeIndex(int groupPosition, int childPosition) {
		int narrativeIndex = 0;
		if (groupPosition > 1) {
			for (int group = 1; group < groupPosition; group++) {
				narrativeIndex += getChildrenCount(group);
			}
			narrativeIndex = narrativeIndex + childPosition;
		} else {
			narrativeIndex = narrativeIndex + childPosition;
		}
		return narrativeIndex;
	}

	/**
	 * Caches the group row's looked-up views so that recycled rows skip findViewById; it is stored
	 * as the row's tag.
	 */
	private class GroupViewHolder {
		TextView leg;
		TextView legNumber;
		TextView time;
		TextView distance;
		LinearLayout segmentGroupParent;
		LinearLayout legParent;
		LinearLayout headerParent;
		TextView addressTextOrig;
		RatioImageViewV2 originIcon;
		TextView addressTextDest;
		RatioImageViewV2 destinationIcon;
		TextView summaryView;
		TextView tollsWarning;
		TextView ferriesWarning;
		ViewGroup warningGroup;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {
		GroupViewHolder holder;
		// A new row is inflated and its fonts set only when there is no recycled view; otherwise
		// the holder is read back from the tag.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.directons_segment_group_v2, parent, false);

			holder = new GroupViewHolder();
			holder.segmentGroupParent = (LinearLayout) view.findViewById(R.id.segmentGroupParent);
			holder.legParent = (LinearLayout) view.findViewById(R.id.legParent);
			holder.leg = (TextView) view.findViewById(R.id.leg);
			holder.leg.setTypeface(typefaceLatoLight);
			holder.legNumber = (TextView) view.findViewById(R.id.legNumber);
			holder.legNumber.setTypeface(typefaceLatoLight);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.time.setTypeface(typefaceLatoRegular);
			holder.distance = (TextView) view.findViewById(R.id.txtDistance);
			holder.distance.setTypeface(typefaceLatoRegular);

			holder.headerParent = (LinearLayout) view.findViewById(R.id.headerParent);
			holder.addressTextOrig = (TextView) view.findViewById(R.id.addressTextOrig);
			holder.addressTextOrig.setTypeface(typefaceLatoHeavy);
			holder.originIcon = (RatioImageViewV2) view.findViewById(R.id.alphaDotOrig);
			holder.addressTextDest = (TextView) view.findViewById(R.id.addressTextDest);
			holder.addressTextDest.setTypeface(typefaceLatoHeavy);
			holder.destinationIcon = (RatioImageViewV2) view.findViewById(R.id.alphaDotDest);
			holder.summaryView = (TextView) view.findViewById(R.id.summaryText);
			holder.summaryView.setTypeface(typefaceLatoLight);

			holder.tollsWarning = (TextView) view.findViewById(R.id.tollsWarning);
			holder.tollsWarning.setTypeface(typefaceLatoLight);

			holder.ferriesWarning = (TextView) view.findViewById(R.id.ferriesWarning);
			holder.ferriesWarning.setTypeface(typefaceLatoLight);

			holder.warningGroup = (ViewGroup) view.findViewById(R.id.warningGroup);

		} else {
			holder = (GroupViewHolder) view.getTag();
		}

		// Rows are recycled between the header and leg groups, so both branches set the visibility
		// of the header and leg sections.
		if (groupPosition == 0) {
			holder.legParent.setVisibility(View.GONE);
			holder.segmentGroupParent.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.headerParent.setVisibility(View.VISIBLE);

			String originLabelString = route.getOriginTextForRoute();
			holder.addressTextOrig.setText(originLabelString);

			String destLabelString = route.getDestinationTextForRoute();
			holder.addressTextDest.setText(destLabelString);

			// The summary shows only when it is longer than one character, prefixed with the "via"
			// string.
			if (route.getSummary().length() > 1) {
				holder.summaryView.setVisibility(View.VISIBLE);
				holder.summaryView.setText(context.getResources().getText(R.string.via) + " " + route.getSummary());
			} else {
				holder.summaryView.setVisibility(View.GONE);
			}

			if (!route.hasTolls()) {
				holder.tollsWarning.setVisibility(View.GONE);
			} else {
				holder.tollsWarning.setVisibility(View.VISIBLE);
			}

			if (!route.hasFerries()) {
				holder.ferriesWarning.setVisibility(View.GONE);
			} else {
				holder.ferriesWarning.setVisibility(View.VISIBLE);
			}

			holder.addressTextOrig.setVisibility(View.VISIBLE);
			holder.originIcon.setVisibility(View.VISIBLE);
			holder.originIcon.setImageResource(R.drawable.directions_itinerary_start_icon);
			holder.addressTextDest.setVisibility(View.VISIBLE);
			holder.destinationIcon.setVisibility(View.VISIBLE);
			holder.destinationIcon.setImageResource(R.drawable.directions_itinerary_finish_icon);

		} else {
			holder.legParent.setVisibility(View.VISIBLE);
			// Leg numbers are the group positions themselves, so the first leg after the header
			// reads 1.
			holder.legNumber.setText(String.valueOf(groupPosition));
			holder.headerParent.setVisibility(View.GONE);
		}

		holder.time.setText(route.getTimeForSegment(groupPosition));
		// Segment time and distance appear on every group, including the header.
		holder.distance.setText(" (" + route.getDistanceForSegment(groupPosition) + ")");

		view.setTag(holder);

		// Expanding during binding keeps every group that has been drawn open.
		directionsExpandableListView.expandGroup(groupPosition);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
							 ViewGroup parent) {
		ChildViewHolder holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.directions_maneuvers_v2, parent, false);

			holder = new ChildViewHolder();
			holder.originParent = (LinearLayout) view.findViewById(R.id.originParent);
			holder.addressTextOrig = (TextView) view.findViewById(R.id.addressTextOrig);
			holder.addressTextOrig.setTypeface(typefaceLatoHeavy);
			holder.originIcon = (RatioImageViewV2) view.findViewById(R.id.alphaDotOrig);
			holder.maneuverIcon = (ImageView) view.findViewById(R.id.maneuverIcon);
			holder.maneuverText = (TextView) view.findViewById(R.id.maneuverText);
			holder.maneuverText.setTypeface(typefaceLatoRegular);
			holder.destinationParent = (LinearLayout) view.findViewById(R.id.destinationParent);
			holder.addressTextDest = (TextView) view.findViewById(R.id.addressTextDest);
			holder.addressTextDest.setTypeface(typefaceLatoHeavy);
			holder.destinationIcon = (RatioImageViewV2) view.findViewById(R.id.alphaDotDest);

		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		// The flat index into the route's narrative and maneuver lists; when it is past the end of
		// the narrative list, the icon and text are left unchanged.
		int narrativeIndex = getChildNarrativeIndex(groupPosition, childPosition);
		if (narrativeIndex < route.getNarrative().size()) {
			String maneuver = (String) route.getManeuvers().get(narrativeIndex);
			// The maneuver string is used as a drawable resource name, and getIdentifier returns 0
			// when no drawable has that name.
			int resId = context.getResources().getIdentifier(maneuver, "drawable", context.getPackageName());

			if (resId != 0) {
				holder.maneuverIcon.setBackgroundResource(resId);
			} else if (narrativeIndex == route.getManeuvers().size() - 1) {
				holder.maneuverIcon.setBackground(null);
			} else {
				// get continue_icon or unknown icon
				holder.maneuverIcon.setBackgroundResource(R.drawable.continue_icon);
			}

			String narrativeString = (String) route.getNarrative().get(narrativeIndex);
			int brTagLoc = narrativeString.indexOf(BR_TAG);

			int distStartLoc = narrativeString.indexOf(DISTANCE_LABEL_START_TAG);
			int distEndLoc = narrativeString.indexOf(DISTANCE_LABEL_END_TAG);

			// Splitting happens only when a br tag appears after the start and a distance end tag
			// is present. For example, "Turn left<br /><DISTANCE>Drive a short
			// distance</DISTANCE>" becomes a bold "Turn left" followed by "A short distance" on
			// the next line.
			if (brTagLoc > 0 && distEndLoc > 0) {

				// remove tags
				String narrativeMain = narrativeString.substring(0, brTagLoc);
				String narrativeDistance = narrativeString.substring(distStartLoc, distEndLoc).replace(
						DISTANCE_LABEL_START_TAG, "").replace("Drive a", "A");

				new AppPreferencesV2(aaaMapsApplicationContext);
				// Only in that locale is the prefix replaced with the localized short-distance
				// string.
				if (Locale.getDefault().getLanguage().equals(AppPreferencesV2.frenchCode)) {
					narrativeDistance = narrativeDistance.replace(DISTANCE_PREFIX_TO_REPLACE, context.getString(R.string.drive_short_distance));
				}


				holder.maneuverText.setText(Html.fromHtml("<b>" + narrativeMain + "</b><br>" + narrativeDistance));
			} else {
				// Without those markers, the whole narrative string is rendered as HTML.
				holder.maneuverText.setText(Html.fromHtml((String) route.getNarrative().get(narrativeIndex)));


			}
		}

		// The last child shows the segment's destination and the first shows its origin; a group
		// with one child counts as last, so it shows only the destination.
		if (isLastChild) {
			holder.originParent.setVisibility(View.GONE);
			holder.destinationParent.setVisibility(View.VISIBLE);
			holder.addressTextDest.setText(route.getDestinationTextForSegment(groupPosition));
			holder.destinationIcon.setImageResource(R.drawable.directions_itinerary_finish_icon);
		} else if (childPosition == 0) {
			holder.originParent.setVisibility(View.VISIBLE);
			holder.destinationParent.setVisibility(View.GONE);
			holder.addressTextOrig.setText(route.getOriginTextForSegment(groupPosition));
			holder.originIcon.setImageResource(R.drawable.directions_itinerary_start_icon);
		} else {
			holder.originParent.setVisibility(View.GONE);
			holder.destinationParent.setVisibility(View.GONE);
		}

		view.setTag(holder);
		return view;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0, so hasStableIds stays false.
		return 0;
	}

	@Override
	public int getGroupCount() {
		if (route != null && route.getSegments() != null) {
			return route.getSegments().size();
		}

		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Caches the maneuver row's views, stored as the row's tag in the same way as GroupViewHolder.
	 */
	private class ChildViewHolder {
		LinearLayout originParent;
		TextView addressTextOrig;
		RatioImageViewV2 originIcon;
		ImageView maneuverIcon;
		TextView maneuverText;
		LinearLayout destinationParent;
		TextView addressTextDest;
		RatioImageViewV2 destinationIcon;
	}

}
