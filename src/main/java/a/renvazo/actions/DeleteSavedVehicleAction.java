/*
 * Runs the single step that deletes a saved vehicle; the Actions base class handles the result.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class DeleteSavedVehicleAction extends Actions{

    public DeleteSavedVehicleAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public DeleteSavedVehicleAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{{"deleteVehicle"}});
    }

}
