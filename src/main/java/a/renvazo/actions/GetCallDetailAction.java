/*
 * Runs the single step that fetches call details; there is no onPostExecute override, so the base
 * class handles the result.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetCallDetailAction extends Actions {
    public GetCallDetailAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetCallDetailAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                    "getCallDetails"
                }
        });
    }
}
