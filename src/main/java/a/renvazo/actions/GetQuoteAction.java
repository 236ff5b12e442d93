/*
 * Runs the single step that requests a battery quote; there is no onPostExecute override, so the
 * base class handles the result.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetQuoteAction extends Actions {

    public GetQuoteAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetQuoteAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "get_battery_quote"
                }
        });
    }

}
