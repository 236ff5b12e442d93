/*
 * Edits the other party's last name, first name, licence and address, stored in temp fields of the
 * shared ClaimTools. onResume fills the form from those values. Save trims each field and writes
 * it back before going back, and Cancel goes back without writing.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InsurancePartyProfile extends ApplicationNavigationActivity
{
	private TextView txtLastName, txtFirstName, txtLicense, txtAddress;
	private Button btnSave, btnCancel;

	@SuppressLint("DefaultLocale") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_party_profile);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_INVOLVED_PARTY).toUpperCase());

		txtLastName = (TextView) findViewById(R.id.txtLastName);
		txtLastName.setTypeface(null, Typeface.NORMAL);
		txtFirstName = (TextView) findViewById(R.id.txtFirstName);
		txtFirstName.setTypeface(null, Typeface.NORMAL);
		txtLicense = (TextView) findViewById(R.id.txtLicense);
		txtLicense.setTypeface(null, Typeface.NORMAL);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtLicense.setTypeface(null, Typeface.NORMAL);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtLicense.setTypeface(null, Typeface.NORMAL);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Read fresh on every resume, so values changed elsewhere in ClaimTools show up on return.
		ClaimTools instance = ClaimTools.getInstance();
		txtLastName.setText(instance.tempLastName);
		txtFirstName.setText(instance.tempFirstName);
		txtLicense.setText(instance.tempLicense);
		txtAddress.setText(instance.tempAddress);

	}

	@Override
	public void onClick(View v)
	{
		if (v == btnSave)
		{
			// check always returns true, so Save always stores the values and goes back.
			if (check())
			{
				clickBackKey();
			}
		}
		else if (v == btnCancel)
		{
			clickBackKey();
		}
		else
			super.onClick(v);
	}

	public boolean check()
	{
		// The trimmed text is written back into each field first, so both the screen and the
		// stored value lose surrounding spaces. For example, " Smith " becomes "Smith".
		txtLastName.setText(txtLastName.getText().toString().trim());
		txtFirstName.setText(txtFirstName.getText().toString().trim());
		txtLicense.setText(txtLicense.getText().toString().trim());
		txtAddress.setText(txtAddress.getText().toString().trim());

		ClaimTools instance = ClaimTools.getInstance();
		// No field is required, so an empty field is stored as an empty string.
		instance.tempLastName = txtLastName.getText().toString();
		instance.tempFirstName = txtFirstName.getText().toString();
		instance.tempLicense = txtLicense.getText().toString();
		instance.tempAddress = txtAddress.getText().toString();
		return true;
	}

}
