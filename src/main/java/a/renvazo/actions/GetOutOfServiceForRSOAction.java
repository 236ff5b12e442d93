/*
 * Checks out-of-service status and, on a "0" result, chains into
 * GetClubAdvisoryMessageForRSOAction; any other result reports this action's code to the activity.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetOutOfServiceForRSOAction extends Actions {

    public GetOutOfServiceForRSOAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetOutOfServiceForRSOAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
            {
                    "getOutOfServiceStatus"
            }
        });
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result[0].equals("0")) {
            // The follow-up is built without a code, so this action's actionCode is not carried
            // over, and no event of this action's own is sent on this path.
            new GetClubAdvisoryMessageForRSOAction(activity).start();
        }
        else {
            if (activity != null) {
                activity.onHandleEvent(actionCode, null);
            }
        }
    }
}
