/*
 * Runs the single step that loads the member's saved vehicles; the Actions base class handles the
 * result, as nothing is overridden here.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetSavedVehiclesFromEMPAction extends Actions{

    public GetSavedVehiclesFromEMPAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetSavedVehiclesFromEMPAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "mySavedVehicles"
                }
        });
    }
}
