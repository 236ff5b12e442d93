/*
 * Holds the state of one roadside request as it is filled in across screens: most of it lives in
 * public static fields, so every caller reads and writes the same values without passing them
 * around. A lazily created instance carries roadsideCsiID, read from and written to Globals.store
 * under csiID, plus call state and ETA kept in memory. Static helpers convert between two-letter
 * province codes and positions 1 to 13, clear vehicle fields, and give a fixed latitude and
 * longitude per club ID.
 */
package a.renvazo.org.tools;

import a.renvazo.data.ProblemTreeDTO;

import android.graphics.Bitmap;

import java.util.List;

public class RSOTools {
//	SINGLETON
	private static RSOTools instance = null;
	
	/**
	 * Loaded from csiID on construction and written back by its setter, so it outlives the
	 * process, unlike the static request fields.
	 */
	private String roadsideCsiID;
	
	//request variable
	public static String roadsideVehicleLocation = null;
	public static String roadsideLocationType = null;
	public static String  vehicleYearManaually = null;
	public static String  vehicleMakeManaually = null;
	public static String  vehicleModelManaually = null;
	public static String  vehicleColorManaually = null;
	public static String  vehicleEngines = null;
	public static String  vehicleYear = null;
	public static String  vehicleMake = null;
	public static String  vehicleModel = null;
	public static String  vehicleColor = null;
	public static String  roadsideProblemText = null;
	/**
	 * Latitude and longitude start as the string "0.0" rather than null, unlike most other request
	 * fields.
	 */
	public static String  roadsideLatitude = "0.0";
	public static String  roadsideLongitude = "0.0";
	public static String  roadsideStreetAddress = null;
	public static String  roadsideCrossStreet = null;
	public static String  roadsideCity = null;
	public static String  roadsideState = null;
	public static String  roadsidePostalcode = null;
	public static String  roadsideLandmarks = null;
	public static String  roadsideTowComments = null;
	public static String  towDestinationValue = null;
	public static String  towDestinationAddr = null;
	public static String  towDestinationCity = null;
	public static String  roadsideRequestID = null;
	/**
	 * Spinner indexes start at -1, while roadsideProvinceSpinnerIndex starts at 0, the position
	 * getProvincePosition returns for an unknown code.
	 */
	public static int towDestSpinnerIndex = -1;
	public static int roadsideLocationSpinnerIndex = -1;

	public static int roadsideProvinceSpinnerIndex = 0;
	public static String roadsideProvince = null;
	public static boolean addressSaved = false;
	public static String roadsideProblemStatus = null;
	public static String roadsidePacesetterCode = null;
	public static String roadsideContactNum = null;
	public static boolean roadsideSendSMS = false;
	public static String roadsideRequstURL = null;
	public static String roadsideCatagoryID = null;
	public static String roadsideCaaMemeber = null;

	/**
	 * Shared static bitmaps stay referenced until reassigned, for as long as the class is loaded.
	 */
	public static Bitmap defaultlocationBitmap = null;
	public static Bitmap currentlocationBitmap = null;
	

	private String callState;
	private String callEta;
	/**
	 * Both lists start as null and nothing here fills them, so callers must check before
	 * iterating.
	 */
	public static List<ProblemTreeDTO> problemItems = null;
	public static List<ProblemTreeDTO> initProblemItems = null;
	public static boolean twoInforFlag = false;
	public static boolean problemJump = false;

	public static String userCurrentCountry = null;
	public static String advisoryMessage = null;
	
	/**
	 * Call state and ETA are kept only in memory on the instance and are null until set.
	 */
	public String getCallState() {
		return callState;
	}

	public void setCallState(String value) {
		callState = value;
	}
	
	public String getCallEta() {
		return callEta;
	}

	public void setCallEta(String value) {
		callEta = value;
	}


	/**
	 * The first call reads Globals.store through the constructor, so the store must be ready
	 * before then.
	 */
	public static RSOTools getInstance() {
		if (instance == null)
			instance = new RSOTools();
		return instance;
	}
	
	private RSOTools() {
		roadsideCsiID = Globals.store.getString("csiID", "");
	}
	
	public String getRoadsideCsiID() {
		return roadsideCsiID;
	}
	
