/*
 * Shows the claim entry screen: a draft claim row, an uploading claim section, the saved claim
 * list and buttons to start a claim or call 911. State comes from static ClaimTools checks and a
 * ClaimDTO store. updateItems redraws the sections on each resume and whenever a local
 * "ama_insurance_push" broadcast updates a claim's number and status. hideItems then limits the
 * screen by membership, and each button sets up the matching ClaimTools instance before switching
 * screen.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationCAA;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.ClaimDTO;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class InsuranceClaim extends ApplicationNavigationActivity
{
	private TextView tvNotAMAMember, btnEnterNewClaim, btnDraftClaim, btnUploadingClaim;
	private Button btnCall911;
	private RelativeLayout rlDraftClaim;
	private ImageView ivDivider;
	private LinearLayout listSavedClaims, llUploadingClaim;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It reads the claimID, claimNumber and
	 * claimStatus extras, stores them through the ClaimTools instance for that id, then redraws.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle extras = intent.getExtras();
			String claimId = extras.getString("claimID");
			String claimNumber = extras.getString("claimNumber");
			String claimStatus = extras.getString("claimStatus");
			ClaimTools instance = ClaimTools.getNewInstance(claimId);
			instance.updateClaimInfo(claimId, claimNumber, claimStatus);
			updateItems();
		}
	};
	
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_claim);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_REPORT_A_CLAIM).toUpperCase());
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ama_insurance_push"));
		
		tvNotAMAMember = (TextView) findViewById(R.id.txtNotAMAMember);
		btnEnterNewClaim = (TextView) findViewById(R.id.btnEnterNewClaim);
		btnEnterNewClaim.setOnClickListener(this);
		rlDraftClaim = (RelativeLayout) findViewById(R.id.relativeLayoutDraftClaim);
		btnDraftClaim = (TextView) findViewById(R.id.btnDraftClaim);
		btnDraftClaim.setOnClickListener(this);
		llUploadingClaim = (LinearLayout) findViewById(R.id.linearLayoutUploadingClaim);
		ivDivider = (ImageView) findViewById(R.id.dividerUploadingClaim);
		btnUploadingClaim = (TextView) findViewById(R.id.btnUploadingClaim);
		btnUploadingClaim.setOnClickListener(this);
		btnCall911 = (Button) findViewById(R.id.btnCall911);
		btnCall911.setOnClickListener(this);
    }
	
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	public void onResume()
	{
		super.onResume();
		updateItems();
		// Runs after updateItems, which never touches the new-claim entry or the claim history
		// container, so the GONE settings made here stand.
		hideItems();
	}
	
	public void updateItems()
	{
		if(ClaimTools.hasDraftClaim())
			rlDraftClaim.setVisibility(View.VISIBLE);
		else
			rlDraftClaim.setVisibility(View.GONE);
		
		if(ClaimTools.hasUploadingClaim())
		{
			llUploadingClaim.setVisibility(View.VISIBLE);
			
			// The divider is shown only when something else is listed beside the uploading
			// section: a draft claim or at least one uploaded claim.
			if(ClaimTools.hasDraftClaim() || (new ClaimDTO(InsuranceClaim.this).getUploadedSize() > 0))
				ivDivider.setVisibility(View.VISIBLE);
			else
				ivDivider.setVisibility(View.GONE);
		}
		else
			llUploadingClaim.setVisibility(View.GONE);
		
		createClaimList();
	}
	
	public void hideItems()
	{
		// The notice is hidden only for a non-empty member number whose characters 3 to 5 read
		// "272" and whose status check passes; substring(3, 6) needs at least six characters. Any
		// other profile keeps the notice and loses the new-claim entry and the claim history.
		if(!ProfileTools.getInstance().getMemberNumber().equalsIgnoreCase("") && ProfileTools.getInstance().getMemberNumber().substring(3, 6).equalsIgnoreCase("272") && ProfileTools.getInstance().checkMemberStatus(InsuranceClaim.this))
			tvNotAMAMember.setVisibility(View.GONE);
		else
		{
			RelativeLayout rlEnterNewClaim = (RelativeLayout) findViewById(R.id.relativeLayoutEnterNewClaim);
			rlEnterNewClaim.setVisibility(View.GONE);
			LinearLayout llClaimHistory = (LinearLayout) findViewById(R.id.linearLayoutClaimHistory);
			llClaimHistory.setVisibility(View.GONE);
		}
	}
	
	public void onClick(View v)
	{
		if (v == btnEnterNewClaim)
		{
			// Starting over a draft needs confirmation, since onDialogClick deletes the draft
			// before opening the new claim.
			if(ClaimTools.hasDraftClaim())
			{
				String[] buttons = { getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO) };
				MessageDialog aboutUs = new MessageDialog(InsuranceClaim.this, "enterNewClaim", MessageDialog.STYLE_HORIZONTAL_2, "New Claim", "If you open a new claim, the draft claim will be cleared.", buttons);
				aboutUs.setOnDialogListener(InsuranceClaim.this);
				aboutUs.show();
			}
			else
			{
				// A fresh ClaimTools instance is set up before screen 403 opens in addClaim mode.
				ClaimTools.getNewInstance();
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put("claimMode", "addClaim");
				setScreen(403, ht);
			}
		}
		else if(v == btnDraftClaim)
		{
			// The stored draft is loaded into a new instance before its screen opens.
			ClaimTools.getNewInstance().loadDraftClaim();
			setScreen(412);
		}
		else if(v == btnUploadingClaim)
		{
			ClaimTools.getNewInstance().loadUploadingClaim();
			setScreen(419);
		}
		else if (v == btnCall911)
			PhoneTools.dial(this, "911");
		else
			super.onClick(v);
	}
	
	public void onDialogClick(String tag, int result, String value)
	{
		if(tag.equals("enterNewClaim"))
		{
			// A result of 1 deletes the draft and opens the new-claim screen; otherwise the draft
			// stays.
			if(result == 1)
			{
				ClaimTools.getNewInstance().deleteDraftClaim();
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put("claimMode", "addClaim");
				setScreen(403, ht);
			}
		}
		else
			super.onDialogClick(tag, result, value);
	}
	
	/**
	 * Each row from ClaimDTO.get holds the claim id, number and status in columns 0 to 2, and only
	 * rows with "true" in column 4 are listed. A null result returns before the list is cleared,
	 * so rows drawn earlier stay. fromDraft is i == 0 even when row 0 is filtered out.
	 */
	public void createClaimList()
	{
		ClaimDTO cData = new ClaimDTO(ApplicationCAA.getContext());
		String[][] dataClaim = cData.get();
		if (dataClaim == null)
			return;

		listSavedClaims = (LinearLayout) findViewById(R.id.linearLayoutSavedClaims);
		listSavedClaims.removeAllViews();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 0, 0, 0);

		for (int i = 0; i < dataClaim.length; i++)
		{
			if(dataClaim[i][4].equalsIgnoreCase("true"))
				listSavedClaims.addView(createDirectionStepLayout(i, dataClaim[i][0], dataClaim[i][1], dataClaim[i][2], i == 0), p);
		}
	}
	
	/**
	 * Labels the cell by claim number, or shows the reference-number label with the claim id when
	 * the number is "N/A". The review click sets up that claim through getNewInstance(claimId) and
	 * opens screen 419.
	 */
	public LinearLayout createDirectionStepLayout(int index, final String claimId, final String claimNumber, String claimStatus, boolean fromDraft)
	{
		LinearLayout cLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.insurance_claim_cell, null);
		cLayout.setFocusable(true);	
		
		View.OnClickListener listener = new View.OnClickListener()
		{
	    	public void onClick(View v)
	    	{
	    		ClaimTools instance = ClaimTools.getNewInstance(claimId);
	    		setScreen(419);
	    	}
	    };
	    
		TextView btnRequest = (TextView) cLayout.findViewById(R.id.btnReviewClaim);
		btnRequest.setOnClickListener(listener);
		
		TextView tvClaimName = (TextView) cLayout.findViewById(R.id.TextViewName);
		TextView tvClaimNumber = (TextView) cLayout.findViewById(R.id.textViewClaimNumber);
		if(claimNumber.equalsIgnoreCase("N/A"))
		{
			tvClaimName.setText(getString(R.string.TXT_LBL_REFERENCE_NUMBER));
			if (tvClaimNumber != null)
			{
				tvClaimNumber.setText(claimId);
				tvClaimNumber.setTextColor(cLayout.getContext().getResources().getColor(R.color.black));
			}
		}
		else
		{
			tvClaimName.setText(getString(R.string.TXT_LBL_CLAIM_NUMBER));
			if (tvClaimNumber != null)
			{
				tvClaimNumber.setText(claimNumber);
				tvClaimNumber.setTextColor(cLayout.getContext().getResources().getColor(R.color.black));
			}
		}
		
		TextView tvStatus = (TextView) cLayout.findViewById(R.id.textViewClaimStatus);
		
		if (tvStatus != null)
		{
			tvStatus.setText(claimStatus);
			tvStatus.setTextColor(cLayout.getContext().getResources().getColor(R.color.black));
		}
			
		View v = cLayout.findViewById(R.id.table_seperator);
	    // The separator is hidden only for the first stored row, and only while the stored
	    // "draftClaim" value is empty.
	    if(fromDraft && Globals.store.getString("draftClaim", "").equalsIgnoreCase(""))
	    	v.setVisibility(View.GONE);
	    
		return cLayout;
	}
}
