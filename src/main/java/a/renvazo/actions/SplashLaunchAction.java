/*
 * Runs getTrackingID and getAppInfo as one batch. On a "0" result it follows the same token
 * routine as RefreshNonMemberHomeAction: use the stored "newGCMToken", or fetch one from
 * FirebaseInstanceId, store it, and start RegisterDeviceWithEmpAction with this actionCode. Unlike
 * that class, its failure branch calls the inherited handler only when activity is non-null.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.Globals;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class SplashLaunchAction extends Actions {

	public SplashLaunchAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "getTrackingID", "getAppInfo" } };
		execute(methodNames);
	}

	@Override
	protected void onPostExecute(String[] errorCode) {
		if (errorCode[0].equals("0")) {
			final SharedPreferences store = Globals.store;
			String token = store.getString("newGCMToken", "");
			
			if (!token.equals("")) {
				RegisterDeviceWithEmpAction action = new RegisterDeviceWithEmpAction(activity, actionCode);
				action.start();
			} else {
				token = FirebaseInstanceId.getInstance().getToken();

				// With no token, the instance ID is reset off the calling thread and the inherited
				// handler receives the "0" code, so this run ends without registration.
				if (token == null || token.equals("")) {
					if (activity != null) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									FirebaseInstanceId.getInstance().deleteInstanceId();
								} catch (IOException e) {
									e.printStackTrace();
								}								
							}
						}).start();
						super.onPostExecute(errorCode);
					}
				} else {
					// Reached only when the stored token was empty, so "oldGCMToken" also receives
					// the freshly fetched token.
					String old = store.getString("newGCMToken", "");

					if (old.equals("")) {
						old = token;
					}

					SharedPreferences.Editor editor = store.edit();
					editor.putString("newGCMToken", token);
					editor.putString("oldGCMToken", old);
					editor.commit();

					RegisterDeviceWithEmpAction action = new RegisterDeviceWithEmpAction(activity, actionCode);
					action.start();
				}
			}
		} else {
			if (activity != null) {
				super.onPostExecute(errorCode);
			}
		}
	}
}
