/*
 * Host-level toolbar with two always-visible text actions. "Add" pushes a new ChildFragment onto
 * the container's back stack, and "Clear" asks the container to remove all its children.
 */
package com.jalrazo.android.aaamaps.hostcontainer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamapsv2.R;

public class HostToolbarFragment extends ContainedFragment {

    Toolbar toolbar;

    public HostToolbarFragment() {
    }

    public static HostToolbarFragment newInstance(String fragmentTagName) {
        HostToolbarFragment fragment = new HostToolbarFragment();
        fragment.setFragTag(fragmentTagName);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hostcontainer_host_fragment_toolbar, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Host App Toolbar");

        toolbar.getMenu().add("Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.getMenu().add("Clear").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Items are matched by title, so these strings must stay identical to the titles
                // added above.
                if ( "Add".equals(item.getTitle())) {
                    String childFragmentTag = getFragmentTagName(ChildFragment.class);
                    ChildFragment childFragment = ChildFragment.newInstance(childFragmentTag);
                    addChildBackFragment(childFragment, childFragmentTag);
                }

                if ( "Clear".equals(item.getTitle())) {
                    clearAllChildFragments();
                }
                // Returning false reports the click as not handled by this listener, even when an
                // action ran.
                return false;
            }
        });

        return rootView;
    }


}
