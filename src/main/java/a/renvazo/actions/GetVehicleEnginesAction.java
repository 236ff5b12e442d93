/*
 * Runs the single step that loads the engine list for a vehicle; the result is handled by the
 * Actions base class.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetVehicleEnginesAction extends Actions {

    public GetVehicleEnginesAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetVehicleEnginesAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
            {
                    "get_car_engine"
            }
        });
    }
}
