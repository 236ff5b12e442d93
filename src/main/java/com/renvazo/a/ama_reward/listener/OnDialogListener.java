package com.renvazo.a.ama_reward.listener;

/**
 * Callback for dialog button presses; the dialog tag lets one listener serve several dialogs.
 */
public interface OnDialogListener {
    /**
     * Do your work
     *
     * @param dialogTag   DialogTag will action
     * @param buttonIndex button index
     * @param value       value need returned
     */
    void onDialogClick(String dialogTag, int buttonIndex, String value);
}
