/*
 * Runs the single remote method poi_detail_search through execute; because onPostExecute is not
 * overridden, the base class handles the result in every case.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class SearchPOIDetailAction extends Actions {

	public SearchPOIDetailAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	public SearchPOIDetailAction(ApplicationNavigationActivity activity, String actionCode) {
		super(activity, actionCode);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "poi_detail_search" } };
		execute(methodNames);
	}

}
