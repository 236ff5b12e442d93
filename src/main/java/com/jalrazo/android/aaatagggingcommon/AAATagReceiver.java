/*
 * Receives tags sent by AAATagSender through the app-local broadcast manager and passes each one
 * to a single registered listener, both as an AAATag and as a map. getInstance creates one shared
 * instance, which registers its inner receiver at once. close unregisters it and clears the
 * instance, so the next getInstance registers again. The appId given at creation is stamped onto
 * every tag received.
 */
package com.jalrazo.android.aaatagggingcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaatagggingcommon.models.AAATag;

import java.util.Map;

public class AAATagReceiver {

    public static String aaaTagAction = "com.com.aaa.android.aaatagging.receiver.AAATag";
    public static String aaaTagEvent = "AAATagEvent";
    private static AAATagReceiver aaaTaggingReceiver;
    Context context;
    AAATagListener aaaTagListener;
    IntentFilter intentTagActionFilter;
    AAATaggingEventReceiver aaaTaggingEventReceiver;
    private APPID appId;


    public enum APPID {
        ANDROIDMOBILE,
        CLUBMOBILE
    }


    /**
     * Only the first call's context and appId are used; later calls return the existing instance
     * and ignore both arguments until close is called.
     */
    public static AAATagReceiver getInstance(@NonNull Context context, @NonNull APPID appId) {
        if (aaaTaggingReceiver == null) {
            aaaTaggingReceiver = new AAATagReceiver(context, appId);
        }
        return aaaTaggingReceiver;
    }

    public void setAAATagListener(@NonNull AAATagListener aaaTagListener) {
        this.aaaTagListener = aaaTagListener;
    }

    public static void close() {
        if (aaaTaggingReceiver != null) {
            aaaTaggingReceiver.closeInternal();
        }
    }

    private AAATagReceiver(@NonNull Context context, @NonNull APPID appId) {
        this.context = context;
        this.appId = appId;
        intentTagActionFilter = new IntentFilter();
        intentTagActionFilter.addAction(aaaTagAction);
        // AAATagSender sets this same action and category, so its intents match this filter.
        intentTagActionFilter.addCategory(aaaTagEvent);
        aaaTaggingEventReceiver = new AAATaggingEventReceiver();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(aaaTaggingEventReceiver, intentTagActionFilter);
    }

    private void closeInternal() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(aaaTaggingEventReceiver);
        aaaTaggingReceiver = null;
    }


    private class AAATaggingEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener set, incoming tags are dropped, not queued.
            if (aaaTagListener != null) {
                Bundle bundle = intent.getExtras();
                // The extra key is the class simple name, the same key AAATagSender writes under.
                AAATag tag = (AAATag) bundle.getSerializable(AAATag.class.getSimpleName());
                if (tag != null) {
                    // Overwrites any appId set by the sender, so the map delivered below also
                    // carries this receiver's app id.
                    tag.setAppId(appId.name());
                    aaaTagListener.onAAATag(tag);
                    //also deliver the tag as a Map, with null values left out
                    aaaTagListener.onAAATagMap(tag.getMap());

                }

            }
        }

    }


    public interface AAATagListener {

        void onAAATag(@NonNull AAATag tag);

        void onAAATagMap(@NonNull Map map);

    }


}
