/*
 * Demo child screen with two buttons: one removes this fragment from the host's back stack and the
 * other pushes a new ChildFragment on top. Both go through ContainedFragment helpers to the parent
 * container callback.
 */
package com.jalrazo.android.aaamaps.hostcontainer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrazo.android.aaamapsv2.R;

public class ChildFragment extends ContainedFragment {

    Button removeLastChildFragment;
    Button addChildFragment;

    public ChildFragment() {
    }

    public static ChildFragment newInstance(String fragmentTagName) {
        ChildFragment fragment = new ChildFragment();
        fragment.setFragTag(fragmentTagName);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hostcontainer_fragment_child, container, false);

        removeLastChildFragment = (Button) rootView.findViewById(R.id.removeLastChildFragment);
        removeLastChildFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMeOffBackStack();
            }
        });

        addChildFragment = (Button) rootView.findViewById(R.id.addChildFragment);
        addChildFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns null when no container callback is set; addChildBackFragment then does
                // nothing, since it makes the same check.
                String childFragmentTag = getFragmentTagName(ChildFragment.class);
                ChildFragment childFragment = ChildFragment.newInstance(childFragmentTag);
                addChildBackFragment(childFragment, childFragmentTag);
            }
        });

        // The tag is filled in onCreate, which runs before onCreateView, so the label shows the
        // tag passed to newInstance.
        removeLastChildFragment.setText("Remove (" + getFragTag() + ")");

        return rootView;
    }


}
