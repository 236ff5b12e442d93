package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Gives map code access to the Android context and to the hosting activity.
 */
@SuppressWarnings("unused")
public interface AAAMapsViewV2 {

    /**
     * @return the application context
     */
    Context getApplicationContext();

    /**
     * @return the activity hosting the map view
     */
    FragmentActivity getHostActivity();

    /**
     * @return whether the host activity is currently attached
     */
    public boolean isActivityAttached();

}
