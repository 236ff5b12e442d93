/*
 * Runs the single remote method getEncryptedUser and leaves result handling to the base class;
 * only a constructor without an actionCode exists.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class ServiceTrackerAction extends Actions {

	public ServiceTrackerAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "getEncryptedUser" } };
		execute(methodNames);
	}

}
