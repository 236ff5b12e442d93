/*
 * Runs an account screen with name, email and password fields, a non-member option and a language
 * switch. The non-member button opens a "10000" dialog, and dismissing it starts
 * LoginWithNonMemberAction with the code "200". That code comes back through onHandleEvent, which
 * signs in and clears the earlier screens. A language change reloads screen 6 and passes the three
 * typed values along as intent extras, which onCreate puts back into the fields.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.LoginWithNonMemberAction;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.ui.MessageDialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Hashtable;

public class MemberLoginInfo extends ApplicationNavigationActivity{
	private ImageButton btnBack;
	private TextView language;
	private EditText name;
	private EditText email;
	private EditText password;
	private Button btnNomemberInfo;
	private Button btnCreateAccount;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.member_login_info_new);
		notAllowSwipMenu();
		this.language = (TextView) findViewById(R.id.login_language);
		if (this.language != null) {
			this.language.getPaint()
					.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.language.setOnClickListener(this);
		}
		
		this.name = (EditText) findViewById(R.id.member_define_info_name);
		this.email = (EditText) findViewById(R.id.member_define_info_email);
		this.password = (EditText) findViewById(R.id.member_define_info_password);
		
		// Each extra is applied only when present, so a first launch with no extras leaves the
		// fields as the layout defines them.
		if(getIntent().getStringExtra("name") != null){
			this.name.setText(getIntent().getStringExtra("name"));
		}
		if(getIntent().getStringExtra("email") != null){
			this.email.setText(getIntent().getStringExtra("email"));
		}
		if(getIntent().getStringExtra("password") != null){
			this.password.setText(getIntent().getStringExtra("password"));
		}

		this.btnNomemberInfo = (Button) findViewById(R.id.member_define_info_nomemer_login_btn);
		this.btnNomemberInfo.setOnClickListener(this);

		this.btnCreateAccount = (Button) findViewById(R.id.member_define_info_create_accout_btn);
		this.btnCreateAccount.setOnClickListener(this);

		this.btnBack = (ImageButton) findViewById(R.id.member_btnBack);
		this.btnBack.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		if (v == this.btnNomemberInfo) {
			String[] buttons = {getResources().getString(R.string.MSG_BTN_DISMISS)};
			MessageDialog dialog = new MessageDialog(this,
					"10000",
					MessageDialog.STYLE_HORIZONTAL_1, "", getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), buttons);
			dialog.setOnDialogListener(this);
			dialog.show();
		}else if (v == this.btnCreateAccount) {
			
		}else if (v == this.language){
			// The language flips between the values 0 and 1, and changeLanguage applies the new
			// value.
			if (SettingsTools.getInstance().getLanguage() == 0) {
				SettingsTools.getInstance().setLanguage(1);
				SettingsTools.currentLang = 1;
			} else {
				SettingsTools.getInstance().setLanguage(0);
				SettingsTools.currentLang = 0;
			}
			changeLanguage();
			Hashtable<String,String> hm = new Hashtable<String, String>();
			hm.put("name", name.getText().toString());
			hm.put("email", email.getText().toString());
			hm.put("password", password.getText().toString());
			// The typed name, email and password go along as extras, so the refreshed screen
			// starts with the same values.
			refreshScreen(6, hm);
		}else if (v == this.btnBack) {
			clickBackKey();
		}
		// This is reached after every branch, so the parent class also gets each click, including
		// the ones handled above.
		super.onClick(v);
	}

	@Override
	public void onDialogClick(String tagId, int clickedId, String extra) {
		// Any button on the "10000" dialog starts a non-member login with validity set to false,
		// and the login reports back as "200".
		if (tagId.equals("10000")) {
			showProcessBar(getString(R.string.TXT_STR_LAUNCH_LOADING));
			ProfileTools.getInstance().setValidMemberStatus(false);
			new LoginWithNonMemberAction(this, "200").start();
		}else{
			super.onDialogClick(tagId, clickedId, extra);
		}
	}

	@Override
	public void onHandleEvent(String screen, Hashtable<String, String> args) {
		// Only "200" is handled; sign-in comes before cleanAllPrev so the new screen starts signed
		// in with no earlier screens behind it.
		if (screen.equals("200")) {
			ProfileTools.getInstance().setSignIn();
			cleanAllPrev();
			startScreen(4);
		}
	}
	

}
