/*
 * Gives callers the host's application context, whether its activity is attached, and that
 * FragmentActivity.
 */
package com.jalrazo.android.aaamaps.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public interface AAAMapsView {

    Context getApplicationContext();
    boolean isActivityAttached();
    FragmentActivity getHostActivity();

}
