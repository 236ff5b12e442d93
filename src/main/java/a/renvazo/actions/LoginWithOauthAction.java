/*
 * Logs in through OAuth, as a member with seven steps or as a non-member with six, then runs the
 * same push-token and device-registration hand-off as the other login actions. The memberLogin
 * flag, set by whichever start method ran, decides which step positions publish checks.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class LoginWithOauthAction extends Actions {

    /**
     * Read by publish while the steps run; start and startNonMember each set it before calling
     * execute.
     */
    private boolean memberLogin;

    public LoginWithOauthAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        // Set before execute so publish sees the right mode from the first step onward.
        this.memberLogin = true;
        execute(new String[][]{
                {
                        "getOauthToken",
                        "getOauthValidateMember",
                        "getOauthCDX",
                        "getTrackingID",
                        "getP5DynamicContent",
                        "getDynamicMenuContents",
                        "LogMemberValidation"
                }
        });
    }

    /**
     * Non-member variant: a non-member OAuth token step and an address lookup take the place of
     * the validate-member and CDX steps, leaving six steps.
     */
    public void startNonMember() {
        this.memberLogin = false;
        execute(new String[][]{
                {
                        "getOauthTokenNonMember",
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
            // An existing newGCMToken skips token retrieval and starts registration at once with
            // this action's code.
            if (!Globals.store.getString("newGCMToken", "").equals("")) {
                new RegisterDeviceWithEmpAction(activity, actionCode).start();
            }
            else {
                String token = FirebaseInstanceId.getInstance().getToken();
                // Without a token, the instance ID is deleted on a background thread because the
                // call blocks, and the result goes to the base class with no registration.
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
                // Only reached with an empty newGCMToken, so old_token always takes the new
                // token's value.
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
        // Position 5 in the member list and 4 in the non-member list are both
        // getDynamicMenuContents, just before LogMemberValidation; a missing member number or
        // tracking ID returns 100. Example: member login with TrackingID null and argument 5 gives
        // 100.
        if (argument == 5 && memberLogin) {
            if (ProfileTools.getInstance().getMemberNumber() == null || ProfileTools.getInstance().getMemberNumber().equals("") || Globals.TrackingID == null || Globals.TrackingID.equals("")) {
                return 100;
            }
        }
        else if (argument == 4 && !memberLogin) {
            if (ProfileTools.getInstance().getMemberNumber() == null || ProfileTools.getInstance().getMemberNumber().equals("") || Globals.TrackingID == null || Globals.TrackingID.equals("")) {
                return 100;
            }
        }
        else if (argument == 1 && memberLogin) {
            if (!ProfileTools.getInstance().isValidateMember()) {
                ProfileTools.getInstance().setMemberNumber("");
                return 100;
            }
        }
        return super.publish(argument);
    }
}
