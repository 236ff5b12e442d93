/*
 * Runs four named remote methods as one batch through the inherited execute call. On a "0" result
 * it makes sure a push token is stored, then hands off to RegisterDeviceWithEmpAction with the
 * same actionCode. The token is kept in the shared Globals.store preferences under "newGCMToken"
 * and "oldGCMToken". When none is stored, it is fetched from FirebaseInstanceId. Once progress 2
 * is reported, publish rewrites actionCode, and later readers such as the handoff see the new
 * value.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.Globals;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class RefreshNonMemberHomeAction
        extends Actions {

    public RefreshNonMemberHomeAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public RefreshNonMemberHomeAction(ApplicationNavigationActivity activity, String actionCode) {
        super(activity, actionCode);
    }

    @Override
    public void start() {
        // One inner array holds all four names; no second inner array of extra values is passed,
        // unlike SplashLaunchWithLoginedAction.start(int).
        String[][] methodNames =
                new String[][]{new String[]{"getTrackingID", "verifyAppID", "getP5DynamicContent", "getDynamicMenuContents"}};
        execute(methodNames);
    }

    @Override
    protected void onPostExecute(String[] errorCode) {
        // Only "0" in the first slot takes the token path; any other code goes straight to the
        // inherited handler, and errorCode needs at least one element.
        if (errorCode[0].equals("0")) {
            final SharedPreferences store = Globals.store;
            String token = store.getString("newGCMToken", "");

            // A token already in the store lets registration start at once without asking
            // Firebase.
            if (!token.equals("")) {
                RegisterDeviceWithEmpAction action = new RegisterDeviceWithEmpAction(activity, actionCode);
                action.start();
            } else {
                token = FirebaseInstanceId.getInstance().getToken();

                // With no token, the instance ID is deleted on a new thread because
                // deleteInstanceId is a blocking network call, and the inherited handler then
                // runs; a null activity means nothing further happens.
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
                    // This branch is reached only when "newGCMToken" was empty, so old reads ""
                    // and becomes token, and both keys end up holding the fetched token.
                    String old = store.getString("newGCMToken", "");

                    if (old.equals("")) {
                        old = token;
                    }

                    SharedPreferences.Editor editor = store.edit();
                    editor.putString("newGCMToken", token);
                    editor.putString("oldGCMToken", old);
                    // commit writes synchronously, so the token is saved before registration
                    // starts.
                    editor.commit();

                    RegisterDeviceWithEmpAction action = new RegisterDeviceWithEmpAction(activity, actionCode);
                    action.start();
                }
            }
        } else {
            super.onPostExecute(errorCode);
        }
    }

    @Override
    public int publish(int progress) {
        // Only progress 2 is handled here: it sets actionCode to "100003", the value
        // SplashLaunchWithLoginedAction calls ACTION_CODE_PARSE_BOTH_DYNAMIC_CONTENT, and returns
        // 0; other steps go to the base class.
        switch (progress) {
            case 2:
                actionCode = "100003";
                return 0;
        }
        return super.publish(progress);
    }

}
