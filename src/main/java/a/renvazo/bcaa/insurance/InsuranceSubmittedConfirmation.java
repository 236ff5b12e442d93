/*
 * Confirms a submitted claim by showing the reference number stored in Globals.store under
 * "UploadedClaimID" and a sentence ending in a clickable link that opens screen 517 with a url and
 * a title. The back button returns to screen 4 through startScreenWithClean.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.Globals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Hashtable;

public class InsuranceSubmittedConfirmation extends ApplicationNavigationActivity {
	private Button btnBackToHome;

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_submitted_confirmation);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_CLAIM_SUBMISSION).toUpperCase());
		btnBackToHome = (Button) findViewById(R.id.btnBackToHome);
		btnBackToHome.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView referenceNum = (TextView) findViewById(R.id.textViewReferenceNum);
		// Read on every resume; when no id is stored, the default empty string leaves just the
		// label.
		referenceNum.setText(getString(R.string.TXT_LBL_REFERENCE_NUM) + Globals.store.getString("UploadedClaimID", ""));

		SpannableString visitHere = new SpannableString(getString(R.string.TXT_LBL_CLAIM_SUBMITTED_3));
		SpannableString text = new SpannableString(getString(R.string.TXT_LBL_HERE));
		// The span covers the whole link text, and any exception during navigation is swallowed so
		// the screen stays as it is.
		text.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				try {
					Hashtable<String, String> param = new Hashtable<String, String>();
					param.put("url", getString(R.string.TXT_LBL_CLAIM_AMA_WEBSITE));
					param.put("title", getString(R.string.TXT_TITLE_HOW_DO_I_FILE_AN_AUTO_INSURANCE_CLAIM));
					setScreen(517, param);
				} catch (Exception e) {
				}
			}
		}, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView termaLabel = (TextView) findViewById(R.id.TextViewLink);
		// Adding " " turns visitHere into a plain String, while concat keeps the ClickableSpan on
		// text; LinkMovementMethod is what makes the span receive clicks.
		termaLabel.setText(TextUtils.concat(visitHere + " ", text, "."));
		termaLabel.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		if (v == btnBackToHome)
			startScreenWithClean(4);
		else
			super.onClick(v);
	}
}
