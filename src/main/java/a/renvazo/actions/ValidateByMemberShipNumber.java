/*
 * Runs validate_membership, then clears the static ApplicationNavigationActivity.run flag on every
 * result; only a non-"0" result reaches the inherited handler, so success produces no callback
 * from this class.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class ValidateByMemberShipNumber extends Actions {

	public ValidateByMemberShipNumber(ApplicationNavigationActivity activity) {
		super(activity);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "validate_membership" } };
		execute(methodNames);
	}
	
	@Override
	protected void onPostExecute(String[] errorCode) {
		ApplicationNavigationActivity.run = false;
		
		if (!errorCode[0].equals("0")) {
			super.onPostExecute(errorCode);
		}
	}

}
