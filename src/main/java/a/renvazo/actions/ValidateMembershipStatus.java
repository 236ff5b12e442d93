/*
 * Runs the "validate_membership_status" action through the inherited execute and routes the user
 * by the status code that comes back in result[0]. On code "0" the route depends on shared profile
 * data: status "C" leads to the club's join or roadside offer, or to an expiry dialog; an abuse
 * flag of "Y" shows an unavailable dialog; otherwise one of two screens opens, chosen by whether a
 * roadside CSI ID is set. Any other code shows an error dialog, picked first by network
 * availability and then by the code. Profile, app-info and RSO values are read from their
 * singletons only when the result arrives.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.org.tools.Actions;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.ui.MessageDialog;

import java.util.Hashtable;

public class ValidateMembershipStatus extends Actions
{
	public ValidateMembershipStatus(ApplicationNavigationActivity _activity)
	{
		super(_activity);
	}
	
	public ValidateMembershipStatus(ApplicationNavigationActivity _activity, String _caaOwnerID)
	{
		super(_activity, _caaOwnerID);
	}
	
	public void start()
	{
		execute(new String[][] { { "validate_membership_status" } });
	}
	
	@Override
	protected void onPostExecute(String[] result)
	{
		// Cleared before any branch, so the progress flag is off on success and failure alike.
		activity.showProgress = false;
		if (result[0].equals("0")){
			//validate successfully for the user
			if(activity!=null){
				activity.closeProcessBar();
			}
			if(ProfileTools.getInstance().getMemberStatusForActual().equals("C")){
				// Only the expiry dialog below reads this flag, to pick the Quebec wording.
				boolean isQuebec = ProfileTools.getInstance().getClubID() == 285;
				String mobile_roadside_caa = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "service_caa");
				String mobile_join_caa = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "mobile_join_caa");
				// Either app-info flag set to "1" leads to an action instead of the expiry dialog;
				// when both are "1", the roadside action wins.
				if(mobile_roadside_caa.equals("1") ||
						mobile_join_caa.equals("1")){
					if(mobile_roadside_caa.equals("1")){
						String join_service_now_action = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "join_service_now_action");
						// A null or missing setting becomes "", which fails the "call" test and
						// goes to screen 517 with an empty url.
						if(join_service_now_action == null || join_service_now_action.equals("")) join_service_now_action = "";
						if(join_service_now_action.startsWith("call")){
							// Drops the first seven characters and dials the rest; for a
							// 17-character value, characters 7 to 16 become the number.
							String phoneNumber = join_service_now_action.substring(7, join_service_now_action.length());
							PhoneTools.dial(activity, phoneNumber);
						}else{
							Hashtable <String, String> infoTable = new Hashtable <String, String> ();
							infoTable.put("url", join_service_now_action);
							infoTable.put("title", activity.getString(R.string.TXT_BTN_JOIN_CAA_REQUEST_IMMEDIATE_ASSISTANCE));
							// Screen 517 receives the target in the "url" key and its heading in
							// the "title" key of the table.
							activity.setScreen(517, infoTable);
						}
					}else if(mobile_join_caa.equals("1")){
						String join_caa_action = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "join_caa_action");
						if(join_caa_action == null || join_caa_action.equals("")) join_caa_action = "";
						if(join_caa_action.startsWith("call")){
							String phoneNumber = join_caa_action.substring(7, join_caa_action.length());
							PhoneTools.dial(activity, phoneNumber);
						}else{
							Hashtable <String, String> infoTable = new Hashtable <String, String> ();
							infoTable.put("url", join_caa_action);
							infoTable.put("title", activity.getString(R.string.TXT_TITLE_JOIN_CAA));
							activity.setScreen(517, infoTable);
						}
					}
				}else{
					// Reached when neither join nor roadside action is enabled for the club.
					String [] button = new String[1];
					button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
					
					new MessageDialog(activity, "10000", 
							MessageDialog.STYLE_HORIZONTAL_1, 
							activity.getString(R.string.MSG_TTL_MEMBERSHIP_EXPIRE), 
							isQuebec?activity.getString(R.string.MSG_TXT_MEMBERSHIP_EXPIRE_QUEBEC):activity.getString(R.string.MSG_TXT_MEMBERSHIP_EXPIRE), button).show();
				}
			}else if(ProfileTools.getInstance().getMemberERSAbuse().equals("Y")){
				// Reached only when the member status is not "C" and the abuse flag is "Y".
				String [] button = new String[1];
				button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
				
				new MessageDialog(activity, "10000", MessageDialog.STYLE_HORIZONTAL_1, activity.getString(R.string.MSG_TTL_RRA_REQUEST_UNAVAILABLE), activity.getString(R.string.MSG_TXT_RRA_REQUEST_UNAVAILABLE), button).show();
			}else if(RSOTools.getInstance().getRoadsideCsiID().equals("")){
				activity.setScreen(105);
			}else{
				activity.setScreen(113);
			}
		}else{
			// The network check comes before any code test, so an offline device always gets the
			// no-internet dialog whatever the code.
			if(!GlobalsConnection.isNetworkAvailable(activity.getApplicationContext())){
				// Only the failure branches hand the result to the superclass; the success path
				// never calls it.
				super.onPostExecute(result);
				String [] button = new String[1];
				button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
				
				new MessageDialog(activity, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, activity.getString(R.string.MSG_TTL_NO_INTERNET), activity.getString(R.string.MSG_TXT_NO_INTERNET), button).show();
			}else if(result[0].equals("2") || result[0].equals("1")){
				super.onPostExecute(result);
				String [] button = new String[1];
				button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
				
				new MessageDialog(activity, "10000", MessageDialog.STYLE_HORIZONTAL_1, "", activity.getString(R.string.MSG_TXT_MEMBER_POSTAL_NO_MATCH), button).show();
			}else{
				super.onPostExecute(result);
				// By this point result[0] must be an integer string, or parseInt throws; "5" gives
				// the ineligible text, "-2" the CDX text, and "-1" the validate text.
				if(Integer.parseInt(result[0]) > 2){
					String [] button = new String[1];
					button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
					
					new MessageDialog(activity, "10000", MessageDialog.STYLE_HORIZONTAL_1, activity.getString(R.string.MSG_TTL_UNKNOWN_ERROR), activity.getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_RRA_INELEGIBLE), button).show();
				}else if(result[0].equals("-2")){
					String [] button = new String[1];
					button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
					
					new MessageDialog(activity, "10000", MessageDialog.STYLE_HORIZONTAL_1, activity.getString(R.string.MSG_TTL_UNKNOWN_ERROR), activity.getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_RRA_CDX_ERROR), button).show();
				}else{
					String [] button = new String[1];
					button[0] = activity.getString(R.string.MSG_BTN_DISMISS);
					
					new MessageDialog(activity, "10000", MessageDialog.STYLE_HORIZONTAL_1, activity.getString(R.string.MSG_TTL_UNKNOWN_ERROR), activity.getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_RRA_VALIDATE_ERROR), button).show();
				}
			}
		}
	}
}
