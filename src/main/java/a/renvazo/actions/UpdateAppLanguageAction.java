/*
 * Runs updateLanguage, closes the progress bar, and reports actionCode on a "0" result or the
 * error code itself otherwise, each with null data.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class UpdateAppLanguageAction extends Actions {

	public UpdateAppLanguageAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	public UpdateAppLanguageAction(ApplicationNavigationActivity activity, String actionCode) {
		super(activity, actionCode);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] {"updateLanguage" } };
		execute(methodNames);
	}
	
	@Override
	protected void onPostExecute(String[] errorCode) {
		if (activity != null) {
			activity.closeProcessBar();
		}
		// The activity can tell failure from success because the event code switches from
		// actionCode to errorCode[0].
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
