/*
 * Runs the single remote method updateNotificationCenter through execute; with no onPostExecute
 * override, success and failure both go through the base class handler.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class SetMessageReadAction extends Actions {

	public SetMessageReadAction(ApplicationNavigationActivity activity) {
		super(activity);
	}
	
	public SetMessageReadAction(ApplicationNavigationActivity activity, String actionCode) {
		super(activity, actionCode);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "updateNotificationCenter" } };
		execute(methodNames);
	}

}
