/*
 * Runs the sign-in screen where a user enters a membership number and, when that field is visible,
 * a postal code. A tap on the continue button validates the input, stores it as temporary profile
 * values and starts LoginWithCDXAction in the background. The result comes back through
 * onHandleEvent, which signs the user in and replaces the screen stack. Dialog choices are routed
 * by tag in onDialogClick, where they can reveal the postal code field, dial support or fall back
 * to a non-member login.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.LoginWithCDXAction;
import a.renvazo.actions.LoginWithNonMemberAction;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.ValidateTools;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Hashtable;

/**
 * Both buttons share this activity as their click listener, so onClick tells them apart by
 * comparing references.
 */
public class MemberCDX extends ApplicationNavigationActivity implements View.OnClickListener{
	private RelativeLayout banner;
	private ImageButton btnBack;
	private EditText membership;
	private EditText postalCode;
	private Button sbumit;

	public MemberCDX() {
		this.haveMenu = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_new_cdx_login);
		notAllowSwipMenu();
		
		banner = (RelativeLayout) findViewById(R.id.member_cdx_banner);
		changeBannerBackgroundColor(banner);
		this.btnBack = (ImageButton) findViewById(R.id.member_cdx_btnBack);
		this.btnBack.setOnClickListener(this);

		this.membership = (EditText) findViewById(R.id.member_cdx_txtMemberNumber);
		
		this.postalCode = (EditText) findViewById(R.id.member_cdx_postal_code);
		// The field is only prefilled when the profile already holds a postal code, so it is left
		// blank on a first sign-in.
		if(ProfileTools.getInstance().getPostalCode() != null) {
			this.postalCode.setText(ProfileTools.getInstance().getPostalCode());
		}
		
		this.sbumit = (Button) findViewById(R.id.member_cdx_btnContinue);
		this.sbumit.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v == sbumit) {
			String memberNum = this.membership.getText().toString().trim();
			
			// The postal code is read only while its field is on screen, which happens after a
			// validate_membership dialog choice in onDialogClick.
			if(postalCode.isShown()) {
				String postalCodeTxt= this.postalCode.getText().toString().trim();
				// A postal code that fails validation is not stored, and the member number check
				// below still runs.
				if(ValidateTools.validatePostalCode(this, postalCodeTxt, null)){
					ProfileTools.getInstance().setTempPostalCode(postalCodeTxt);
				}
			}
			if (ValidateTools.validateMemberShipNumber(this, memberNum)) {
				closeKeyPad();
				// The number is kept as a temporary value so the background action can read it
				// from the shared profile.
				ProfileTools.getInstance().setMemberTempNumber(memberNum);
				showProcessBar(getString(R.string.TXT_STR_VALIDATING));
				new LoginWithCDXAction(this).start();
			}
			
		} else if (v == btnBack) {
			clickBackKey();

		} 
	}

	public void onHandleEvent(String action,
			Hashtable<String, String> args) {
		closeProcessBar();
		// Action "100" signs in only when checkMemberStatus accepts the result; otherwise the user
		// stays on this screen.
		if (action.equals("100")) {
			if (ProfileTools.getInstance().checkMemberStatus(this)) {

				Globals.displayPopUps = true;
				// Setting all three popup flags to true lets the next screens show their popups
				// again after sign-in.
				SharedPreferences.Editor editor = Globals.store.edit();
				editor.putBoolean("show_popup_3", true);
				editor.putBoolean("show_popup_1", true);
				editor.putBoolean("show_popup_2", true);
				editor.commit();

				ProfileTools.getInstance().setSignIn();
				cleanScreens();
				cleanAllPrev();
				// The back stack is cleared first, so the back key cannot return to this login
				// screen.
				startScreenWithClean(4);
			}
		} else if (action.equals("200")) {
			closeProcessBar();
			Globals.displayPopUps = true;
			SharedPreferences.Editor editor = Globals.store.edit();
			editor.putBoolean("show_popup_3", true);
			editor.putBoolean("show_popup_1", true);
			editor.putBoolean("show_popup_2", true);
			editor.commit();
			

			ProfileTools.getInstance().setSignIn();
			cleanScreens();
			cleanAllPrev();
			startScreenWithClean(4);
		}
	}

	@Override
	public void onDialogClick(String tagId, int clickedId, String extra) {
		if (tagId.equals("validate_membership")) {
			if (clickedId == 1) {
				postalCode.setVisibility(View.VISIBLE);
			} else if (clickedId == 2) {
				PhoneTools
						.dial(this, "1-800-555-0100");
			}
		} else if (tagId.equals("validate_membership_0")) {
			
			if (clickedId == 2) {
				PhoneTools
						.dial(this, "1-800-555-0100");
			}
		} else if (tagId.equals("validate_membership_1")) {
			
			if (clickedId == 1) {
				postalCode.setVisibility(View.VISIBLE);
			} else if (clickedId == 2) {
				showProcessBar(getString(R.string.TXT_STR_VALIDATING));
				ProfileTools.getInstance().setValidMemberStatus(false);
				// The action is given "200" so that its result reaches the "200" branch of
				// onHandleEvent.
				new LoginWithNonMemberAction(this, "200").start();
			}
			else if (clickedId == 3) {
				PhoneTools
						.dial(this, "1-800-555-0100");
			}
		} else {
			// Tags not handled here go to the parent class.
			super.onDialogClick(tagId, clickedId, extra);
		}
	}
}
