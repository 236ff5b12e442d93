package com.jalrazo.android.aaamaps.view.builder;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A holder of views that make up the search location card overlay on the map.
 * These views can be customized via the callback
 * BusinessCardViewConfig#onSearchLocationMapCardViewHolderSetupComplete(SearchLocationCardViewHolder, GeocodedLocation)
 */

public class SearchLocationCardViewHolder {
    public LinearLayout topLayoutArea;
    public TextView txtTitle;
    public LinearLayout btnBar;
    public TextView btnBottomLeft2;
    public TextView btnBottomMiddle;
    public TextView btnBottomRight;

    /**
     * Sets the font on the title and the three buttons, skipping any that a custom layout left
     * null.
     */
    public void setDefaultFont(Typeface typeface) {
        if (txtTitle != null) {
            txtTitle.setTypeface(typeface);
        }

        if (btnBottomLeft2 != null) {
            btnBottomLeft2.setTypeface(typeface);
        }

        if (btnBottomMiddle != null) {
            btnBottomMiddle.setTypeface(typeface);
        }

        if (btnBottomRight != null) {
            btnBottomRight.setTypeface(typeface);
        }
    }
}
