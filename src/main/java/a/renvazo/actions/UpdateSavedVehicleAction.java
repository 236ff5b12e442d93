/*
 * Runs the single remote method updateVehicle through execute; with no onPostExecute override,
 * both outcomes go to the base class handler.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class UpdateSavedVehicleAction extends Actions {

	public UpdateSavedVehicleAction(ApplicationNavigationActivity activity) {
		super(activity);
	}
	
	public UpdateSavedVehicleAction(ApplicationNavigationActivity activity, String actionCode) {
		super(activity, actionCode);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "updateVehicle" } };
		execute(methodNames);
	}

}
