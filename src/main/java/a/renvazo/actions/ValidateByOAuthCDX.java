/*
 * Runs getOauthValidateMember and getOauthCDX as one batch; the result only clears the static
 * ApplicationNavigationActivity.run flag, and the inherited handler is not called on success or
 * failure.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class ValidateByOAuthCDX extends Actions {

	public ValidateByOAuthCDX(ApplicationNavigationActivity activity) {
		super(activity);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "getOauthValidateMember" , "getOauthCDX" } };
		execute(methodNames);
	}
	
	@Override
	protected void onPostExecute(String[] errorCode) {
		ApplicationNavigationActivity.run = false;
	}

}
