/*
 * Starts a roadside assistance request. onCreate clears the request fields kept in the static
 * RSOTools state, and it turns the emergency label into a tappable link that dials 911. For
 * members only, it shows a progress bar and starts GetOutOfServiceForRSOAction. onHandleEvent
 * handles event "100": it shows any advisory message and then sets the static isInQuebec flag.
 * That flag comes from a reverse-geocoded last known GPS fix, delivered through onAddress, or,
 * when there is no fix, from the profile postal code. Submit moves on to screen 106, and the call
 * button dials one of two numbers chosen by the profile's Quebec check.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.actions.GetOutOfServiceForRSOAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.RouteDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

public class AutoRSORequest extends ApplicationNavigationActivity implements View.OnClickListener, OnGoogleMapListener
{
	private LinearLayout callCAA;
	private LinearLayout submit;
	private TextView textCall911;
	/**
	 * Static, so it is shared by every instance and outlives the activity; this class only ever
	 * sets it to true and never back to false.
	 */
	public static boolean isInQuebec = false;

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.auto_rso_request);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_ROADSIDE_REQUEST).toUpperCase());

		// Clears what an earlier request left in the shared RSOTools fields so the following
		// screens start blank: strings become "", lists become null, flags become false and
		// spinner indexes become -1.
		RSOTools.roadsideCatagoryID = "";
		RSOTools.twoInforFlag = false;
		RSOTools.problemJump = false;
		RSOTools.initProblemItems = null;
		RSOTools.problemItems = null;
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

		submit = (LinearLayout) findViewById(R.id.auto_rso_request_submit);
		submit.setOnClickListener(this);
		callCAA = (LinearLayout) findViewById(R.id.auto_rso_request_call_caa);
		callCAA.setOnClickListener(this);

		this.textCall911 = (TextView) this.findViewById(R.id.auto_rso_request_call911);
		if (null != this.textCall911)
		{
			//Set 911 style
			String shardText = textCall911.getText().toString();
			String replacedText = this.getResources().getString(R.string.TXT_LBL_RR_ROADSIDE_REQUEST_BTN);

			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(shardText + " "
					+ replacedText);
			// indexOf finds the first match, so if the label text already contains replacedText
			// the span lands there. Example: label "Call" and replacedText "911" give "Call 911",
			// start 5, and the span covers 5 to 8.
			int start = (shardText + " " + replacedText).indexOf(replacedText);

			ClickableSpan clickableSpan = new ClickableSpan()
			{
				public void onClick(View tv)
				{					
					// Any failure to dial is swallowed and the tap does nothing.
					try
					{
						//call 911 
						PhoneTools.dial(AutoRSORequest.this, "911");
					}
					catch (Exception e)
					{
						return;
					}
				}

				public void updateDrawState(TextPaint ds)// 重写父类方法,把该char突出显示处理，如换色,字体等
				{
					ds.setUnderlineText(false); //去掉下划线
					ds.setColor(Color.rgb(0, 0, 0)); //改变颜色
					
					ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 改成粗体					
				}
			};
			spanBuilder.setSpan(clickableSpan, start, start + replacedText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.textCall911.setText(spanBuilder);
			// Without this movement method the ClickableSpan draws but never receives taps.
			this.textCall911.setMovementMethod(LinkMovementMethod.getInstance()); //设置超链接
		}

		// hideItems returns true for non-members, so only members get the progress bar and the
		// out-of-service fetch.
		if(!hideItems())
		{
			showProcessBar();
			new GetOutOfServiceForRSOAction(this).start();
		}
	}

	public void onClick(View v)
	{
		if (v == this.submit)
		{     
		    RSOTools.addressSaved = false;
			setScreen(106);
		}
		else if (v == this.callCAA)
		{
			// Uses the profile's own Quebec check, not the static isInQuebec set by onHandleEvent
			// or onAddress.
			PhoneTools.dial(this, ProfileTools.getInstance().checkIsInQuebec(this) ? "1-800-555-0101" : "1-800-555-0100");
		}
		else
			super.onClick(v);
	}

	public void onHandleEvent(String eventId, Hashtable<String, String> result)
	{
		if (eventId.equals("100"))
		{
			// Closes the progress bar that onCreate opened before starting the action.
			closeProcessBar();
			if(RSOTools.advisoryMessage != null && !RSOTools.advisoryMessage.equals(""))
			{
				LinearLayout advisoryBlock = (LinearLayout)findViewById(R.id.auto_rso_request_advisory);
				advisoryBlock.setVisibility(View.VISIBLE);
				
				TextView advisoryMessage = (TextView)findViewById(R.id.auto_rso_request_advisory_message);
				advisoryMessage.setText(RSOTools.advisoryMessage);
			}
			
			if(GPSTools.locationLastKnow != null)
			{
				// With a GPS fix the answer arrives later through onAddress(Hashtable); the postal
				// code branch below runs only when there is no fix.
				MapTools.getInstance().getAddressWithLocation(this, GPSTools.locationLastKnow, this);	
			}
			else
			{
				String strPostalCode = ProfileTools.getInstance().getPostalCode();

				// A first letter of G, H or J in either case sets the flag. Example: "h2x 1y4"
				// matches the second check.
				if (strPostalCode.startsWith("G") || strPostalCode.startsWith("H") || strPostalCode.startsWith("J"))
				{
					isInQuebec = true;
				}

				if (strPostalCode.startsWith("g") || strPostalCode.startsWith("h") || strPostalCode.startsWith("j"))
				{
					isInQuebec = true;
				}			
			}		
		}
		else
			super.onHandleEvent(eventId, result);
	}
	
	/**
	 * Shows either the submit block or the non-member text, never both. It returns true when the
	 * member number is empty or the status check fails. The hidden view is
	 * auto_rso_request_submit_roadside, not the submit field's view.
	 */
	public boolean hideItems()
	{
		boolean hideflag = false;
		if (ProfileTools.getInstance().getMemberNumber().equals("")
				|| !ProfileTools.getInstance().checkMemberStatus(this))
		{
			LinearLayout submit = (LinearLayout)findViewById(R.id.auto_rso_request_submit_roadside);
			submit.setVisibility(View.GONE);
			hideflag = true;
		}
		else
		{
			TextView txtNonMember = (TextView)findViewById(R.id.auto_rso_request_non_member);
			txtNonMember.setVisibility(View.GONE);
			hideflag = false;
		}
		
		return hideflag;
	}
	
	
	

	@Override
	public void onAddress(Hashtable<String, String[]> result)
	{
		if (result != null)
		{
			// Each entry is an array: index 1 is read for the postal code and index 0 for the
			// province, which is compared with "QC". Both entries must therefore be long enough.
			String[] span = result.get("postal_code");
			if (null != span)
			{
				String strPostalCode = span[1];
				if (strPostalCode.startsWith("G") || strPostalCode.startsWith("H")
						|| strPostalCode.startsWith("J"))
				{
					isInQuebec = true;
				}

				if (strPostalCode.startsWith("g") || strPostalCode.startsWith("h")
						|| strPostalCode.startsWith("j"))
				{
					isInQuebec = true;
				}
			}

			span = result.get("administrative_area_level_1");
			if (null != span)
			{
				if (span[0].equals("QC"))
				{
					isInQuebec = true;
				}
			}
		}
	}

	/**
	 * This and the other empty callbacks exist only to satisfy OnGoogleMapListener; only the
	 * Hashtable form of onAddress does any work.
	 */
	@Override
	public void onAddress(Vector<String[]> result)
	{
		

	}
	
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRouteDTO(RouteDTO result)
	{
		

	}

	@Override
	public void onStateChange(int newState)
	{
		

	}

	@Override
	public void onStaticMap(int locationID, Bitmap result)
	{
		

	}
}
