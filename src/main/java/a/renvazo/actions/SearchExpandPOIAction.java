/*
 * Runs the remote method poi_expand_search; success is handled by the inherited onPostExecute, and
 * any failure is reported to the activity as an event carrying this action's actionCode.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class SearchExpandPOIAction extends Actions {

	public SearchExpandPOIAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	public SearchExpandPOIAction(ApplicationNavigationActivity activity, String actionCode) {
		super(activity, actionCode);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "poi_expand_search" } };
		execute(methodNames);
	}
	
	@Override
	protected void onPostExecute(String[] errorCode) {
		if (errorCode[0].equals("0")) {
			super.onPostExecute(errorCode);
		} else {
			if (activity != null) {
				activity.onHandleEvent(actionCode, null);
			}
		}
	}

}
