/*
 * Runs the single step that loads the list of vehicle models; the result is handled by the Actions
 * base class.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetVehicleModelAction extends Actions {

    public GetVehicleModelAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetVehicleModelAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "get_car_models"
                }
        });
    }

}
