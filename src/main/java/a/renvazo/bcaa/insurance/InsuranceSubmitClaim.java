/*
 * Shows a summary of the claim held in the shared ClaimTools instance and lets the user open edit
 * screens or submit the claim. onResume refills every label and rebuilds the party and witness
 * rows each time the screen becomes visible, so edits made on other screens show up on return.
 * Submitting goes through a confirm dialog; onDialogClick then calls submitClaim, resets the
 * upload counters and either starts BackgroundTaskMap or shows a no-network dialog. While the
 * upload runs, mRunnable reposts itself every second to show progress, until onSubmitStateCallBack
 * receives state 0, which stops it and opens screen 418 through startScreenWithClean.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.org.listener.SubmitClaimStateListener;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.UploadFileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class InsuranceSubmitClaim extends ApplicationNavigationActivity implements SubmitClaimStateListener {

	private TextView tvStatus, tvName, tvMemberNum, tvMyVehicle, tvIncidentType, tvLocation;
	private ImageButton btnEditMyInfo, btnEditMyVehicle, btnEditIncidentDetails, btnAddInvolvedParty, btnAddWitness;
	private Button btnSubmitClaim;
	private RelativeLayout rlInvolvedParty, rlWitnesses;
	private LinearLayout llParty, llWitness;
	private ClaimTools instance;

	private ImageView dividerParty, dividerWitness;

	private ClaimTools uploadingInstance;

	/**
	 * Posted to the UI thread by onSubmitStateCallBack; removing mRunnable here is what ends its
	 * one-second repost loop before the screen changes.
	 */
	public Runnable uiPrimaryUpdaterThread = new Runnable() {
		public void run() {
			closeProcessBar();
			mHandler.removeCallbacks(mRunnable);
			startScreenWithClean(418);
		}
	};

	/**
	 * Created during field initialisation with no looper argument, so it binds to the thread
	 * constructing the activity, and mRunnable runs there and may touch views.
	 */
	private Handler mHandler = new Handler();
	// Refreshes the progress bar with the upload percentage every second
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			// The percentage text is shown only while an uploading instance exists and progress is
			// not 100, e.g. progress 42 gives the submitting label followed by " 42%"; otherwise
			// the plain bar is shown.
			if (uploadingInstance != null && uploadingInstance.progress != 100)
				showProcessBar(
						getString(R.string.TXT_STR_RR_SUBMITTING) + " " + uploadingInstance.progress + "%");
			else
				showProcessBar();

			// Reposts unconditionally, so the loop only ends through removeCallbacks in
			// uiPrimaryUpdaterThread or onDestroy.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_submit_claim);

		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_CLAIM_SUMMARY).toUpperCase());

		tvStatus = (TextView) findViewById(R.id.textViewClaimStatus);
		tvName = (TextView) findViewById(R.id.textViewName);
		tvMemberNum = (TextView) findViewById(R.id.textViewMemberNum);
		tvMyVehicle = (TextView) findViewById(R.id.textViewMyVehicle);

		tvIncidentType = (TextView) findViewById(R.id.textViewIncidentType);
		tvLocation = (TextView) findViewById(R.id.textViewLocation);

		btnEditMyInfo = (ImageButton) findViewById(R.id.btnEditMyInfo);
		btnEditMyInfo.setOnClickListener(this);

		btnEditMyVehicle = (ImageButton) findViewById(R.id.btnEditMyVehicle);
		btnEditMyVehicle.setOnClickListener(this);

		btnEditIncidentDetails = (ImageButton) findViewById(R.id.btnEditIncidentDetails);
		btnEditIncidentDetails.setOnClickListener(this);

		btnAddInvolvedParty = (ImageButton) findViewById(R.id.btnAddParty);
		btnAddInvolvedParty.setOnClickListener(this);

		btnAddWitness = (ImageButton) findViewById(R.id.btnAddWitness);
		btnAddWitness.setOnClickListener(this);

		llParty = (LinearLayout) findViewById(R.id.linearLayoutInvolvedParty);
		llWitness = (LinearLayout) findViewById(R.id.linearLayoutWitnessses);

		rlWitnesses = (RelativeLayout) findViewById(R.id.relativeLayoutWitnesses);
		rlInvolvedParty = (RelativeLayout) findViewById(R.id.relativeLayoutInvolvedParty);

		dividerParty = (ImageView) findViewById(R.id.dividerInvolvedParty);
		dividerWitness = (ImageView) findViewById(R.id.dividerWitness);

		btnSubmitClaim = (Button) findViewById(R.id.btnSubmitClaim);
		btnSubmitClaim.setOnClickListener(this);

		// Fetched once; onResume reads the current claim from it each time, so data saved by the
		// edit screens into this shared instance appears here.
		instance = ClaimTools.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();

		tvStatus.setText(instance.getClaimStatus());
		tvName.setText(instance.getFirstName() + " " + instance.getLastName());

		// A policy number takes precedence over a membership number, and the label is cleared when
		// both are empty; the getters must return non-null strings for equalsIgnoreCase to be
		// called.
		if (!instance.getPolicyNumber().equalsIgnoreCase(""))
			tvMemberNum.setText(getString(R.string.TXT_LBL_POLICY_NUM) + " " + instance.getPolicyNumber());
		else if (!instance.getMembershipNumber().equalsIgnoreCase(""))
			tvMemberNum.setText(getString(R.string.TXT_LBL_MEMBERSHIP_NUM) + " " + instance.getMembershipNumber());
		else
			tvMemberNum.setText("");

		tvMyVehicle.setText(instance.getVehicleYear() + " " + instance.getVehicleMake() + " "
				+ instance.getVehicleModel() + ", " + instance.getVehicleColor());
		tvIncidentType.setText(instance.getIncidentType());
		tvLocation.setText(instance.getCity() + " - " + instance.getStreetAddress());

		// The party and witness sections and their dividers appear only when the incident type
		// matches the collision-with-other-vehicle string, ignoring case.
		if (instance.getIncidentType().equalsIgnoreCase(getString(R.string.TXT_BTN_COLLISION_OTHER_VEHICLE))) {
			rlInvolvedParty.setVisibility(View.VISIBLE);
			rlWitnesses.setVisibility(View.VISIBLE);
			llParty.setVisibility(View.VISIBLE);
			llWitness.setVisibility(View.VISIBLE);

			dividerParty.setVisibility(View.VISIBLE);
			dividerWitness.setVisibility(View.VISIBLE);
		} else {
			rlInvolvedParty.setVisibility(View.GONE);
			rlWitnesses.setVisibility(View.GONE);
			llParty.setVisibility(View.GONE);
			llWitness.setVisibility(View.GONE);

			dividerParty.setVisibility(View.GONE);
			dividerWitness.setVisibility(View.GONE);
		}

		LinearLayout linearLayoutInvolvedParty = (LinearLayout) findViewById(R.id.linearLayoutInvolvedParty);

		// for involve party
		linearLayoutInvolvedParty.removeAllViews();
		// Rows are removed first so repeated resumes do not append duplicates; the loop expects
		// partyCount to be no larger than each party list.
		for (int cnt = 0; cnt < instance.partyCount; cnt++) {
			// With both names empty the first line falls back to the vehicle description when a
			// year exists, else to the information-added label when isPartyInfoEntered is true,
			// else to blank; each row's edit button opens screen 413 at its index.
			if (instance.partyFirstName.get(cnt).equalsIgnoreCase("")
					&& instance.partyLastName.get(cnt).equalsIgnoreCase("")) {
				if (instance.partyFirstName.get(cnt).equalsIgnoreCase("")
						& instance.partyLastName.get(cnt).equalsIgnoreCase("")
						& !instance.partyVehicleYear.get(cnt).equalsIgnoreCase("")) {
					linearLayoutInvolvedParty.addView(createCustomLayout(cnt,
							instance.partyVehicleYear.get(cnt) + " " + instance.partyVehicleMake.get(cnt) + " "
									+ instance.partyVehicleModel.get(cnt) + " " + instance.partyVehicleColor.get(cnt),
							"", 413));

				} else if (instance.isPartyInfoEntered(cnt))
					linearLayoutInvolvedParty.addView(createCustomLayout(cnt,
							getString(R.string.TXT_LBL_PARTY_INFORMATION_ADDED), "",
							413));
				else
					linearLayoutInvolvedParty.addView(createCustomLayout(cnt, "", "",
							413));
			} else {

				// A named party shows the name on the first line and the vehicle description on
				// the second.
				linearLayoutInvolvedParty.addView(createCustomLayout(cnt,
						instance.partyFirstName.get(cnt) + " " + instance.partyLastName.get(cnt),
						instance.partyVehicleYear.get(cnt) + " " + instance.partyVehicleMake.get(cnt) + " "
								+ instance.partyVehicleModel.get(cnt) + " " + instance.partyVehicleColor.get(cnt),
						413));

			}
		}

		// for witness
		LinearLayout linearLayoutWitness = (LinearLayout) findViewById(R.id.linearLayoutWitnessses);

		linearLayoutWitness.removeAllViews();
		// Each witness row shows the name and the number formatted by PhoneNumberUtils;
		// InsuranceWitness stores the number with dashes removed, and the row's edit button opens
		// screen 417.
		for (int cnt = 0; cnt < instance.witnessCount; cnt++) {

			linearLayoutWitness.addView(createCustomLayout(
					cnt, instance.witnessFirstName.get(cnt) + " " + instance.witnessLastName.get(cnt),
					PhoneNumberUtils.formatNumber(instance.witnessContactNum.get(cnt)),
					417));
		}
	}

	@Override
	public void onClick(View v) {
		// Edit buttons pass claimMode "editClaim" and add buttons pass "addClaim"; adding a party
		// also passes position "new", while adding a witness passes no position, which
		// InsuranceWitness reads as null.
		if (v == btnEditMyInfo) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("claimMode", "editClaim");
			setScreen(403, params);
		} else if (v == btnEditMyVehicle) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("claimMode", "editClaim");
			setScreen(404, params);
		} else if (v == btnEditIncidentDetails) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("claimMode", "editClaim");
			params.put("editClaim", "true");
			setScreen(408, params);
		} else if (v == btnAddInvolvedParty) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("claimMode", "addClaim");
			params.put("position", "new");
			setScreen(413, params);
		} else if (v == btnAddWitness) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("claimMode", "addClaim");
			setScreen(417, params);
		} else if (v == btnSubmitClaim) {
			// Only opens the confirm dialog named "submitClaim"; the actual submission happens in
			// onDialogClick.
			String[] buttons = { "Submit", "Review" };
			MessageDialog dialog = new MessageDialog(InsuranceSubmitClaim.this, "submitClaim",
					MessageDialog.STYLE_HORIZONTAL_2, "Alert",
					"You are about to submit your claim.\nPlease ensure your data is correct before submitting.",
					buttons);
			dialog.setOnDialogListener(this);
			dialog.show();
		} else
			super.onClick(v);
	}

	@Override
	public void onDialogClick(String dialogName, int dialogStyle, String response) {
		if (dialogName.equals("submitClaim")) {
			// Only a dialogStyle of 1 proceeds; any other value leaves the screen as it is.
			if (dialogStyle == 1) {
				// submitClaim runs before the network check, so it is called offline too, and the
				// offline dialog then reports the submission as requested.
				instance.submitClaim();
				uploadingInstance = ClaimTools.getUploadingInstance();
				// Counters are zeroed so the progress text starts at 0% instead of showing values
				// from an earlier upload.
				uploadingInstance.progress = 0;
				uploadingInstance.totalBytes = 0;
				uploadingInstance.currentFileBytes = 0;
				if (GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
					new BackgroundTaskMap().execute();
				} else {
					String[] buttons = { getString(R.string.MSG_BTN_DISMISS) };
					MessageDialog dialog = new MessageDialog(InsuranceSubmitClaim.this, "noInternet",
							MessageDialog.STYLE_HORIZONTAL_1,
							getString(R.string.TXT_TITLE_CLAIM_SUBMISSION_REQUESTED),
							getString(R.string.TXT_LBL_CLAIM_SUBMISSION_REQUESTED), buttons);
					dialog.setOnDialogListener(this);
					dialog.show();
				}
			}
		} else if (dialogName.equals("noInternet")) {
			// Dismissing the offline dialog returns to screen 4 through startScreenWithClean.
			startScreenWithClean(4);
		} else {
			super.onDialogClick(dialogName, dialogStyle, response);
		}
	}

	/**
	 * Builds one row with trimmed black text; its edit button opens the given screen with the row
	 * index as a string, e.g. witness row 2 calls setScreen(417, {claimMode=editClaim,
	 * position="2"}).
	 */
	public LinearLayout createCustomLayout(final int position, String firstLine, String secondLine, final int screen) {

		LinearLayout cell = (LinearLayout) getLayoutInflater().inflate(R.layout.insurance_table_cell, null);

		cell.setFocusable(true);

		TextView textView = (TextView) cell.findViewById(R.id.textViewFirst);
		// Each text view is checked for null, but btnEdit below is not, so the cell layout must
		// contain btnEdit.
		if (textView != null) {
			textView.setText(firstLine.trim());
			textView.setTextColor(cell.getContext().getResources().getColor(R.color.black));
		}
		textView = (TextView) cell.findViewById(R.id.textViewSecond);
		if (textView != null) {
			textView.setText(secondLine.trim());
			textView.setTextColor(cell.getContext().getResources().getColor(R.color.black));
		}

		ImageButton btnEdit = (ImageButton) cell.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("claimMode", "editClaim");
				params.put("position", "" + position);
				setScreen(screen, params);
			}
		});

		return cell;
	}

	@Override
	public boolean onSubmitStateCallBack(int StateId, int extra) {
		// Only state 0 acts and every call returns true; runOnUiThread runs the updater at once on
		// the UI thread, or posts it there from any other thread.
		if (StateId == 0) {
			runOnUiThread(uiPrimaryUpdaterThread);
		}
		return true;
	}

	public class BackgroundTaskMap extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessBar();
			// Calling run directly shows the first progress text at once and starts the one-second
			// repost chain on mHandler.
			mRunnable.run();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The inner thread gets its own looper through Looper.prepare before startTools,
				// and join keeps the AsyncTask worker busy until startTools returns.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						uploadingInstance.isNewUpload = true;
						UploadFileTools.getInstance(InsuranceSubmitClaim.this).startTools();
					}
				});
				thread.start();
				thread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "DONE!";
		}

		@Override
		protected void onPostExecute(final String result) {
		}
	}

	@Override
	public void onDestroy() {
		// Stops the repeating progress update so it no longer posts to this activity after it is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public void finish() {
		UploadFileTools.getInstance(null);
		super.finish();
	}

}
