package a.renvazo.bcaa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers the maps SDK's sign-in request (android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT): it opens the
 * club's OAuth sign-in for a member and hands the sign-in's result (RESULT_OK once signed in) to the SDK.
 * OauthLogin reads isAAALogin to return instead of going Home, and sets isOAuthSkip when the user skips.
 */
public class AAAMapLogin extends Activity {

	public static boolean isAAALogin;
	public static boolean isOAuthSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags are static and outlive this screen; the skip flag is cleared on every start
		// so an earlier skip doesn't carry over.
		isAAALogin = true;
		isOAuthSkip = false;
		Intent login = new Intent(this, OauthLogin.class);
		login.putExtra("non_member", "false");
		// The forwarded result goes from OauthLogin straight to whoever started this screen, so
		// this screen can finish at once.
		login.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(login);
		finish();
	}
}
