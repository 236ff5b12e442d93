/*
 * Shows a read-only summary of the claim held by the ClaimTools singleton: the claim or reference
 * number, status, claimant, policy or membership number, own vehicle, incident type and location,
 * plus one inflated row per involved party and per witness. onCreate fills every view once from
 * that singleton. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. While it is registered, an incoming update is written back through ClaimTools, and
 * the number, status and label are refreshed only when the update's id matches the claim on
 * screen. The party and witness sections are visible only for one incident type.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InsuranceReviewClaim extends ApplicationNavigationActivity{

	/**
	 * Kept as fields rather than locals so the broadcast receiver can rewrite tvNum and tvStatus
	 * after onCreate has returned.
	 */
	private TextView tvName, tvNum, tvStatus, tvMemberNum, tvMyVehicle, tvIncidentType, tvLocation;
	private ClaimTools instance;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_review_claim);
        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_REVIEW_SUBMITTED_CLAIM).toUpperCase());
		
		// Registration here is paired with unregisterReceiver in onDestroy, so updates reach this
		// screen for as long as the activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ama_insurance_push"));
		
		tvNum = (TextView) findViewById(R.id.textViewClaimNumber);
		tvStatus = (TextView) findViewById(R.id.textViewClaimStatus);
		tvName = (TextView) findViewById(R.id.textViewName);
		tvMemberNum = (TextView) findViewById(R.id.textViewMemberNum);
		tvMyVehicle = (TextView) findViewById(R.id.textViewMyVehicle);
		tvIncidentType = (TextView) findViewById(R.id.textViewIncidentType);
		tvLocation = (TextView) findViewById(R.id.textViewLocation);

		instance = ClaimTools.getInstance();
		// R.id.TextViewName, with a capital T, is the caption above the number and is a different
		// view from R.id.textViewName, which tvName holds.
		TextView textViewName = (TextView) findViewById(R.id.TextViewName); 
		// A claim number of "N/A", in any letter case, switches the caption to the
		// reference-number label and shows the claim id in its place.
		if (instance.getClaimNumber().equalsIgnoreCase("N/A")) {
			textViewName.setText(getString(R.string.TXT_LBL_REFERENCE_NUMBER));
			tvNum.setText(instance.getClaimId());
		} else {
			textViewName.setText(getString(R.string.TXT_LBL_CLAIM_NUMBER));
			tvNum.setText(instance.getClaimNumber());
		}
		tvStatus.setText(instance.getClaimStatus());
		tvName.setText(instance.getFirstName() + " " + instance.getLastName());
		// The policy number wins over the membership number, and the line is blanked when both are
		// empty. For example, policy "" and membership "123" gives the membership label followed
		// by " 123".
		if (!instance.getPolicyNumber().equalsIgnoreCase("")) {
			tvMemberNum.setText(getString(R.string.TXT_LBL_POLICY_NUM)+" "+instance.getPolicyNumber());
		}
		else if (!instance.getMembershipNumber().equalsIgnoreCase("")) {
			tvMemberNum.setText(getString(R.string.TXT_LBL_MEMBERSHIP_NUM)+" "+instance.getMembershipNumber());
		}
		else {
			tvMemberNum.setText("");
		}
		// The year, make and model are joined by spaces and the colour follows a comma, for
		// example "2010 Make Model, Red".
		tvMyVehicle.setText(instance.getVehicleYear()+" "+instance.getVehicleMake()+" "+instance.getVehicleModel()+", "+instance.getVehicleColor());
   		tvIncidentType.setText(instance.getIncidentType());
		tvLocation.setText(instance.getCity()+" - "+instance.getStreetAddress());


		LinearLayout linearLayoutInvolvedParty = (LinearLayout) findViewById(R.id.linearLayoutInvolvedParty);
		// Clears whatever children the container holds, so it contains only the party rows added
		// below.
		linearLayoutInvolvedParty.removeAllViews();
		// Reads the parallel party lists by index, so each list needs at least partyCount entries.
		// Each party yields exactly one row: name and vehicle if either name part is set, the
		// vehicle alone if there is no name but a year, otherwise the information-added label or
		// an empty row.
		for (int i=0; i<instance.partyCount; i++) {
			if (!instance.partyFirstName.get(i).equalsIgnoreCase("") || !instance.partyLastName.get(i).equalsIgnoreCase("")) {
				linearLayoutInvolvedParty.addView(createCustomLayout(i, instance.partyFirstName.get(i)+" "+instance.partyLastName.get(i), instance.partyVehicleYear.get(i)+" "+instance.partyVehicleMake.get(i)+" "+instance.partyVehicleModel.get(i)+" "+instance.partyVehicleColor.get(i), 413));
			}
			else if (instance.partyFirstName.get(i).equalsIgnoreCase("") & instance.partyLastName.get(i).equalsIgnoreCase("") & !instance.partyVehicleYear.get(i).equalsIgnoreCase("")) {
				linearLayoutInvolvedParty.addView(createCustomLayout(i, instance.partyVehicleYear.get(i)+" "+instance.partyVehicleMake.get(i)+" "+instance.partyVehicleModel.get(i)+" "+instance.partyVehicleColor.get(i), "", 413));
			}
			else {
				if (instance.isPartyInfoEntered(i)) {
					linearLayoutInvolvedParty.addView(createCustomLayout(i, getString(R.string.TXT_LBL_PARTY_INFORMATION_ADDED), "", 413));
				}
				else {
					linearLayoutInvolvedParty.addView(createCustomLayout(i, "", "", 413));
				}
			}
		}
		
		LinearLayout linearLayoutWitnessses = (LinearLayout) findViewById(R.id.linearLayoutWitnessses);
		linearLayoutWitnessses.removeAllViews();
		// One row per witness: the joined name, and the contact number as formatted by
		// PhoneNumberUtils.
		for (int i=0; i<instance.witnessCount; i++) {
			linearLayoutWitnessses.addView(createCustomLayout(i, instance.witnessFirstName.get(i)+" "+instance.witnessLastName.get(i), PhoneNumberUtils.formatNumber(instance.witnessContactNum.get(i)), 417));
		}
		
		RelativeLayout relativeLayoutWitnesses = (RelativeLayout) findViewById(R.id.relativeLayoutWitnesses);
		RelativeLayout relativeLayoutInvolvedVehicleParty = (RelativeLayout) findViewById(R.id.relativeLayoutInvolvedParty);
		ImageView imageViewInvolvedParty = (ImageView) findViewById(R.id.dividerInvolvedParty);
		ImageView imageViewWitness = (ImageView) findViewById(R.id.dividerWitness);
		// The stored incident type is compared, ignoring case, with the localized button text, so
		// it must hold that same label for the party and witness sections to appear.
		if (instance.getIncidentType().equalsIgnoreCase(getString(R.string.TXT_BTN_COLLISION_OTHER_VEHICLE))) {
			relativeLayoutInvolvedVehicleParty.setVisibility(View.VISIBLE);
			relativeLayoutWitnesses.setVisibility(View.VISIBLE);
			linearLayoutInvolvedParty.setVisibility(View.VISIBLE);
			linearLayoutWitnessses.setVisibility(View.VISIBLE);
			imageViewInvolvedParty.setVisibility(View.VISIBLE);
			imageViewWitness.setVisibility(View.VISIBLE);
		}
		else {
			relativeLayoutInvolvedVehicleParty.setVisibility(View.GONE);
			relativeLayoutWitnesses.setVisibility(View.GONE);
			linearLayoutInvolvedParty.setVisibility(View.GONE);
			linearLayoutWitnessses.setVisibility(View.GONE);
			imageViewInvolvedParty.setVisibility(View.GONE);
			imageViewWitness.setVisibility(View.GONE);
		}
	}

	// broadcast receiver
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the id, number and status from the extras, then writes them through the
			// ClaimTools instance that getNewInstance returns for that id, whatever claim is on
			// screen.
			String id = intent.getExtras().getString("claimID");
			String number = intent.getExtras().getString("claimNumber");
			String status = intent.getExtras().getString("claimStatus");
			ClaimTools tool = ClaimTools.getNewInstance(id);
			tool.updateClaimInfo(id, number, status);
			TextView textViewName = (TextView) findViewById(R.id.TextViewName);
			// The screen changes only when the broadcast id matches the displayed claim. The
			// caption then switches to the claim-number label because a number has arrived.
			if (ClaimTools.getInstance().getClaimId().equalsIgnoreCase(id)) {
				textViewName.setText(getString(R.string.TXT_LBL_CLAIM_NUMBER));
				tvNum.setText(number);
				tvStatus.setText(status);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate before the activity is torn down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Inflates one table cell, puts the two strings into its first and second text views, trimmed
	 * and in black, and hides its edit button so the row is read-only. A party with no name and no
	 * vehicle passes " " and "" here, and both display as empty after the trim.
	 */
	public LinearLayout createCustomLayout(int tag, String first, String second, int type) {
		// Because the inflate call is given a null parent, the layout parameters declared on the
		// cell's root element are not applied to the returned view.
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.insurance_table_cell, null);
		layout.setFocusable(true); 
		String[] strArray = new String[2];
		strArray[0] = first;
		strArray[1] = second;
		TextView textView;
		textView = (TextView)layout.findViewById(R.id.textViewFirst);
		if(textView != null)
		{
			textView.setText(strArray[0].trim());
			textView.setTextColor(layout.getContext().getResources().getColor(R.color.black));
		}
		
		textView = (TextView)layout.findViewById(R.id.textViewSecond);
		if(textView != null)
		{
			textView.setText(strArray[1].trim());
			textView.setTextColor(layout.getContext().getResources().getColor(R.color.black));
		}
		// Unlike the two text views, the edit button is used without a null check, so the cell
		// layout must contain btnEdit.
		ImageButton button = (ImageButton)layout.findViewById(R.id.btnEdit);
		button.setVisibility(View.GONE);
		
		return layout;
	}
}
