/*
 * Runs the single step that loads the list of vehicle years; the Actions base class handles the
 * result.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetVehicleYearAction extends Actions {

    public GetVehicleYearAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetVehicleYearAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
            {
                    "get_car_years"
            }
        });
    }
}
