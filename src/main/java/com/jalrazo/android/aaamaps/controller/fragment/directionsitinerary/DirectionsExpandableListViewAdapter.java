/*
 * Feeds the directions list: each segment of the current Route becomes a group, and each of its
 * maneuvers becomes a child row. Counts come from the route's segment list and per-segment
 * maneuver strings, and getChildNarrativeIndex turns a group and child pair into an index into the
 * route's flat narrative and maneuver lists. Group 0 draws the whole-route header with summary and
 * tolls or ferries warnings, later groups draw a numbered leg header, and child rows add origin or
 * destination address rows at segment boundaries. setRoute only stores the route, so the list must
 * be refreshed afterwards for new counts to show.
 */
package com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamapsv2.R;

public class DirectionsExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Taken from the context's system service once and shared by both view methods.
     */
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Null until setRoute is called; both count methods then report zero, so the list never asks
     * for a view while the route is null.
     */
    private Route route;
    /**
     * The list this adapter fills; getGroupView calls expandGroup on it.
     */
    private DirectionsExpandableListView directionsExpandableListView;

    public DirectionsExpandableListViewAdapter(Context context, DirectionsExpandableListView directionsExpandableListView) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.directionsExpandableListView = directionsExpandableListView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Row data is read straight from the route by position in getChildView, so no child object
        // is exposed.
        return null;
    }

	public void setRoute(Route route) {
		this.route = route;
	}

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A route without segments yields empty groups, matching getGroupCount.
        if (route != null && route.getSegments() != null) {
            // The maneuver count arrives as a decimal string; a missing value gives an empty
            // group, and text that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            String maneuversForSegment = route.getManeuversForSegment(groupPosition);
            if(maneuversForSegment != null)
                return Integer.valueOf(maneuversForSegment);
            else
                return 0;
        } else {
            return 0;
        }
    }

    // Index into the route's flat narrative list; groups before index 1 add no offset
    public int getChildNarrativeIndex(int group, int child) {
        // Example: with groups 1 and 2 holding 4 and 5 maneuvers, group 3 child 2 gives 4 + 5 + 2
        // = 11, while group 0 child 2 and group 1 child 2 both give 2.
        int idx = 0;
        if(group <= 1) {
            idx = idx + child;
        } else {
            // Sums the counts of groups 1 up to but not including the target; group 0's count is
            // never added.
            for(int i = 1; i < group;i++) {
                idx = idx + getChildrenCount(i);
            }
            idx = idx + child;
        }
        return idx;
    }

    /**
     * Caches a child row's views so a recycled row skips findViewById; it is stored as the row's
     * tag at the end of getChildView.
     */
    private class ChildViewHolder {
        LinearLayout originParent;
        TextView addressTextOrig;
        TextView originIcon;
        ImageView maneuverIcon;
        TextView maneuverText;
        LinearLayout destinationParent;
        TextView addressTextDest;
        TextView destinationIcon;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // A fresh row is inflated and its views looked up; a recycled row brings its holder back
        // from its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.directions_maneuvers,parent,false);

            childViewHolder = new ChildViewHolder();
            childViewHolder.originParent = (LinearLayout)convertView.findViewById(R.id.originParent);
            childViewHolder.addressTextOrig = (TextView)convertView.findViewById(R.id.addressTextOrig);
            childViewHolder.originIcon = (TextView)convertView.findViewById(R.id.alphaDotOrig);
            childViewHolder.maneuverIcon = (ImageView)convertView.findViewById(R.id.maneuverIcon);
            childViewHolder.maneuverText = (TextView)convertView.findViewById(R.id.maneuverText);
            childViewHolder.destinationParent = (LinearLayout)convertView.findViewById(R.id.destinationParent);
            childViewHolder.addressTextDest = (TextView)convertView.findViewById(R.id.addressTextDest);
            childViewHolder.destinationIcon = (TextView)convertView.findViewById(R.id.alphaDotDest);

        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        int idx = getChildNarrativeIndex(group,child);

        // Rows whose index runs past the narrative list get no icon or text set here.
        if(idx < route.getNarrative().size()) {
            // The maneuver string at the same index is used as a drawable name; getIdentifier
            // returns 0 when the app package has no drawable by that name.
            int id = context.getResources().getIdentifier(route.getManeuvers().get(idx), "drawable", context.getPackageName());
            if (id != 0) {
                childViewHolder.maneuverIcon.setBackgroundResource(id);
            } else {
                childViewHolder.maneuverIcon.setImageBitmap(null);
            }
            // The narrative is HTML; RSHtmlTagHandler styles the DISTANCE tags that Html.fromHtml
            // leaves to a tag handler.
            childViewHolder.maneuverText.setText(Html.fromHtml(route.getNarrative().get(idx), null, new RSHtmlTagHandler()));
        }

        // Tested before child == 0, so a segment with a single maneuver shows only its destination
        // row, not its origin row.
        if (isLastChild) {
            childViewHolder.originParent.setVisibility(View.GONE);
            childViewHolder.destinationParent.setVisibility(View.VISIBLE);
            childViewHolder.addressTextDest.setText(route.getDestinationTextForSegment(group));
            // Single-segment route: the destination label is group + 1, which is 1 for group 0, on
            // a red dot.
            if (getGroupCount() == 1) {
                childViewHolder.destinationIcon.setText(Itinerary.getCharForNumber(group + 1));
                childViewHolder.destinationIcon.setBackgroundResource(R.drawable.dot_red);

            } else if (group == 1) {
                childViewHolder.destinationIcon.setText(Itinerary.getCharForNumber(group));
                childViewHolder.destinationIcon.setBackgroundResource(R.drawable.dot_yellow);
            } else if (group == getGroupCount() - 1) {
                childViewHolder.destinationIcon.setText(Itinerary.getCharForNumber(group));
                childViewHolder.destinationIcon.setBackgroundResource(R.drawable.dot_red);
            } else {
                childViewHolder.destinationIcon.setText(Itinerary.getCharForNumber(group));
                childViewHolder.destinationIcon.setBackgroundResource(R.drawable.dot_yellow);
            }
        } else if (child == 0) {
            childViewHolder.originParent.setVisibility(View.VISIBLE);
            childViewHolder.destinationParent.setVisibility(View.GONE);
            childViewHolder.addressTextOrig.setText(route.getOriginTextForSegment(group));
            // Single-segment route: the origin label is group, which is 0, on a green dot.
            if (getGroupCount() == 1) {
                childViewHolder.originIcon.setText(Itinerary.getCharForNumber(group));
                childViewHolder.originIcon.setBackgroundResource(R.drawable.dot_green);
            } else if (group == 1) {
                childViewHolder.originIcon.setText(Itinerary.getCharForNumber(group - 1));
                childViewHolder.originIcon.setBackgroundResource(R.drawable.dot_green);
            } else if (group == getGroupCount() - 1) {
                childViewHolder.originIcon.setText(Itinerary.getCharForNumber(group - 1));
                childViewHolder.originIcon.setBackgroundResource(R.drawable.dot_yellow);
            } else {
                childViewHolder.originIcon.setText(Itinerary.getCharForNumber(group - 1));
                childViewHolder.originIcon.setBackgroundResource(R.drawable.dot_yellow);
            }
        } else {
            // Middle rows hide both address rows, which a recycled row may still be showing.
            childViewHolder.originParent.setVisibility(View.GONE);
            childViewHolder.destinationParent.setVisibility(View.GONE);
        }
        // Tagging on every bind also covers freshly inflated rows, which were not tagged above.
        convertView.setTag(childViewHolder);
        return convertView;
    }

    @Override
    public int getGroupCount() {
        // One group per route segment.
        if (route != null && route.getSegments() != null) {
            return route.getSegments().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group content is read from the route by position in getGroupView, so no group object is
        // exposed.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Caches a group header's views; like the child holder, it is stored as the row tag after each
     * bind.
     */
    private class GroupViewHolder {
        LinearLayout segmentGroupParent;
        LinearLayout legParent;
        TextView leg;
        TextView legNumber;
        TextView time;
        TextView txtDistance;
        LinearLayout headerParent;
        TextView addressTextOrig;
        TextView originIcon;
        TextView addressTextDest;
        TextView destinationIcon;
        TextView summaryView;
        TextView tollsWarning;
        TextView ferriesWarning;
        ViewGroup warningGroup;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.directons_segment_group,parent,false);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.segmentGroupParent = (LinearLayout)convertView.findViewById(R.id.segmentGroupParent);
            groupViewHolder.legParent = (LinearLayout)convertView.findViewById(R.id.legParent);
            groupViewHolder.leg = (TextView)convertView.findViewById(R.id.leg);
            groupViewHolder.legNumber = (TextView)convertView.findViewById(R.id.legNumber);
            groupViewHolder.time = (TextView)convertView.findViewById(R.id.time);
            groupViewHolder.txtDistance = (TextView)convertView.findViewById(R.id.txtDistance);
            groupViewHolder.headerParent = (LinearLayout)convertView.findViewById(R.id.headerParent);
            groupViewHolder.addressTextOrig = (TextView)convertView.findViewById(R.id.addressTextOrig);
            groupViewHolder.originIcon = (TextView)convertView.findViewById(R.id.alphaDotOrig);
            groupViewHolder.addressTextDest = (TextView)convertView.findViewById(R.id.addressTextDest);
            groupViewHolder.destinationIcon = (TextView)convertView.findViewById(R.id.alphaDotDest);
            groupViewHolder.summaryView = (TextView)convertView.findViewById(R.id.summaryText);
            groupViewHolder.tollsWarning = (TextView)convertView.findViewById(R.id.tollsWarning);
            groupViewHolder.ferriesWarning = (TextView)convertView.findViewById(R.id.ferriesWarning);
            groupViewHolder.warningGroup = (ViewGroup)convertView.findViewById(R.id.warningGroup);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The first group shows the whole-route header instead of a leg number
        if (groupPosition == 0) {
            groupViewHolder.legParent.setVisibility(View.GONE);

            // Background, visibility and text are set in both branches because a recycled header
            // may come from either kind of group.
            groupViewHolder.segmentGroupParent.setBackgroundColor(context.getResources().getColor(R.color.white));

            groupViewHolder.headerParent.setVisibility(View.VISIBLE);

            String routeOriginAddress = route.getOriginTextForRoute();
            groupViewHolder.addressTextOrig.setText(routeOriginAddress);
            String routeDestinationAddress = route.getDestinationTextForRoute();
                groupViewHolder.addressTextDest.setText(routeDestinationAddress);
            // The summary shows only when it is longer than one character, prefixed with the via
            // string and a space.
            if(route.getSummary().length() > 1) {
                groupViewHolder.summaryView.setVisibility(View.VISIBLE);
                groupViewHolder.summaryView.setText(context.getResources().getText(R.string.via) + " " +route.getSummary());
            } else {
                groupViewHolder.summaryView.setVisibility(View.GONE);
            }

            // Each warning shows only when the route has tolls or ferries, and is hidden otherwise
            // so recycled headers do not keep it.
            if(!route.hasTolls()) {
                groupViewHolder.tollsWarning.setVisibility(View.GONE);
            } else {
                groupViewHolder.tollsWarning.setVisibility(View.VISIBLE);
            }
            if(!route.hasFerries()) {
                groupViewHolder.ferriesWarning.setVisibility(View.GONE);
            } else {
                groupViewHolder.ferriesWarning.setVisibility(View.VISIBLE);
            }

            // The route-level origin and destination dots show only for multi-segment routes; the
            // destination label is the stopover count plus one, so two stopovers give label 3.
            if (getGroupCount() > 1) {
                groupViewHolder.addressTextOrig.setVisibility(View.VISIBLE);
                groupViewHolder.originIcon.setVisibility(View.VISIBLE);
                groupViewHolder.originIcon.setBackgroundResource(R.drawable.dot_green);
                groupViewHolder.originIcon.setText(Itinerary.getCharForNumber(0));
                groupViewHolder.addressTextDest.setVisibility(View.VISIBLE);
                groupViewHolder.destinationIcon.setVisibility(View.VISIBLE);
                groupViewHolder.destinationIcon.setBackgroundResource(R.drawable.dot_red);
                groupViewHolder.destinationIcon.setText(Itinerary.getCharForNumber(route.itinerary.getStopoverCount() + 1));
            } else {
                // With one segment these are hidden, since that segment's child rows already show
                // the origin and destination addresses.
                groupViewHolder.addressTextOrig.setVisibility(View.GONE);
                groupViewHolder.originIcon.setVisibility(View.GONE);
                groupViewHolder.addressTextDest.setVisibility(View.GONE);
                groupViewHolder.destinationIcon.setVisibility(View.GONE);
            }
        } else {
            groupViewHolder.legParent.setVisibility(View.VISIBLE);
            // The leg number is the group position, so the first leg after the header reads 1.
            groupViewHolder.legNumber.setText(String.valueOf(groupPosition));

            groupViewHolder.segmentGroupParent.setBackgroundColor(context.getResources().getColor(R.color.light_gray));

            groupViewHolder.headerParent.setVisibility(View.GONE);
        }

        // Time and distance are set for every group, including the header, with the distance
        // wrapped in parentheses after a leading space.
        groupViewHolder.time.setText(route.getTimeForSegment(groupPosition));

        groupViewHolder.txtDistance.setText(" (" + route.getDistanceForSegment(groupPosition) + ")");
        convertView.setTag(groupViewHolder);
        // Expanding on every bind keeps every drawn group open.
        directionsExpandableListView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Every group and child id is 0, so ids are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
