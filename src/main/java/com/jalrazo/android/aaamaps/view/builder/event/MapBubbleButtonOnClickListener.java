/*
 * Abstract click listener that carries a FragmentActivity through a setter and getter; its onClick
 * is empty, so subclasses supply any behavior.
 */
package com.jalrazo.android.aaamaps.view.builder.event;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class MapBubbleButtonOnClickListener implements View.OnClickListener{
    private FragmentActivity activity;
    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
