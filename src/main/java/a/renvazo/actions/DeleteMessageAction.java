/*
 * Runs the single step that deletes a notification-center message; with no onPostExecute override
 * here, the result is handled by the Actions base class.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class DeleteMessageAction extends Actions {

    public DeleteMessageAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public DeleteMessageAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "deleteNotificationCenterMessage"
                }
        });
    }
}
