package a.renvazo.data;

import a.renvazo.bcaa.ApplicationCAA;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.org.tools.AESBase64EncryptionTools;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.ProfileTools;

import java.util.ArrayList;

/**
 * 
 * Holds the values of a menu items.
 */
public class DynamicMenuEntry {

	private String actionType;
	private String orderID;
	private String actionUrlEnglish;
	private String actionUrlFrench;
	private String id;
	private String frenchImage;
	private String englishImage;
	private String reqParams;

	/**
	 * Empty strings are kept as null, so getters return null for both missing and blank values.
	 */
	public DynamicMenuEntry(String[] data) {
		if (data != null) {
			// Only the length being above zero is checked, so a row must carry at least eight
			// entries or indexing past it throws.
			if (data.length > 0) {
				if (data[0] != null && !data[0].equals(""))
					this.orderID = data[0];
				if (data[1] != null && !data[1].equals(""))
					this.actionType = data[1];
				if (data[2] != null && !data[2].equals(""))
					this.actionUrlEnglish = data[2];
				if (data[3] != null && !data[3].equals(""))
					this.actionUrlFrench = data[3];
				if (data[4] != null && !data[4].equals(""))
					this.id = data[4];
				if (data[5] != null && !data[5].equals(""))
					this.frenchImage = data[5];
				if (data[6] != null && !data[6].equals(""))
					this.englishImage = data[6];
				if (data[7] != null && !data[7].equals(""))
					this.reqParams = data[7];
			}

		}
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionUrlEnglish() {
		return actionUrlEnglish;
	}

	public void setActionUrlEnglish(String actionUrlEnglish) {
		this.actionUrlEnglish = actionUrlEnglish;
	}

	public String getFrenchImage() {
		return frenchImage;
	}

	public void setFrenchImage(String frenchImage) {
		this.frenchImage = frenchImage;
	}

	public String getEnglishImage() {
		return englishImage;
	}

	public void setEnglishImage(String englishImage) {
		this.englishImage = englishImage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActionUrlFrench() {
		return actionUrlFrench;
	}

	public void setActionUrlFrench(String actionUrlFrench) {
		this.actionUrlFrench = actionUrlFrench;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getReqParams() {
		return reqParams;
	}

	public void setReqParams(String reqParams) {
		this.reqParams = reqParams;
	}

	/**
	 * 
	 * Builds the request parameters named in reqParams from the profile,
	 * location and vehicle data.
	 * 
	 */
	public ArrayList<NameValuePair> getReqParamsList() {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		if (reqParams != null) {
			String extraParams = reqParams;
			// The pipe is a regex metacharacter, so it is escaped; for example "first_name|gps"
			// yields two names.
			String[] params = extraParams.split("\\|");
			for (String extraData : params) {
				// If the entry is Member_Number, then the value should be the
				// Member number from profile
				if (extraData.equalsIgnoreCase("Member_Number"))
					postParameters.add(new NameValuePair("Member_Number",
							ProfileTools.getInstance().getMemberNumber()));
				// If the entry is first_name, then the value should be the
				// first_name from profile
				else if (extraData.equals("first_name"))
					postParameters.add(new NameValuePair("first_name",
							ProfileTools.getInstance().getFirstName()));
				// If the entry is last_name, then the value should be the
				// last_name from profile
				else if (extraData.equals("last_name"))
					postParameters.add(new NameValuePair("last_name",
							ProfileTools.getInstance().getLastName()));
				// If the entry is postal_code, then the value should be the
				// postal_code from profile
				else if (extraData.equals("postal_code"))
					postParameters.add(new NameValuePair("postal_code",
							ProfileTools.getInstance().getPostalCode()));
				// If the entry is address, then the value should be the
				// address from profile
				else if (extraData.equals("address")) {
					// Joins address, city and province with ", ", for example "1 Main St,
					// Victoria, BC".
					String address = ProfileTools.getInstance().getAddress()
							+ ", " + ProfileTools.getInstance().getCity()
							+ ", " + ProfileTools.getInstance().getProvince();
					postParameters.add(new NameValuePair("address", address));
				}
				// If the entry is gps, then the value should be the current gps
				// location
				else if (extraData.equals("gps")) {
					// With no last known location the gps parameter is still sent, with an empty
					// value.
					String gps = "";
					if (GPSTools.locationLastKnow != null)
						gps = GPSTools.locationLastKnow.getLatitude() + ", "
								+ GPSTools.locationLastKnow.getLongitude();
					postParameters.add(new NameValuePair("gps", gps));
				}
				// If the entry is access_token, then the value should be the
				// decrypted access token from profile; stop if there is none
				else if (extraData.equals("access_token")) {
					String accessCode = ProfileTools.getInstance()
							.getAccessToken();
					// An empty token ends the loop early and returns only the parameters gathered
					// so far, so names after access_token in the list are dropped.
					if (accessCode.equalsIgnoreCase(""))
						return postParameters;
					postParameters
							.add(new NameValuePair(
									"access_token",
									AESBase64EncryptionTools
											.decrypteBase64Decode(
													AppInfoTools.cipherKey,
													accessCode)));
				}
				// If the entry is vehicle_info, then send the first vehicle
				// information from car garage
				else if (extraData.equals("vehicle_info")) {
					// Opening VehicleDTO also creates its table if it is missing.
					VehicleDTO vehicleDTO = new VehicleDTO(
							ApplicationCAA.getContext());
					String vehical = "";
					String[][] allVehicles = vehicleDTO.get();
					// Uses year, make and model of the first stored row, for example "2010 Honda
					// Civic"; with no vehicles the value is empty.
					if (allVehicles != null && allVehicles.length > 0)
						vehical = allVehicles[0][2] + " " + allVehicles[0][3]
								+ " " + allVehicles[0][4];
					postParameters.add(new NameValuePair("vehicle_info",
							vehical));
				}
			}
		}

		return postParameters;
	}

}
