/*
 * Start screen with one button that names a new ChildFragment through the container and pushes it
 * onto the container's back stack under that same name.
 */
package com.jalrazo.android.aaamaps.hostcontainer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrazo.android.aaamapsv2.R;

public class MainFragment extends ContainedFragment {

    Button addChildFragment;

    public MainFragment() {
    }

    public static MainFragment newInstance(String fragmentTagName) {
        MainFragment fragment = new MainFragment();
        fragment.setFragTag(fragmentTagName);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hostcontainer_fragment_main, container, false);

        addChildFragment = (Button) rootView.findViewById(R.id.addChildFragment);
        addChildFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a container callback the tag is null, and the following add call does
                // nothing.
                String childFragmentTag = getFragmentTagName(ChildFragment.class);
                ChildFragment childFragment = ChildFragment.newInstance(childFragmentTag);
                addChildBackFragment(childFragment, childFragmentTag);
            }
        });

        return rootView;
    }


}
