/*
 * Sends a tag as an app-local broadcast with the action, category and extra key that
 * AAATagReceiver listens for. A single shared instance keeps the context from the first
 * getInstance call and ignores the context passed in later calls.
 */
package com.jalrazo.android.aaatagggingcommon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaatagggingcommon.models.AAATag;

public class AAATagSender {
    private static AAATagSender aaaTagSender;
    private Context context;

    public static AAATagSender getInstance(Context context) {
        if (aaaTagSender == null)
            aaaTagSender = new AAATagSender(context);

        return aaaTagSender;
    }

    private AAATagSender(Context context) {
        this.context = context;
    }

    public void sendAAATag(AAATag tag) {
        Intent intent = new Intent();
        intent.setAction(AAATagReceiver.aaaTagAction);
        intent.addCategory(AAATagReceiver.aaaTagEvent);
        intent.putExtra(AAATag.class.getSimpleName(), tag);
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
