/*
 * Runs the single step that loads the notification center; the result goes to the Actions base
 * class, as no onPostExecute override exists here.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetMessageAction extends Actions {

    public GetMessageAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetMessageAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "getNotificationCenter"
                }
        });
    }
}
