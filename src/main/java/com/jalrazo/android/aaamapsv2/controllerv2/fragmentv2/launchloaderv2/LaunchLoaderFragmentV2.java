/*
 * Shows a static loading screen: onCreateView only inflates the launch-loader layout, leaving it
 * unattached to the container because the fragment manager adds it, and the fragment keeps no
 * state, arguments or listeners.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.launchloaderv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamapsv2.R;

public class LaunchLoaderFragmentV2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_loader_v2, container, false);

        return view;
    }
}
