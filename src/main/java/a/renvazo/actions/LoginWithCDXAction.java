/*
 * Validates membership and loads content and a tracking ID in four steps, then makes sure a push
 * token is stored and hands off to RegisterDeviceWithEmpAction. A failed run, or no obtainable
 * token, goes to the base class onPostExecute instead.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.Globals;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class LoginWithCDXAction extends Actions {

    public LoginWithCDXAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "validate_membership",
                        "getP5DynamicContent",
                        "getTrackingID",
                        "getDynamicMenuContents"
                }
        });
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result[0].equals("0")) {
            // An already stored token skips retrieval; actionCode is passed on to the registration
            // action.
            if (!Globals.store.getString("newGCMToken", "").equals("")) {
                //update token
                new RegisterDeviceWithEmpAction(activity, actionCode).start();
            }
            else {
                String token = FirebaseInstanceId.getInstance().getToken();
                // With no token, the instance ID is deleted on its own thread because
                // deleteInstanceId blocks, and the result goes to the base class without
                // registering.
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
                        super.onPostExecute(result);
                    }
                    return;
                }
                String old_token = Globals.store.getString("newGCMToken", "");
                // Only reached with an empty newGCMToken, so old_token always takes the new value;
                // a token "abc" stores "abc" under both keys.
                if (old_token.equals("")) {
                    old_token = token;
                }
                SharedPreferences.Editor editor = Globals.store.edit();
                editor.putString("newGCMToken", token);
                editor.putString("oldGCMToken", old_token);
                // commit writes synchronously, so both keys are saved before registration starts.
                editor.commit();

                new RegisterDeviceWithEmpAction(activity, actionCode).start();
            }
        }
        else {
            if (activity != null) {
                super.onPostExecute(result);
            }
        }
    }
}
