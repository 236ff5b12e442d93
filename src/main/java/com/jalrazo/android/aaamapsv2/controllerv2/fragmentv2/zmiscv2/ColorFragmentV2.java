/*
 * A support-library fragment that fills its layout's root LinearLayout with a background resource
 * chosen when the fragment is created. newInstance stores the resource id in the arguments bundle,
 * onCreate reads it back into colorResId, and onCreateView applies it to the freshly inflated
 * view.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.zmiscv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamapsv2.R;

public class ColorFragmentV2 extends Fragment {

    private static String ARG_BACKGROUND_COLOR = "ARG_BACKGROUND_COLOR";
    private int colorResId;

    /**
     * Pass a drawable or color resource id, not a packed color value, because onCreateView hands
     * it to setBackgroundResource.
     */
    public static ColorFragmentV2 newInstance(int backgroundColor) {
        ColorFragmentV2 colorFragment = new ColorFragmentV2();
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        colorFragment.setArguments(args);
        return colorFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments colorResId stays 0, which setBackgroundResource treats as removing the
        // background.
        if (getArguments() != null) {
            colorResId = getArguments().getInt(ARG_BACKGROUND_COLOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.color_fragment, container, false);
        LinearLayout backgroundViewParent = (LinearLayout) rootView.findViewById(R.id.colorParent);
        backgroundViewParent.setBackgroundResource(colorResId);

        return rootView;
    }
}
