/*
 * Fetches the club advisory message in one step; GetOutOfServiceForRSOAction starts it after a "0"
 * result, and the base class handles its result.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetClubAdvisoryMessageForRSOAction extends Actions {

    public GetClubAdvisoryMessageForRSOAction(ApplicationNavigationActivity activity){
        super(activity);
    }

    public GetClubAdvisoryMessageForRSOAction(ApplicationNavigationActivity activity, String s) {
        super(activity, s);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "getClubAdvisoryMessage"
                }
        });
    }
}
