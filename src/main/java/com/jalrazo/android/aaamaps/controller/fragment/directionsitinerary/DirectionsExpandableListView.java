/*
 * Directions list built on FloatingGroupExpandableListView that turns off the default group
 * indicator in all three constructors, so group headers show only what the adapter draws;
 * DirectionsExpandableListViewAdapter also expands each group as it is drawn.
 */
package com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary;

import android.content.Context;
import android.util.AttributeSet;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;

public class DirectionsExpandableListView extends FloatingGroupExpandableListView {

    public DirectionsExpandableListView(Context context) {
        super(context);
        setGroupIndicator(null);
    }

    public DirectionsExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupIndicator(null);
    }

    public DirectionsExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGroupIndicator(null);

    }
}
