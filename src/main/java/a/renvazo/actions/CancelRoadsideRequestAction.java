/*
 * Runs the cancel-roadside-request step followed by a status update, or the status update alone,
 * and then closes the progress bar and reports the outcome code to the activity.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class CancelRoadsideRequestAction extends Actions {

    public CancelRoadsideRequestAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public CancelRoadsideRequestAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "cancel_roadside_request",
                        "update_rra_status"
                }
        });
    }

    /**
     * Runs only the status update step, without the cancel step that start() puts before it.
     */
    public void startComplete() {
        execute(new String[][]{
                {
                        "update_rra_status"
                }
        });
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (activity != null) {
            activity.closeProcessBar();
        }

        // A first result of "0" is success and is reported under this action's own code; any other
        // value is passed to the activity as the event code itself.
        if (result[0].equals("0")) {
            if (activity != null) {
                activity.onHandleEvent(actionCode, null);
            }
        } else {
            if (activity != null) {
                activity.onHandleEvent(result[0], null);
            }
        }
    }
}
