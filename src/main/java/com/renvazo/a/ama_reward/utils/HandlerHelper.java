/*
 * Posts UI-change events through one shared Handler and later calls the listener carried in each
 * message with the event code, either at once or after a delay. Callers get the single instance
 * from getInstance and pick one of the two send methods.
 */
package com.renvazo.a.ama_reward.utils;

import com.renvazo.a.ama_reward.listener.OnUIChangeListener;

import android.os.Handler;
import android.os.Message;

public class HandlerHelper implements Handler.Callback {
    /**
     * Handler(Callback) with no Looper binds to the Looper of the thread that builds it, which is
     * the thread that first calls getInstance, so every listener callback runs on that thread.
     */
    private Handler handler = new Handler(this);

    private static HandlerHelper instance;

    public static HandlerHelper getInstance() {
        if (instance == null) {
            instance = new HandlerHelper();
        }
        return instance;
    }

    private HandlerHelper() {
    }

    public void sendOnUiChangeEvent(int event, OnUIChangeListener listener) {
        Message message = new Message();
        message.what = event;
        message.obj = listener;
        handler.sendMessage(message);
    }

    public void sendOnUiChangeEvent(int dMillis, int event, OnUIChangeListener listener) {
        Message message = new Message();
        message.what = event;
        message.obj = listener;
        if (dMillis <= 0) {
            // A delay of zero or less becomes one second: for example, -5 or 0 gives 1000 ms,
            // while 250 stays 250 ms.
            dMillis = 1000;
        }
        handler.sendMessageDelayed(message, dMillis);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message with no listener is dropped; returning true marks every message as handled.
        if(msg != null && msg.obj != null) {
            ((OnUIChangeListener) msg.obj).onUiChangeFromHandle(msg.what);
        }
        return true;
    }

}
