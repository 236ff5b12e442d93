/*
 * Builds a LinearLayout whose children are inflated from a given layout resource, optionally
 * keeping a screen id and an array of action data. One constructor fills a reward container with a
 * tile from AppInterface, using profile, settings and the last GPS fix, then updates the tile's
 * location three seconds later. getReqParamsList turns the pipe-separated names in info[9] into
 * request name/value pairs, drawn from the profile, GPS, the stored vehicle and a decrypted access
 * token.
 */
package a.renvazo.org.ui;

import a.renvazo.bcaa.ApplicationCAA;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.AESBase64EncryptionTools;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renvazo.a.ama_reward.Interface.AppInterface;

import java.util.ArrayList;

/**
 * DynamicButton - dynamic button view inflated from a layout
 */
public class DynamicButton extends LinearLayout {
	
	public static final String STYLE_MENU_BUTTON = "menuButton";
	public static final String STYLE_TEXT_ONLY = "textOnlyButton";
	public static final String STYLE_SMALL_THUMBNAIL = "smallThumbnailButton";
	public static final String STYLE_LARGE_THUMBNAIL = "largeThumbnailButton";
	public static final String STYLE_REWARD_BUTTON = "rewardsThumbnailButton";
	/**
	 * Action data set only by the first constructor; the others leave it null. getReqParamsList
	 * reads index 9, so the array needs at least ten entries when that method is called.
	 */
	protected String[] info;
	protected String screenID;
	
	@SuppressLint("InflateParams")
	public DynamicButton(Context context,String screenID,String[] data,int id) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		// Inflating with this as root attaches the layout's children directly to this view.
		vi.inflate(id, this);
		
		this.screenID = screenID;
		this.info = data;

	}
	
	public DynamicButton(Context context, int id) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(id, this);
	}
	
		// add layout and build dynamic view for reward
		public DynamicButton(Context context, int id, boolean needInit) {
			// context is later cast both to Activity and to ApplicationNavigationActivity, so it
			// must be such an activity.
			super(context);
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout ml = (LinearLayout) vi.inflate(id, this);
			
				LinearLayout rdm = (LinearLayout) ml.findViewById(R.id.reward_dynamic_manager);
				// The tile receives the club id as a string, plus member number, tracking id,
				// language, postal code and the last known location at build time.
				AppInterface.createDynamicTile(context, (Activity) context, rdm, String.valueOf(ProfileTools.getInstance().getClubID()), ProfileTools.getInstance().getMemberNumber(), Globals.TrackingID,
						SettingsTools.getInstance().getLanguage(),
						ProfileTools.getInstance().getPostalCode(), GPSTools.locationLastKnow);
				// update the tile location again after a 3 second delay
				((ApplicationNavigationActivity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The Handler is created inside runOnUiThread, so it runs on the main
						// thread. After 3000 ms it passes whatever location is known then, which
						// may be newer than the one given at build time.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								AppInterface.setTileLocation(GPSTools.locationLastKnow);
							}
						}, 3000);
					}
				});

		}
	

	public String[] getActionInfo() {
		return info;
	}

	/**
	 * method to get parameter lists for new JSON api
	 * 
	 * @return list of request parameters named in info[9]
	 */
	public ArrayList<NameValuePair> getReqParamsList() {
		// Unknown names are skipped, and only Member_Number is matched ignoring case. For example,
		// "Member_Number|gps" yields two pairs in that order.
		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
		if (info[9] != null) {
			String[] separated = info[9].split("\\|");
			for (String str : separated) {
				// member_number
				if (str.equalsIgnoreCase("Member_Number")) {
					nvp.add(new NameValuePair("Member_Number", ProfileTools.getInstance()
							.getMemberNumber()));
					// first_name
				} else if (str.equals("first_name")) {
					nvp.add(new NameValuePair("first_name", ProfileTools.getInstance().getFirstName()));
					// last_name
				} else if (str.equals("last_name")) {
					nvp.add(new NameValuePair("last_name", ProfileTools.getInstance().getLastName()));
					// postal_code
				} else if (str.equals("postal_code")) {
					nvp.add(new NameValuePair("postal_code",
							ProfileTools.getInstance().getPostalCode()));
					// address
				} else if (str.equals("address")) {

					String strAddress = ProfileTools.getInstance().getAddress() + ", "
							+ ProfileTools.getInstance().getCity() + ", "
							+ ProfileTools.getInstance().getProvince();
					nvp.add(new NameValuePair("address", strAddress));
					// gps
				} else if (str.equals("gps")) {
					String strGPS = "";
					// With no known location the gps value is an empty string, not omitted.
					if (GPSTools.locationLastKnow != null) {
						strGPS = GPSTools.locationLastKnow.getLatitude() + ", "
								+ GPSTools.locationLastKnow.getLongitude();
					}
					nvp.add(new NameValuePair("gps", strGPS));
					// access token
				} else if (str.equals("access_token")) {
					String token = ProfileTools.getInstance().getAccessToken();
					// Returns at once when there is no token, so any names listed after
					// access_token are dropped; "access_token|gps" then yields no gps pair.
					if (token.equalsIgnoreCase("")) {
						// not login, return the list built so far
						return nvp;
					}
					// The stored token is kept encrypted and is decrypted with
					// AppInfoTools.cipherKey before it is sent.
					token = AESBase64EncryptionTools.decrypteBase64Decode(AppInfoTools.cipherKey, token);
					nvp.add(new NameValuePair("access_token", token));
					// vehicle info
				} else if (str.equals("vehicle_info")) {
					VehicleDTO vehicle = new VehicleDTO(ApplicationCAA.getContext());
					String[][] vehicleInfo = vehicle.get();
					String strVehicle = "";
					// Only the first stored vehicle row is used, with columns 2 to 4 joined by
					// spaces; with no rows the value is empty.
					if (vehicleInfo.length > 0) {
						strVehicle = vehicleInfo[0][2] + " " + vehicleInfo[0][3] + " "
								+ vehicleInfo[0][4];
					}
					nvp.add(new NameValuePair("vehicle_info", strVehicle));
				}
			}

		}

		return nvp;
	}
}
