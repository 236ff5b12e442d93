/*
 * Runs the single step that loads one notification's details; the result is handled by the Actions
 * base class, which this class does not override.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetMessageDetailAction extends Actions {

    public GetMessageDetailAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetMessageDetailAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "getNotificationDetails"
                }
        });
    }
}
