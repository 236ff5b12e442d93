/*
 * Builds the top toolbar view for a host container. onCreateView inflates the toolbar layout,
 * swaps in a resized navigation icon and a fixed title, and wires the navigation icon to a
 * confirmation dialog. The dialog's Ok button asks the inherited parentContainerCallback to close
 * the whole app.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hosttoolbarv2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class HostToolbarFragmentV2 extends ContainedFragment {

    /**
     * Set in onCreateView, and null until the view has been created.
     */
    Toolbar toolbar;

    /**
     * Only the fragment tag is stored, because the toolbar takes no other arguments.
     */
    public static HostToolbarFragmentV2 newInstance(String fragTag) {
        HostToolbarFragmentV2 fragment = new HostToolbarFragmentV2();
        fragment.setFragTag(fragTag);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_toolbar_v2, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.topToolbar);

        // The drawable must be a BitmapDrawable for this cast to succeed. Its bitmap is then
        // scaled with filtering to exactly 150 by 90 pixels, whatever its original aspect ratio.
        Bitmap map = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.drawable.aaa_white_icon_v2)).getBitmap();
        BitmapDrawable newBitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(map, 150, 90, true));

        toolbar.setNavigationIcon(newBitmap);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Cancel has no callback, so it only dismisses the dialog, and only Ok reaches
                // closeEntireApp.
                new MaterialDialog.Builder(getActivity())
                        .title("Do you want to close Maps?")
                        .positiveText("Ok")
                        .negativeText("Cancel")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                parentContainerCallback.closeEntireApp();
                            }
                        })
                        .show();
            }
        });

        toolbar.setTitle("[AAA Club]");

        return view;
    }
}
