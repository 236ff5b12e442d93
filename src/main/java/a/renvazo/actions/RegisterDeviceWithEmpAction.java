/*
 * Runs the single remote method registerAndroidDeviceForFCMPush, then reports the actionCode it
 * was built with back to the activity, so the action that chained it gets its event.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class RegisterDeviceWithEmpAction
        extends Actions {

    public RegisterDeviceWithEmpAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public RegisterDeviceWithEmpAction(ApplicationNavigationActivity activity,
            String actionCode) {
        super(activity, actionCode);
    }

    @Override
    public void start() {
        String[][] methodNames =
                new String[][]{new String[]{"registerAndroidDeviceForFCMPush"}};
        execute(methodNames);
    }

    @Override
    protected void onPostExecute(String[] errorCode) {
        if (activity != null) {
            activity.onHandleEvent(actionCode, null);
        }
    }

}
