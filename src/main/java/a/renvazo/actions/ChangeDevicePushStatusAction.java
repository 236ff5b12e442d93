/*
 * Sends one push-status change step and records whether it worked in the shared flag
 * SettingsTools.updatePushStatus before telling the activity.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.SettingsTools;

public class ChangeDevicePushStatusAction extends Actions {

    public ChangeDevicePushStatusAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public ChangeDevicePushStatusAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "ChangePushDeviceStatus"
                }
        });
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (activity != null) {
            activity.closeProcessBar();
        }

        // The flag is set before onHandleEvent, so the activity's handler already reads the new
        // value; on failure the flag becomes false and result[0] is forwarded as the event code.
        if (result[0].equals("0")) {
            SettingsTools.updatePushStatus = true;
            if (activity != null) {
                activity.onHandleEvent(actionCode, null);
            }
        }
        else {
            SettingsTools.updatePushStatus = false;
            if (activity != null) {
                activity.onHandleEvent(result[0], null);
            }
        }
    }
}
