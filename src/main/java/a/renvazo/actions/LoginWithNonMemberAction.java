/*
 * Runs a non-member login in five steps (address lookup by postal code, tracking ID, two content
 * loads and a member validation log), then stores a push token and starts
 * RegisterDeviceWithEmpAction. publish adds a check tied to one step position.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class LoginWithNonMemberAction extends Actions {


    public LoginWithNonMemberAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public LoginWithNonMemberAction(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "get_address_by_postalcode",
                        "getTrackingID",
                        "getP5DynamicContent",
                        "getDynamicMenuContents",
                        "LogMemberValidation"
                }
        });
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result[0].equals("0")) {
            // Same token hand-off as the other login actions: an existing newGCMToken goes
            // straight to registration, passing this action's code.
            if (!Globals.store.getString("newGCMToken", "").equals("")) {
                new RegisterDeviceWithEmpAction(activity, actionCode).start();
            }
            else {
                String token = FirebaseInstanceId.getInstance().getToken();
                // No token available: delete the instance ID off the calling thread, since that
                // call blocks, and report the result through the base class without registering.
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
                // newGCMToken is empty on this path, so old_token always ends up equal to token
                // and both keys hold the same value.
                if (old_token.equals("")) {
                    old_token = token;
                }
                SharedPreferences.Editor editor = Globals.store.edit();
                editor.putString("newGCMToken", token);
                editor.putString("oldGCMToken", old_token);
                editor.commit();

                new RegisterDeviceWithEmpAction(activity, actionCode).start();
            }
        }
        else {
            super.onPostExecute(result);
        }
    }

    @Override
    public int publish(int argument) {
        // 3 is the zero-based position of getDynamicMenuContents, the step just before
        // LogMemberValidation; if the member number or tracking ID (the two values
        // LogMemberValidationAction requires) is null or empty, 100 is returned instead of the
        // base class value.
        if (argument == 3) {
            if (ProfileTools.getInstance().getMemberNumber() == null || ProfileTools.getInstance().getMemberNumber().equals("") || Globals.TrackingID == null || Globals.TrackingID.equals("")) {
                return 100;
            }
        }
        return super.publish(argument);
    }
}
