/*
 * Specialises MoreInfoFragment for the v1 details page. newInstance hands every argument straight
 * to addArguments. The overrides decide how links are handled, which app id is given to the page
 * and how the save button looks for the current POI. The JavaScript and page-finished hooks are
 * left empty.
 */
package com.jalrazo.android.aaamaps.controller.fragment.moreinfo;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamapsv2.R;

/**
 * The v1 POI details page: the details web page of one POI with its call, save, directions and
 * booking buttons. Phone links ask before calling; no other link is followed.
 */
public class AAAMoreInfoFragment extends MoreInfoFragment {

    public static final String APP_ID = "ANDROIDMOBILE";

    /**
     * The last flag, turnOffDirections, is passed through unchanged with the rest.
     */
    public static AAAMoreInfoFragment newInstance(String fragTag, String title, MarkerPoiItem markerPoiItem,
                                                  boolean showToolbar, boolean showButtonBar, String poiDatastore,
                                                  boolean turnOffDirections) {
        AAAMoreInfoFragment fragment = new AAAMoreInfoFragment();
        fragment.addArguments(fragTag, title, markerPoiItem, showToolbar, showButtonBar, poiDatastore, turnOffDirections);
        return fragment;
    }

    /**
     * Returns true for every URL, reporting each link as handled. A tel: link is passed whole,
     * scheme included, to askLaunchCallAction, which asks before any call is made.
     */
    @Override
    protected boolean handleUrl(String url) {
        if (url.startsWith("tel:")) {
            askLaunchCallAction(url);
        }
        return true;
    }

    @Override
    protected void loadJsFunctions() {
    }

    @Override
    protected void onPageLoadFinished() {
    }

    @Override
    protected String getAppId() {
        return APP_ID;
    }

    /** A saved place offers to unsave it. */
    @Override
    protected void updateSaveButtonLabel() {
        // Decides by the runtime type of the wrapped POI. The null check keeps a fragment with no
        // item in the Save state rather than throwing.
        if (markerPoiItem != null && markerPoiItem.getPoi() instanceof MyPlace) {
            btnSave.setText(R.string.unsave);
            // The filled icon marks a saved place and the empty one an unsaved place. Both are set
            // as the top compound drawable, so the icon sits above the text.
            Drawable imgUnSaved = ContextCompat.getDrawable(getContext(), R.drawable.common_details_save_icon);
            btnSave.setCompoundDrawablesWithIntrinsicBounds(null, imgUnSaved, null, null);
        } else {
            btnSave.setText(R.string.save);
            Drawable imgSaved = ContextCompat.getDrawable(getContext(), R.drawable.common_details_save_empty_icon);
            btnSave.setCompoundDrawablesWithIntrinsicBounds(null, imgSaved, null, null);
        }
    }
}
