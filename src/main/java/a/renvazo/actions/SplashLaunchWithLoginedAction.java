/*
 * Runs five remote methods as one batch and, like SplashLaunchAction, registers the device for
 * push after a "0" result, using or fetching the token in Globals.store. start(int) passes its
 * index as a second inner array and remembers it, so onPostExecute skips registration for nonzero
 * runs. publish compares the current dynamic content and menu times from DynamicButtonTools with
 * the last seen ones to choose an action code and a return value.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.tools.Globals;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class SplashLaunchWithLoginedAction
        extends Actions {

    /**
     * Defaults to 0, so a plain start() run registers on success unless index was set beforehand.
     */
    public int index = 0;

    /**
     * Values publish assigns to actionCode when the dynamic content changed, only the menu
     * changed, or both changed.
     */
    public final static String ACTION_CODE_PARSE_DYNAMIC_CONTENT = "100001";
    public final static String ACTION_CODE_PARSE_DYNAMIC_MENU_CONTENT = "100002";
    public final static String ACTION_CODE_PARSE_BOTH_DYNAMIC_CONTENT = "100003";

    public SplashLaunchWithLoginedAction(ApplicationNavigationActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        String[][] methodNames = new String[][] { new String[] { "getTrackingID", "getAppInfo", "verifyAppID", "getP5DynamicContent", "getDynamicMenuContents" } };
        execute(methodNames);
    }

    @Override
    public void start(int index) {
        String[] methodNames =new String[]{ "getTrackingID", "getAppInfo", "verifyAppID", "getP5DynamicContent", "getDynamicMenuContents" };
        // The index is passed to the base class as a string in a second inner array; index 3
        // becomes {"3"}.
        String[] errArrs = new String[]{ String.valueOf(index) };
        // only a run with index 0 registers the device afterwards
        this.index = index;
        execute(new String[][]{ methodNames, errArrs });
    }

    @Override
    protected void onPostExecute(String[] errorCode) {
        // A nonzero index skips registration even on "0" and goes to the inherited handler
        // instead, and that happens only when activity is non-null.
        if (errorCode[0].equals("0") && index == 0) {
            final SharedPreferences store = Globals.store;
            String token = store.getString("newGCMToken", "");

            if (!token.equals("")) {
                RegisterDeviceWithEmpAction action = new RegisterDeviceWithEmpAction(activity, actionCode);
                action.start();
            } else {
                token = FirebaseInstanceId.getInstance().getToken();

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

    @Override
    public int publish(int progress) {
        switch (progress) {
            case 2:
                // Progress 2 trace: content and menu times both unchanged returns 2 and leaves
                // actionCode alone; content same but menu changed sets 100002 and returns 1;
                // content changed sets 100001 and returns 0 without checking the menu yet.
                if (DynamicButtonTools.getDynamicTime().equals(DynamicButtonTools.lastDynamicTime)) {
                    if (DynamicButtonTools.getDynamicMenuTime().equals(DynamicButtonTools.lastDynamicMenuTime)) {
                        return 2;
                    } else {
                        actionCode = ACTION_CODE_PARSE_DYNAMIC_MENU_CONTENT;
                        return 1;
                    }
                } else {
                    actionCode = ACTION_CODE_PARSE_DYNAMIC_CONTENT;
                    return 0;
                }
            case 3:
                // Progress 3: an unchanged menu time returns 1 and keeps the code set earlier; a
                // changed one sets 100003, so when both times changed the code goes 100001 then
                // 100003.
                if (DynamicButtonTools.getDynamicMenuTime().equals(DynamicButtonTools.lastDynamicMenuTime)) {
                    return 1;
                } else {
                    actionCode = ACTION_CODE_PARSE_BOTH_DYNAMIC_CONTENT;
                    return 0;
                }
            // Progress 4 returns 0 without touching actionCode; any other progress value goes to
            // the base class.
            case 4:
                return 0;
        }
        return super.publish(progress);
    }
}
