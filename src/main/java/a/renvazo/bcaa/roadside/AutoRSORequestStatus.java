/*
 * Shows the status screen for an open roadside request and lets the member cancel it, mark it
 * complete, open the service tracker or phone for help. Each Cancel or Complete tap opens a Yes/No
 * dialog and records the choice in RSOTools.roadsideState ("2" for cancel, "1" for complete). A
 * Yes reply starts CancelRoadsideRequestAction. That action's result comes back through
 * onHandleEvent, which uses the stored state to pick the success dialog. Dismissing that dialog
 * resets the shared RSOTools roadside fields and returns to screen 4, so those static fields act
 * as the state shared across screens.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.actions.CancelRoadsideRequestAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.StringTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class AutoRSORequestStatus extends ApplicationNavigationActivity
{

	private Button          cancelRequest;
	private Button          btnAssistanceComplete;
	private Button          btnCallCAA;
	private Button          btnLaunchServiceTracker;
	private LinearLayout    stManager;

	/**
	 * Holds whichever dialog was shown last; each dialog is tagged with an event ID that
	 * onDialogClick later switches on.
	 */
	private MessageDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_rso_request_status);
		createCustomNavigationBar(4, getResources().getString(R.string.TXT_TITLE_RR_REQUEST_STATUS));

		ImageView mapImageViw = (ImageView) findViewById(R.id.auto_rso_request_status_map);
		TextView text = (TextView) findViewById(R.id.auto_rso_request_status_txtAppreciate);

		btnLaunchServiceTracker = (Button) findViewById(R.id.auto_rso_request_status_st);
		btnLaunchServiceTracker.setOnClickListener(this);

		cancelRequest = (Button) findViewById(R.id.auto_rso_request_status_btnCancelRequest);
		cancelRequest.setOnClickListener(this);

		btnAssistanceComplete = (Button) findViewById(R.id.auto_rso_request_status_btnAssistanceComplete);
		btnAssistanceComplete.setOnClickListener(this);

		btnCallCAA = (Button) findViewById(R.id.auto_rso_request_status_btnCallCAA);
		btnCallCAA.setOnClickListener(this);

		// The map image comes from a bitmap held statically in RSOTools; if none is set, the
		// layout's default image stays.
		if ( RSOTools.currentlocationBitmap != null )
		{
			mapImageViw.setImageBitmap(RSOTools.currentlocationBitmap);
		}

		stManager = (LinearLayout) findViewById(R.id.auto_rso_request_status_st_manager);
		// The service tracker section is hidden unless the club's "st_enabled" app-info value
		// passes AppInfoTools.isServiceTracker.
		if (!AppInfoTools.isServiceTracker(AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "st_enabled")))
		{
			stManager.setVisibility(View.GONE);
		}
		text.setText(StringTools.convertName(ProfileTools.getInstance().getFirstName(), ProfileTools.getInstance().getLastName()) + getString(R.string.TXT_LBL_RR_APPRECIATE));

		// Fall back to stored values, defaulting to empty strings, so that the prefix checks in
		// onClick have a string to test when the static fields were never filled.
		if (RSOTools.roadsidePostalcode == null)
		{
			RSOTools.roadsidePostalcode = Globals.store.getString("SP_RRA_POSTAL_CODE", "");
		}

		if (RSOTools.roadsideProvince == null)
		{
			RSOTools.roadsideProvince = Globals.store.getString("SP_RRA_PROVINCE", "");
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v == btnLaunchServiceTracker)
		{
			// Screen 114 is what this code opens for the tracker; the button only shows when the
			// section is visible.
			setScreen(114);
		}
		else if (v == cancelRequest)
		{
			String[] buttons = new String[] {
			        (String) getString(R.string.MSG_BTN_YES), (String) getString(R.string.MSG_BTN_NO)
			};

			dialog = new MessageDialog(AutoRSORequestStatus.this, "10001", MessageDialog.STYLE_HORIZONTAL_2, getResources().getString(R.string.MSG_TTL_CONFIRM_RR_CANCEL), getResources().getString(R.string.MSG_TXT_CONFIRM_RR_CANCEL), buttons);
			dialog.setOnDialogListener(this);
			dialog.show();
			// The state is set when the dialog opens, not when Yes is chosen; a later tap on
			// Complete overwrites it with "1".
			RSOTools.roadsideState = "2";

		}
		else if (v == btnAssistanceComplete)
		{

			String[] buttons = new String[] {
			        (String) getString(R.string.MSG_BTN_YES), (String) getString(R.string.MSG_BTN_NO)
			};

			dialog = new MessageDialog(AutoRSORequestStatus.this, "10002", MessageDialog.STYLE_HORIZONTAL_2, getResources().getString(R.string.MSG_TTL_CONFIRM_RR_COMPLETE), getResources().getString(R.string.MSG_TXT_CONFIRM_RR_COMPLETE), buttons);
			dialog.setOnDialogListener(this);
			dialog.show();
			RSOTools.roadsideState = "1";

		}
		else if (v == btnCallCAA)
		{
			boolean isQuebec;

			// A postal code starting with Q, H or J in either case, or the province "QC", selects
			// the first number. For example, "h2x 1y4" matches on the lowercase "h", while "V6B"
			// with province "BC" takes the other number.
			if (RSOTools.roadsidePostalcode.startsWith("Q") || RSOTools.roadsidePostalcode.startsWith("H") || RSOTools.roadsidePostalcode.startsWith("J") || RSOTools.roadsidePostalcode.startsWith("q") || RSOTools.roadsidePostalcode.startsWith("h") || RSOTools.roadsidePostalcode.startsWith("j") || RSOTools.roadsideProvince.equals("QC"))
			{
				isQuebec = true;
			}
			else
			{
				isQuebec = false;
			}

			final String phoneNumber;
			if (isQuebec)
			{
				phoneNumber = "1-800-555-0101";
			}
			else
			{
				phoneNumber = "1-800-555-0100";
			}

			PhoneTools.dial(this, phoneNumber);
			
		}
		else
		{
			super.onClick(v);
		}
	}

	/**
	 * For a completion (isCancel false), the vehicle data is cleared before the action runs. The
	 * progress bar shown here is closed only if starting the action throws; otherwise its closing
	 * is left to the code that handles the action's result.
	 */
	public void requestCancelOrsumit(boolean isCancel)
	{
		if (!isCancel)
		{
			RSOTools.clearVehice();
		}
		if (isCancel)
		{
			try
			{
				showProcessBar();
				new CancelRoadsideRequestAction(this).start();

			}
			catch (Exception ex)
			{
				closeProcessBar();
			}
		}
		else
		{
			try
			{

				showProcessBar();
				new CancelRoadsideRequestAction(this).startComplete();

			}
			catch (Exception ex)
			{
				closeProcessBar();
			}
		}
	}

	@Override
	public void onHandleEvent(String eventID, Hashtable<String, String> args)
	{
		// Event "100" is taken as success. Any other ID opens the three-button failure dialog
		// "1000", whose buttons are Try Again, Call and Dismiss in that order.
		if (eventID.equals("100"))
		{
			// roadsideState still holds the value set when the confirmation dialog opened, so "2"
			// means a cancel succeeded and anything else means a completion succeeded.
			if (RSOTools.roadsideState.equals("2"))
			{
				String[] buttons = new String[] {
				        (String) getString(R.string.MSG_BTN_DISMISS)
				};

				dialog = new MessageDialog(AutoRSORequestStatus.this, "10006", MessageDialog.STYLE_HORIZONTAL_1, getResources().getString(R.string.MSG_TTL_CONFIRM_RR_CANCEL), getResources().getString(R.string.MSG_TXT_RR_CANCELLED), buttons);
				dialog.setOnDialogListener(this);
				dialog.show();
			}
			else
			{
				String[] buttons = new String[] {
				        (String) getString(R.string.MSG_BTN_DISMISS)
				};

				dialog = new MessageDialog(AutoRSORequestStatus.this, "10003", MessageDialog.STYLE_HORIZONTAL_1, getResources().getString(R.string.MSG_TTL_RR_COMPLETED), getResources().getString(R.string.MSG_TXT_RR_COMPLETED), buttons);
				dialog.setOnDialogListener(this);
				dialog.show();
			}
		}
		else
		{
			String[] buttons = new String[] {
			        (String) getString(R.string.MSG_BTN_TRY_AGAIN), (String) getString(R.string.MSG_BTN_CALL_CAA), (String) getString(R.string.MSG_BTN_DISMISS)
			};
			dialog = new MessageDialog(AutoRSORequestStatus.this, "1000", MessageDialog.STYLE_HORIZONTAL_3, "", getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_RRA_CANCEL_FAILS), buttons);
			dialog.setOnDialogListener(this);
			dialog.show();

		}
		// The parent handler runs after every event, including after the dialogs above are shown.
		super.onHandleEvent(eventID, args);
	}

	/**
	 * The isComplete argument is not read; both outcomes clear the CSI ID, call cleanAllPrev and
	 * start screen 4.
	 */
	public void doneSummit(boolean isComplete)
	{
		RSOTools.getInstance().setRoadsideCsiID("");
		cleanAllPrev();
		startScreen(4);
	}

	@Override
	public void onDialogClick(String eventID, int which, String arg1)
	{

		// On the failure dialog, which == 1 is Try Again and repeats the same action the state
		// records; which == 2 dials the non-Quebec number without the postal-code check onClick
		// makes.
		if (eventID.equals("1000") || eventID.equals("cancel_roadside_request"))
		{
			if (which == 1)
			{
				showProcessBar();
				if (RSOTools.roadsideState.equals("2"))
				{
					new CancelRoadsideRequestAction(this).start();
				}
				else
				{
					new CancelRoadsideRequestAction(this).startComplete();
				}

			}
			else if (which == 2)
			{

				PhoneTools.dial(this, "1-800-555-0100");

			}

		}
		else if (eventID.equals("10001"))
		{
			// Only the first button (Yes) acts; No just closes the confirmation.
			if ( which == 1 )
			{
				requestCancelOrsumit(true);
			}
		}
		else if (eventID.equals("10002"))
		{
			if( which == 1 )
			{				
				requestCancelOrsumit(false);				
			}
		}
		else if (eventID.equals("10003"))
		{
			// After a completion, Dismiss resets every shared roadside field, so the next request
			// starts with empty text and spinners at -1, then returns to screen 4.
			if ( which == 1 )
			{
				RSOTools.getInstance().setRoadsideCsiID("");
				RSOTools.roadsideVehicleLocation = "";
				RSOTools.roadsideStreetAddress = "";
				RSOTools.roadsideCity = "";
				RSOTools.roadsideProvinceSpinnerIndex = -1;
				RSOTools.roadsidePostalcode = "";
				RSOTools.roadsideLocationSpinnerIndex = -1;
				RSOTools.roadsideLocationType = "";
				RSOTools.roadsideLandmarks = "";
				RSOTools.roadsideCrossStreet = "";
				RSOTools.towDestinationAddr = "";
				RSOTools.towDestSpinnerIndex = -1;
				RSOTools.getInstance().setRoadsideCsiID("");
				cleanAllPrev();
				startScreen(4);
			}
		}
		else if (eventID.equals("10004"))
		{
			// For "10004", the first button starts a cancel and the third dials; this button order
			// differs from dialog "1000", where dialing is the second button.
			if( which == 1 )
			{
				try
				{

					showProcessBar();
					new CancelRoadsideRequestAction(this).start();

				}
				catch (Exception ex)
				{
					closeProcessBar();
				}
				
			}
			else if (which == 3)
			{
				PhoneTools.dial(this, "1-800-555-0100");

			}
		}
		else if (eventID.equals("10006"))
		{
			// The cancel-success dialog has one button, so no which check is made; the fields are
			// reset, and doneSummit clears the CSI ID and navigates.
			RSOTools.roadsideVehicleLocation = "";
			RSOTools.roadsideStreetAddress = "";
			RSOTools.roadsideCity = "";
			RSOTools.roadsideProvinceSpinnerIndex = -1;
			RSOTools.roadsidePostalcode = "";
			RSOTools.roadsideLocationSpinnerIndex = -1;
			RSOTools.roadsideLocationType = "";
			RSOTools.roadsideLandmarks = "";
			RSOTools.roadsideCrossStreet = "";
			RSOTools.towDestinationAddr = "";
			RSOTools.towDestSpinnerIndex = -1;
			doneSummit(true);
		}
		// The parent also sees every dialog click, including ones handled above.
		super.onDialogClick(eventID, which, arg1);

	}

	@Override
	public void clickBackKey()
	{
		// Back does not return to the previous screen; it clears earlier screens and opens screen
		// 4, as the success paths do.
		cleanAllPrev();
		startScreen(4);
	}

}
