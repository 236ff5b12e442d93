/*
 * Runs submit_roadside_request, closes the activity's progress bar, then reports either actionCode
 * on success or the raw error code on failure as the event code.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class SumbitRoadsideRequestAction extends Actions {

	public SumbitRoadsideRequestAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	public SumbitRoadsideRequestAction(ApplicationNavigationActivity activity, String actionCode) {
		super(activity, actionCode);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] {"submit_roadside_request" } };
		execute(methodNames);
	}
	
	@Override
	protected void onPostExecute(String[] errorCode) {
		// The bar is closed ahead of both branches, so it closes on success and failure alike,
		// provided activity is non-null.
		if (activity != null) {
			activity.closeProcessBar();
		}
		
		if (errorCode[0].equals("0")) {
			if (activity != null) {
				activity.onHandleEvent(actionCode, null);
			}
		} else {
			if (activity != null) {
				
				activity.onHandleEvent(errorCode[0], null);
			}
		}
	}
	
}