	public void setRoadsideCsiID(String value) {
		roadsideCsiID = value;
		// save as default value in SharedPreferences
		Globals.store.edit().putString("csiID", this.roadsideCsiID).commit();
	}
	 
	
	/**
	 * Sets the vehicle fields to "" rather than null and then clears the manually entered ones as
	 * well.
	 */
	public static void clearVehice()
	{
		vehicleYear = "";
		vehicleMake = "";
		vehicleModel = "";
		vehicleColor = "";
		clearVehicleManaually(); 
	}
	
	public static void clearVehicleManaually()
	{
		vehicleYearManaually = "";
		vehicleMakeManaually = "";
		vehicleModelManaually = "";
		vehicleColorManaually = "";
	}
	
	/**
	 * Case-insensitive inverse of getProvinceCode, e.g. "qc" gives 11 and getProvinceCode(11)
	 * gives "QC"; unknown or empty codes give 0.
	 */
	public static int getProvincePosition(String chProvince){
		
		int iPosition = 0; 
		if(chProvince.equalsIgnoreCase("AB"))
			iPosition = 1;
		else if(chProvince.equalsIgnoreCase("BC"))
			iPosition = 2;
		else if(chProvince.equalsIgnoreCase("MB"))
			iPosition = 3;
		else if(chProvince.equalsIgnoreCase("NB"))
			iPosition = 4;
		else if(chProvince.equalsIgnoreCase("NL"))
			iPosition = 5;     
		else if(chProvince.equalsIgnoreCase("NT"))
			iPosition = 6;
		else if(chProvince.equalsIgnoreCase("NS"))
			iPosition = 7;
		else if(chProvince.equalsIgnoreCase("NU"))
			iPosition = 8;
		else if(chProvince.equalsIgnoreCase("ON"))
			iPosition = 9;
		else if(chProvince.equalsIgnoreCase("PE"))
			iPosition = 10;
		else if(chProvince.equalsIgnoreCase("QC"))
			iPosition = 11;
		else if(chProvince.equalsIgnoreCase("SK"))
			iPosition = 12;
		else if(chProvince.equalsIgnoreCase("YT"))
			iPosition = 13;
		
		return iPosition;
	}
	
	/**
	 * Returns a fixed latitude for each of nine club IDs and 0.0 for any other; getLon covers the
	 * same IDs, so an unknown club gives the point 0.0, 0.0.
	 */
	public static double getLat(int iClubID)
	{
		double dLocationLat = 0.0;
		switch(iClubID){
		case 272:
			dLocationLat = 51.046801;
			break;
		case 273:
			dLocationLat = 49.261011;
			break;
		case 277:
			dLocationLat = 44.648986;
			break;
		case 275:
			dLocationLat = 49.900284;
			break;
		case 290:
			dLocationLat = 45.422488;
			break;
		case 282:
			dLocationLat = 43.655212;
			break;
		case 285:
			dLocationLat = 45.507236;
			break;
		case 286:
			dLocationLat = 52.133333;
			break;
		case 288:
			dLocationLat = 43.091050;
			break;
		}
		return dLocationLat;
	}
	
	public static double getLon(int iClubID)
	{
		double dLocationLon = 0.0;
		switch(iClubID){
		case 272:
			dLocationLon = -114.067976;
			break;
		case 273:
			dLocationLon = -123.120814;
			break;
		case 277:
			dLocationLon = -63.574539;
			break;
		case 275:
			dLocationLon = -97.145359;
			break;
		case 290:
			dLocationLon = -75.692215;
			break;
		case 282:
			dLocationLon = -79.393499;
			break;
		case 285:
			dLocationLon = -73.554841;
			break;
		case 286:
			dLocationLon = -106.668013;
			break;
		case 288:
			dLocationLon = -79.084601;
			break;
		}
		return dLocationLon;
	}
	
	/**
	 * Positions 1 to 13 follow the same order as getProvincePosition; 0 or any other position
	 * returns "".
	 */
	public static String getProvinceCode(int position){
		String code = "";
		switch(position) {
		case 1:
			code = "AB";
			break;
		case 2:
			code = "BC";
			break;
		case 3:
			code = "MB";
			break;
		case 4:
			code = "NB";
			break;
		case 5:
			code = "NL";
			break;
		case 6:
			code = "NT";
			break;
		case 7:
			code = "NS";
			break;
		case 8:
			code = "NU";
			break;
		case 9:
			code = "ON";
			break;
		case 10:
			code = "PE";
			break;
		case 11:
			code = "QC";
			break;
		case 12:
			code = "SK";
			break;
		case 13:
			code = "YT";
			break;
		}
		return code;
	}
	
	
}
