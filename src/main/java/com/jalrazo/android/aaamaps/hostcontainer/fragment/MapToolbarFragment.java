/*
 * Toolbar for the map screen. It adds a custom left text button labelled with the list string,
 * gives that button and the navigation icon click handlers that do nothing, then inflates
 * main_menu and replaces the search item's icon with a Font Awesome search glyph tinted icon_blue.
 * No click in this toolbar reaches the container.
 */
package com.jalrazo.android.aaamaps.hostcontainer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class MapToolbarFragment extends ContainedFragment {

    Toolbar map_action_bar_toolbar;

    public MapToolbarFragment() {
    }

    public static MapToolbarFragment newInstance(String fragmentTagName) {
        MapToolbarFragment fragment = new MapToolbarFragment();
        fragment.setFragTag(fragmentTagName);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hostcontainer_map_fragment_toolbar, container, false);
        // setupToolBar relies on this field, so it must be assigned before that call.
        map_action_bar_toolbar = (Toolbar) rootView.findViewById(R.id.mapActionBarToolbar);
        setupToolBar();
        return rootView;
    }

    public void setupToolBar() {

        // getContext is non-null here because this runs from onCreateView while the fragment is
        // attached.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( mInflater != null) {
            // Inflated with no parent, so the root's layout parameters are not resolved against a
            // parent; the view is then appended as a child of the toolbar.
            View customNav = mInflater.inflate(R.layout.actionbar_left_text_button, null);
            map_action_bar_toolbar.addView(customNav);

            // Looked up through the toolbar so that it finds the text view inside the custom view
            // just added.
            TextView leftTextButton = (TextView) map_action_bar_toolbar.findViewById(R.id.leftTextButton);
            leftTextButton.setText(R.string.list);
            leftTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            map_action_bar_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });




            //Inflate a menu to be displayed in the toolbar
            map_action_bar_toolbar.inflateMenu(R.menu.main_menu);
            // Requires main_menu to contain action_search; findItem returns null otherwise and
            // setIcon would throw.
            map_action_bar_toolbar.getMenu().findItem(R.id.action_search).setIcon(
                    new IconDrawable(getActivity(), Iconify.IconValue.fa_search).colorRes(R.color.icon_blue).actionBarSize()
            );
        }

    }

}
