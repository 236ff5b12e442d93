/*
 * Callback through which a built map view reports user actions and reaches its hosting activity.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.support.v4.app.FragmentActivity;

import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;

public interface ViewOnActionListener{
    void onAction(ViewActionKey viewActionKey, Object source, String strTag, String viewTargetUrl);
    FragmentActivity getHostActivity();
}
