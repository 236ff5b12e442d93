/*
 * Runs the first sign-in choice screen, where the user enters a postal code, accepts the terms and
 * picks either member or non-member. Either button validates the postal code against the agree
 * checkbox, checks the network, stores the code and starts GetAddressByPostalCode. The static
 * isMember flag carries the chosen button from onClick to onHandleEvent, which uses the club's
 * secure_login settings to pick the next screen or offer a non-member sign-in. The language link
 * switches the setting and reloads this screen, and the typed postal code goes along as an intent
 * extra so it is not lost.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.GetAddressByPostalCode;
import a.renvazo.actions.LoginWithNonMemberAction;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

public class MemberDefine extends ApplicationNavigationActivity implements View.OnClickListener {
	private EditText postalCode;
	private CheckBox agree;
	private Button notMember;
	private Button aMember;
	/**
	 * Static, so the choice made in onClick is still set when the asynchronous result arrives in
	 * onHandleEvent; it keeps the last button pressed.
	 */
	public static boolean isMember;

	private TextView language;
	private TextView terms;
	

	public MemberDefine() {
		this.haveMenu = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_new_define);
		notAllowSwipMenu();
		ImageView logoImageView = (ImageView) findViewById(R.id.member_define_logo);
		// The gate value picks the logo; any value other than 1 or 2 leaves the layout's own
		// image.
		if (Globals.ApplicationGate == 1) {
			logoImageView.setImageResource(R.drawable.logo_ama);
		} else if (Globals.ApplicationGate == 2) {
			logoImageView.setImageResource(R.drawable.logo_bcaa);
		}

		this.language = (TextView) findViewById(R.id.login_language);
		if (this.language != null) {
			this.language.getPaint()
					.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.language.setOnClickListener(this);
			this.language.setText(this.language.getText().toString()
					.toUpperCase());
		}
		
		this.postalCode = (EditText) findViewById(R.id.member_define_postal_code);
		// The cursor is placed at the end of the profile's postal code before any intent extra
		// replaces it.
		this.postalCode.setText(ProfileTools.getInstance().getPostalCode());
		this.postalCode.setSelection(this.postalCode.getText().length());

		// A "postalCode" extra comes from the language refresh in onClick and overrides the stored
		// profile value.
		if(getIntent().getStringExtra("postalCode") != null){
			this.postalCode.setText(getIntent().getStringExtra("postalCode"));
		}
		
		this.agree = (CheckBox) findViewById(R.id.member_define_login_agree);
		this.agree.setOnClickListener(this);
		this.agree.setChecked(ProfileTools.getInstance().isAgree());
		
		//add terms and conditions link
		this.terms = (TextView) findViewById(R.id.member_define_terms);
		if (this.terms != null) {
			String html = this.terms.getText().toString();
			SpannableString content = new SpannableString(html);
			// The span runs from index 0 to the full length, so the whole terms text is
			// underlined.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			this.terms.setText(content);
			this.terms.setMovementMethod(LinkMovementMethod.getInstance());
			this.terms.setOnClickListener(this);
		}
		
		this.notMember = (Button) findViewById(R.id.member_define_not_member);
		this.notMember.setText(this.notMember.getText().toString().toUpperCase());
		this.notMember.setOnClickListener(this);

		this.aMember = (Button) findViewById(R.id.member_define_member);
		this.aMember.setText(this.aMember.getText().toString().toUpperCase());
		this.aMember.setOnClickListener(this);
	}

	public void onHandleEvent(String action,
			Hashtable<String, String> args) {
		// Action "100" picks a route from the club's secure_login setting together with isMember.
		if (action.equals("100")) {
			int clubId = ProfileTools.getInstance().getClubID();
			final String authInfo = AppInfoTools.getAppInfoByKey(clubId,
					"secure_login");
			// With OAuth login, both members and non-members go to screen 7, and the "non_member"
			// argument tells them apart.
			if(AppInfoTools.isOauthLogin(authInfo)){
				if(isMember){
					Hashtable<String, String> cArgs = new Hashtable<String, String>();
					cArgs.put("non_member", "false");
					this.setScreen(7, cArgs);
				}else{
					final String authInfoNonMember = AppInfoTools.getAppInfoByKey(clubId,
							"secure_login_non_member");
					// Non-members may use OAuth only when the club also enables
					// secure_login_non_member; otherwise a dialog offers to skip sign-in.
					if(AppInfoTools.isOauthLogin(authInfoNonMember)){
						Hashtable<String, String> cArgs = new Hashtable<String, String>();
						cArgs.put("non_member", "true");
						this.setScreen(7, cArgs);
					}else{
						String[] buttons = {getResources().getString(R.string.MSG_BTN_DISMISS)};
						MessageDialog dialog = new MessageDialog(this,
								"10000",
								MessageDialog.STYLE_HORIZONTAL_1, "", getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), buttons);
						dialog.setOnDialogListener(this);
						dialog.show();
					}
				}
			}else{
				// Without OAuth, members go to screen 5 and non-members get the same skip dialog,
				// whose dismissal starts the non-member login in onDialogClick.
				if(isMember){
					this.setScreen(5);
				}else{
					String[] buttons = {getResources().getString(R.string.MSG_BTN_DISMISS)};
					MessageDialog dialog = new MessageDialog(this,
							"10000",
							MessageDialog.STYLE_HORIZONTAL_1, "", getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), buttons);
					dialog.setOnDialogListener(this);
					dialog.show();
				}
			}
		} else if (action.equals("200")) {
			// Action "200" comes from the non-member login that onDialogClick starts; it turns all
			// popups back on, signs in and clears earlier screens.
			Globals.displayPopUps = true;
			SharedPreferences.Editor editor = Globals.store.edit();
			editor.putBoolean("show_popup_3", true);
			editor.putBoolean("show_popup_1", true);
			editor.putBoolean("show_popup_2", true);
			editor.commit();
			ProfileTools.getInstance().setSignIn();
			cleanAllPrev();
			startScreen(4);
		}
	}

	public void onClick(View v) {
		if (v == this.notMember || v == this.aMember) {
			String postalcode = this.postalCode.getText().toString().trim();
			// The flag is set before validation, so it changes even when the postal code turns out
			// to be invalid.
			if(v == this.aMember){
				isMember = true; 
			}else{
				isMember = false;				
			}
			// The agree checkbox is passed in, so validation also covers whether the terms were
			// accepted.
			if (ValidateTools.validatePostalCode(this, postalcode, this.agree)) {
				
				this.closeKeyPad();
				
					// With no network, a dismiss-only dialog appears and no request is sent.
					if(!GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
						String[] buttons = { getResources()
								.getString(R.string.MSG_BTN_DISMISS) };
						MessageDialog dialog = new MessageDialog(this,
								"noInternet",
								MessageDialog.STYLE_HORIZONTAL_1, getResources()
										.getString(R.string.MSG_TTL_NO_INTERNET),
								getResources().getString(
										R.string.MSG_TXT_NO_INTERNET), buttons);
						dialog.show();
						return;
					}
					
					ProfileTools.getInstance().setPostalCode(postalcode);
					showProcessBar(getString(R.string.TXT_STR_VALIDATING));
					// The access token is cleared before the address lookup, so an earlier
					// session's token is not used on this sign-in.
					ProfileTools.getInstance().setAccessToken("");
					new GetAddressByPostalCode(this).start();
				
			}
		} else if (v == this.agree) {
			ProfileTools.getInstance().setAgree(this.agree.isChecked());
		}else if (v == this.language){
			// The language flips between the values 0 and 1; the postal code is saved to the
			// profile only when switching back to 0.
			if (SettingsTools.getInstance().getLanguage() == 0) {
				SettingsTools.getInstance().setLanguage(1);
				SettingsTools.currentLang = 1;
			} else {
				ProfileTools.getInstance().setPostalCode(postalCode.getText().toString());
				SettingsTools.getInstance().setLanguage(0);
				SettingsTools.currentLang = 0;
			}
			changeLanguage();
			Hashtable<String,String> hm = new Hashtable<String, String>();
			hm.put("postalCode", postalCode.getText().toString());
			// The screen is rebuilt in the new language, and the typed postal code goes along as
			// the "postalCode" extra read in onCreate.
			refreshScreen(2, hm);
		}else {
			ProfileTools.getInstance().setPostalCode(postalCode.getText().toString().trim());
			this.setScreen(3);
		}
	}
	
	@Override
	public void onDialogClick(String tagId, int clickedId, String extra) {
		// Any button on the "10000" skip dialog starts a non-member login, which reports back as
		// action "200".
		if (tagId.equals("10000")) {
			showProcessBar(getString(R.string.TXT_STR_VALIDATING));
			ProfileTools.getInstance().setValidMemberStatus(false);
			new LoginWithNonMemberAction(this, "200").start();
		}else{
			super.onDialogClick(tagId, clickedId, extra);
		}
		
	}
}
