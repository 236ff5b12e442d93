/*
 * Runs the single step that loads the problem tree; the result is handled by the Actions base
 * class, as onPostExecute is not overridden.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetProblemtreeByCatagorIDAction extends Actions {
    public GetProblemtreeByCatagorIDAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetProblemtreeByCatagorIDAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "problem_tree"
                }
        });
    }
}
