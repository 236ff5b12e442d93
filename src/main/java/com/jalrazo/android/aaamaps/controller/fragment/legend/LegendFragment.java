/*
 * Builds the legend in code as a vertical list of two rows, construction then scenic byways. Each
 * row pairs a square swatch in one of MapDHIManagerV2's polyline colour constants with its label.
 * Each row comes from entry, so another layer needs only one more addView call with its string and
 * colour.
 */
package com.jalrazo.android.aaamaps.controller.fragment.legend;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapDHIManagerV2;

/**
 * The legend of the map's project layers: the line colour of construction and of scenic byways.
 */
public class LegendFragment extends ToolBarDialogFragment2 {

    @Override
    protected String getConcreteClassName() {
        return LegendFragment.class.getSimpleName();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return 0;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent) {
        LinearLayout legend = new LinearLayout(inflater.getContext());
        legend.setOrientation(LinearLayout.VERTICAL);
        legend.addView(entry(inflater, R.string.maps_legend_construction, MapDHIManagerV2.DNC_POLYLINE_COLOR));
        legend.addView(entry(inflater, R.string.maps_legend_scenic_byways, MapDHIManagerV2.SCENIC_POLYLINE_COLOR));
        return legend;
    }

    /**
     * Makes one horizontal row, since that is a LinearLayout's default orientation. The swatch
     * comes first and the label after it. The label is centred vertically so its text lines up
     * with the square.
     */
    private View entry(LayoutInflater inflater, int labelResId, int color) {
        TextView label = new TextView(inflater.getContext());
        label.setText(labelResId);
        label.setGravity(Gravity.CENTER_VERTICAL);
        View swatch = new View(inflater.getContext());
        swatch.setBackgroundColor(color);
        // This is 24 dp in pixels, truncated to an int. At density 2.0 it is 48, giving a 48×48
        // swatch and 24 px of padding on every side of the row. At density 1.5 it is 36 and 18.
        int size = (int) (24 * inflater.getContext().getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setPadding(size / 2, size / 2, size / 2, size / 2);
        row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        row.addView(label);
        return row;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum buttonEnum) {
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }
}
