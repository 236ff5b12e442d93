/*
 * Logs a member validation step only when a tracking ID and a member number are both present, then
 * reports success or failure to the activity.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;

public class LogMemberValidationAction extends Actions {

    public LogMemberValidationAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public LogMemberValidationAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        // When either value is missing or empty, execute is never called, so onPostExecute does
        // not run and the activity receives no event at all.
        if (Globals.TrackingID != null && !Globals.TrackingID.equals("") && !ProfileTools.getInstance().getMemberNumber().equals("")) {
            execute(new String[][]{
                    {
                            "LogMemberValidation"
                    }
            });
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (activity != null) {
            // "0" reports this action's code; any other first result is sent as the event code
            // itself.
            if (result[0].equals("0")) {
                //success
                if (activity != null) {
                    activity.onHandleEvent(actionCode, null);
                }
            } else {
                //fail
                if (activity != null) {
                    activity.onHandleEvent(result[0], null);
                }
            }
        }
    }
}
