/*
 * Form for adding or editing one witness in the shared ClaimTools claim. onCreate stores the
 * requested claimMode in ClaimTools and keeps the position extra; onResume reads the mode back
 * and, in edit mode with a position, fills the fields from the witness lists at that index. Save
 * trims the fields, adds or modifies the witness with dashes removed from the number, persists
 * through saveClaimDTO and goes back; Cancel goes back without saving.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.ValidateTools;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InsuranceWitness extends ApplicationNavigationActivity {
	private TextView txtLastName, txtFirstName, txtContactNumber;
	private Button btnSave, btnCancel;
	private ClaimTools instance;
	private String mode, position;

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_witness);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_WITNESS).toUpperCase());

		txtLastName = (TextView) findViewById(R.id.txtLastName);
		txtLastName.setTypeface(null, Typeface.NORMAL);

		txtFirstName = (TextView) findViewById(R.id.txtFirstName);
		txtFirstName.setTypeface(null, Typeface.NORMAL);
		txtContactNumber = (TextView) findViewById(R.id.txtContactNumber);
		txtContactNumber.setTypeface(null, Typeface.NORMAL);

		txtContactNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher strips dashes and reformats when the text is not 12 characters and
				// the digits validate; since setText fires the watcher again, a ten-digit result
				// such as 604-555-1234, which is 12 characters, is skipped on the next pass.
				String input = s.toString().trim().replace("-", "");
				if (s.length() != 12) {
					if (ValidateTools.isPhoneNumberValidCheck(input)) {
						String phoneNumber = PhoneNumberUtils.formatNumber(input);
						txtContactNumber.setText(phoneNumber);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		// add/edit mode
		ClaimTools instance = ClaimTools.getInstance();
		String requestedMode = getIntent().getStringExtra("claimMode");
		instance.setMode(requestedMode);

		// to edit
		position = getIntent().getStringExtra("position");

	}

	@Override
	public void onResume() {
		super.onResume();

		instance = ClaimTools.getInstance();
		mode = instance.getMode();

		// to edit
		if ((mode.equalsIgnoreCase("editClaim")) && (position != null)) {
			int pos = Integer.parseInt(position);
			txtLastName.setText(instance.witnessLastName.get(pos));
			txtFirstName.setText(instance.witnessFirstName.get(pos));
			txtContactNumber.setText(instance.witnessContactNum.get(pos));
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			if (check())
				clickBackKey();
		} else if (v == btnCancel)
			clickBackKey();

		else
			super.onClick(v);
	}

	private boolean check() {
		txtLastName.setText(txtLastName.getText().toString().trim());
		txtFirstName.setText(txtFirstName.getText().toString().trim());
		txtContactNumber.setText(txtContactNumber.getText().toString().trim());

		// Any mode other than "addClaim" modifies the witness at position, so edit mode relies on
		// position being present.
		if (mode.equalsIgnoreCase("addClaim"))
			instance.addWitness(txtLastName.getText().toString(), txtFirstName.getText().toString(),
					txtContactNumber.getText().toString().replace("-", ""));
		else
			instance.modifyWitness(Integer.parseInt(position), txtLastName.getText().toString(),
					txtFirstName.getText().toString(), txtContactNumber.getText().toString().replace("-", ""));

		instance.saveClaimDTO();

		// Always returns true, so Save always leaves the screen after storing the witness.
		return true;
	}
}
