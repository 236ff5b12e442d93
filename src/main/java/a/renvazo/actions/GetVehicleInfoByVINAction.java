/*
 * Runs the single step that looks up vehicle information by VIN; the result is handled by the
 * Actions base class, which this does not override.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetVehicleInfoByVINAction extends Actions {

    public GetVehicleInfoByVINAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetVehicleInfoByVINAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "getVehicleInformation"
                }
        });
    }

}
