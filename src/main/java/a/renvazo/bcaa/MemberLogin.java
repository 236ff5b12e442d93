/*
 * Runs a validation screen that links a membership number to the current profile, possibly under a
 * different club. Submit validates the number and asks for confirmation in a "1000" dialog.
 * Confirming takes the club ID from the number, remembers the previous club in oldclub, and then
 * either opens the OAuth screen or runs LoginWithCDXAction. A failed or abandoned validation puts
 * oldclub back, through the dialog handlers or onResume, so the profile is not left on the wrong
 * club.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.LoginWithCDXAction;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class MemberLogin extends ApplicationNavigationActivity implements
		TextWatcher {
	private EditText membership;
	private LinearLayout postalcodeLayout;
	private EditText postalcode;
	private boolean useNormal;
	private Button submit;
	private boolean postalCodeCheck;
	/**
	 * Holds -1 until a confirmation has switched clubs; after that it keeps the club to restore if
	 * sign-in does not finish.
	 */
	private int oldclub = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client state is set before the layout is loaded.
		ClientState = 6;
		setContentView(R.layout.member_login);
		this.createCustomNavigationBar(
				4,
				getString(R.string.TXT_TITLE_MORE_VALIDATION));
		notAllowSwipMenu();
		
		this.membership = (EditText) findViewById(R.id.member_login_member_number);
		// This activity is its own TextWatcher, but the three watcher callbacks below do nothing.
		this.membership.addTextChangedListener(this);
		this.submit = (Button) findViewById(R.id.member_login_submit);
		this.submit.setOnClickListener(this);
		this.postalcodeLayout = (LinearLayout) findViewById(R.id.member_login_postal);
		this.postalcode = (EditText) findViewById(R.id.member_login_postal_edittext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On returning here with oldclub set and no first name in the profile, sign-in did not
		// finish, so the previous club is restored and the member number is cleared.
		if (oldclub != -1
				&& ProfileTools.getInstance().getFirstName().equals("")) {
			Log.d("RESET", "resetting club to: " + oldclub);
			ProfileTools.getInstance().setClubID(oldclub);
			ProfileTools.getInstance().setMemberNumber("");
		}
	}

	private void startCDX() {
		String[] buttons = { getString(R.string.MSG_BTN_CONTINUE),
				getString(R.string.MSG_BTN_CANCEL) };

		MessageDialog dialog = new MessageDialog(this, "1000",
				MessageDialog.STYLE_HORIZONTAL_2, "",
				getString(R.string.MSG_TTL_INFO_REPLACED), buttons);
		dialog.setOnDialogListener(this);
		dialog.show();
	}

	/**
	 * Action "100" confirms membership when checkMemberStatus accepts it, then shows a "2000"
	 * dialog that moves on to screen 504.
	 */
	public void onHandleEvent(String screen, Hashtable<String, String> args) {
		closeProcessBar();
		if (screen.equals("100")) {
			if (ProfileTools.getInstance().checkMemberStatus(this)) {
				ProfileTools.getInstance().setSignIn();

				String[] buttons = { getString(R.string.MSG_BTN_DISMISS) };
				MessageDialog dialog = new MessageDialog(this,
						"2000",
						MessageDialog.STYLE_HORIZONTAL_1, "",
						getString(R.string.MSG_TXT_MEMBER_CONFIRMED), buttons);
				dialog.setOnDialogListener(this);
				dialog.show();
				// The access token is cleared after sign-in and after the confirmation dialog is
				// shown.
				ProfileTools.getInstance().setAccessToken("");
			}
		}
	}

	// Message Dialog Listener
	public void onDialogClick(String tagId, int clickedId, String extra) {
		if (tagId.equals("1000")) {
			if (clickedId == 1) {
				// The club ID comes from characters 3 to 5 of the untrimmed number; for example,
				// "1234567890" gives "456" and so club 456.
				int club = 0;
				String clubstring = membership.getText().toString().substring(3,
						6);
				if (ValidateTools.validateMemberShipNumber(this,
						membership.getText().toString()) == false)
					return;
				// If parsing fails, the trace is printed, club stays 0 and oldclub keeps its
				// earlier value.
				try {
					club = Integer.parseInt(clubstring);
					oldclub = ProfileTools.getInstance().getClubID();
					ProfileTools.getInstance().setClubID(club);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The postal code is checked only once its layout has been shown by a
				// validate_membership dialog choice.
				if (postalcodeLayout.getVisibility() == LinearLayout.VISIBLE) {
					String postalcodeText = this.postalcode.getText()
							.toString();
					if (ValidateTools.isPostalCodeValidCheck(postalcodeText) == false) {
						String[] buttons = { getString(R.string.MSG_BTN_DISMISS) };
						MessageDialog dialog = new MessageDialog(
								this,
								"postal_code",
								MessageDialog.STYLE_HORIZONTAL_1,
								getString(R.string.MSG_TTL_INVALID_POSTALCODE),
								getString(R.string.MSG_TXT_INVALID_POSTALCODE),
								buttons);
						dialog.setOnDialogListener(this);
						dialog.show();
						// Returning here leaves the new club set; it is put back when the
						// "postal_code" dialog reports its click.
						return;
					} else {
						ProfileTools.getInstance().setTempPostalCode(
								postalcodeText);
					}
				}
				final String authInfo = AppInfoTools.getAppInfoByKey(club,
						"secure_login");
				if (AppInfoTools.isOauthLogin(authInfo)) {
					// From API level 21 the asynchronous removeAllCookies is used, and older
					// devices use removeAllCookie, so the OAuth screen does not start with an old
					// web session.
					if (Integer.valueOf(Build.VERSION.SDK_INT) >= 21) {
						CookieManager.getInstance().removeAllCookies(null);
					} else {
						CookieManager.getInstance().removeAllCookie();
					}
					
					Globals.resetTips();
					Globals.displayPopUps = true;
					this.setScreen(7);
				}else{
				
					showProcessBar(getString(R.string.TXT_STR_LAUNCH_LOADING));
					new LoginWithCDXAction(this).start();
				}
			}
		} else if (tagId.equals("validate_membership")) {
			// A validate_membership dialog means the number was rejected, so the previous club is
			// restored before the user picks an option.
			Log.d("RESET", "resetting club to: " + oldclub);
			ProfileTools.getInstance().setClubID(oldclub);
			ProfileTools.getInstance().setMemberNumber("");

			if (clickedId == 1)
				postalcodeLayout.setVisibility(LinearLayout.VISIBLE);
			else if (clickedId == 2) {
				PhoneTools
						.dial(this, "1-800-555-0100");
			}
		} else if (tagId.equals("postal_code")) {
			Log.d("RESET", "resetting club to: " + oldclub);
			ProfileTools.getInstance().setClubID(oldclub);
			ProfileTools.getInstance().setMemberNumber("");			
		} else if (tagId.equals("2000")) {
			// The "2000" tag is the confirmation shown after a successful sign-in in
			// onHandleEvent.
			this.setScreen(504);
		} else {
			super.onDialogClick(tagId, clickedId, extra);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.submit) {
			this.closeKeyPad();
			String memberNum = this.membership.getText().toString().trim();
			if (ValidateTools.validateMemberShipNumber(this, memberNum)) {
				ProfileTools.getInstance().setMemberTempNumber(memberNum);
				startCDX();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void showErrorDialog(String title, String detail, String errorMsg) {
		String[] buttons = { getString(R.string.MSG_BTN_DISMISS) };
		// The dialog is given an empty tag and only errorMsg is shown, so its click goes to the
		// parent's onDialogClick.
		MessageDialog dialog = new MessageDialog(this, "",
				MessageDialog.STYLE_HORIZONTAL_1, "", errorMsg, buttons);
		dialog.setOnDialogListener(this);
		dialog.show();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
}
