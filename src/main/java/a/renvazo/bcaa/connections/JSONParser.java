/*
 * Turns server JSON responses into app state. parser takes a command name and the raw response
 * text, checks it, and passes the parsed object to one helper chosen by the command. Helpers write
 * into shared singletons and static fields (profile, roadside, vehicle, map-category and app-info
 * tools), into SharedPreferences through Globals.store, into local tables, or into the caller's
 * hashtable, which serves as an output map. parser reports the outcome as a three-slot array of
 * status code, command and message, and turns any exception a helper throws into code "-1".
 */
package a.renvazo.bcaa.connections;

import a.renvazo.bcaa.Message;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.bcaa.roadside.AutoRsoProblem;
import a.renvazo.data.DynamicContentsDTO;
import a.renvazo.data.DynamicMenuContentsDTO;
import a.renvazo.data.ProblemTreeDTO;
import a.renvazo.data.VehicleDTO;
import a.renvazo.model.POI;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.tools.FileTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.VehicleTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrazo.android.common.model.User;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and nothing is kept between calls; results go into the hashtable argument
 * or into static state held by other classes.
 */
public class JSONParser {
	
	/**
	 * These are public key names. KEY_ERROR's value is KEY_ERROR_MESSAGE, not its own name.
	 */
	public static final String KEY_STATUS = "KEY_STATUS";
	public static final String KEY_COMMAND = "KEY_COMMAND";
	public static final String KEY_ERROR = "KEY_ERROR_MESSAGE";
	public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";
	
	/**
	 * Returns {code, command, text}. The code is "-3" for a null response, "-1" when the JSON or
	 * any helper throws, "0" on success, or the server's own status string when that is not "0".
	 * Slot 2 holds a summary of the whole response for the OAuth commands, the server message for
	 * a non-zero status, and null otherwise. Some helpers put into the hashtable without checking
	 * it, so their commands need a non-null table.
	 */
	public static String[] parser(Context c, String command, String jsonString, Hashtable<String, String> hashtable){
		// All slots start null, and each path fills only the ones it needs; for example,
		// logoutOauth leaves slot 1 null.
		String[] result = new String[3];
		
		if(command == "validate_membership"){
			// When this branch runs, the temporary postal code and member number are cleared
			// before the response is examined. They are therefore reset even when the response
			// turns out to be null or fails to parse.
			ProfileTools.getInstance().setTempPostalCode("");
			ProfileTools.getInstance().setMemberTempNumber("");
		}
		
		// This check comes before any parsing, so a null response never reaches a helper and
		// always gives "-3".
		if(jsonString == null){
			if (Globals.PrintLog)  Globals.Log("Parser", "Response is null");
			result[0] = "-3";
			result[1] = command;
			result[2] = command + " Response is null";
			return result;
		} else {
			// TextToSpeech and getEncryptedUser responses are not parsed as JSON. The raw text is
			// stored under "location" and "0" is returned with slot 2 still null.
			if (command.equals("TextToSpeech")) {
				hashtable.put("location", jsonString);
				result[0] = "0";
				result[1] = command;
				
				return result;
			}
			
			if (command.equals("getEncryptedUser")) {
				hashtable.put("location", jsonString);
				result[0] = "0";
				result[1] = command;
				
				return result;
			}
				
			// From here on, any exception lands in the catch and yields "-1". That includes a
			// JSONException from malformed text and a NullPointerException or
			// NumberFormatException inside a helper. Whatever a helper wrote before it threw stays
			// written.
			try {
				JSONObject  object = new JSONObject(jsonString);
				// The four OAuth commands skip the "status" check below. They count as success as
				// soon as the text is valid JSON, and slot 2 carries the whole response.
				if (command.equals("getOauthToken")) {
					parserAccessToken(c, object, hashtable);
					result[0] = "0";
					result[1] = command;
					result[2] = command + " response:" + object.toString();
				} else if (command.equals("getOauthTokenNonMember")) {
					parserAccessToken(c, object, hashtable);
					result[0] = "0";
					result[1] = command;
					result[2] = command + " response:" + object.toString();
				} else if (command.equals("getOauthValidateMember")) {
					parserValidateMember(c, object, hashtable);
					result[0] = "0";
					result[1] = command;
					result[2] = command + " response:" + object.toString();
				} else if (command.equals("logoutOauth")) {
					result[0] = "0";
					result[2] = command + " response:" + object.toString();
				} else {
					// Every other command needs a "status" field. getString throws when it is
					// absent, which ends in "-1".
					String status = object.getString("status");
					// Only status "0" runs a helper. A command with no branch here still returns
					// "0" without touching any state.
					if (status.equals("0")) {
						if (command.equals("getTrackingID")) {
							parserTrackingID(c, object, hashtable);
						} else if (command.equals("getAppInfo")){
							parserAppInfo(c, object, hashtable);
						} else if(command.equals("get_address_by_postalcode")){
                            parserAddressWithPostalCode(c,object,hashtable);
                        } else if (command.equals("validate_membership") || command.equals("getOauthCDX")){
							parserProfileInfo(c, object, hashtable);
						} else if (command.equals("validate_membership_status")) {
							parserValidateMemberStatus(c, object, hashtable);
						} else if (command.equals("verifyAppID")) {
							parseVerifyAppID(c, object, hashtable);
						} else if (command.equals("getP5DynamicContent")) {
							parserDynamicContent(c, object, hashtable);
						} else if (command.equals("getDynamicMenuContents")) {
							parserDynamicMenuContents(c, object, hashtable);
						} else if (command.equals("registerAndroidDeviceForFCMPush")){
							parserEMPPushID(c, object, hashtable);
						} else if (command.equals("getNotificationCount")){
							parserMessageCount(c, object, hashtable);
						} else if (command.equals("getNotificationCenter")) {
							parserMessageList(c, object, hashtable);
						} else if (command.equals("getNotificationDetails")) {
							parserMessageDetail(c, object, hashtable);
						} else if (command.equals("get_battery_quote")) {
							parserQuote(c, object, hashtable);
						} else if (command.equals("getCheapestGasStation")) {
							parserCheapeast(c, object, hashtable);
						} else if (command.equals("getNearestGasStation")) {
							parserNearest(c, object, hashtable);
						} else if (command.equals("poi_extent_search") || command.equals("poi_expand_search")
								|| command.equals("gas_extent_search") || command.equals("gas_expand_search")) {
							// Extent and expand searches, for general and for gas POIs alike, all
							// use one helper, which picks its categories from the current map
							// type.
							parserPOI(c, object, hashtable);
						} else if (command.equals("poi_detail_search")) {
							parserPOIDetail(c, object, hashtable);
						} else if (command.equals("getOutOfServiceStatus")){
							// only the status is needed, nothing to parse
						} else if (command.equals("getClubAdvisoryMessage")){
							parseAdvisoryMessage(c, object, hashtable);
						} else if (command.equals("problem_tree")){
							pareseProblemItems(c, object, hashtable);
						} else if (command.equals("mySavedVehicles")) {
							pareseSavedVehicles(c, object, hashtable);
						} else if(command.equals("get_car_years")) {
							parseVehicleYear(c, object, hashtable);
						} else if(command.equals("get_car_makes")) {
							parseVehicleMake(c, object, hashtable);
						} else if(command.equals("get_car_models")) {
							parseVehicleModel(c, object, hashtable);
						} else if(command.equals("get_car_engine")) {
							parseVehicleEngines(c, object, hashtable);
						} else if (command.equals("getVehicleInformation")) {
							parseVehicleInfo(c, object, hashtable);
						} else if (command.equals("submit_roadside_request")) {
							parseSubmitResult(c, object, hashtable);
						} else if (command.equals("getCallDetails")) {
							parseCallDetails(c, object, hashtable);
						} else if (command.equals("ChangePushDeviceStatus")) {
							parseChangeDevicePushStatus(c, object, hashtable);
						} else if (command.equals("updateLanguage")) {
							parseLanguageSettings(c, object, hashtable);
						} 
						
						result[0] = "0";
						result[1] = command;
					}else{
						// A non-zero status is passed through as the code. Slot 2 gets the server
						// "message", or null when it is missing or JSON null, since isNull covers
						// both cases.
						result[0] = status;
						result[1] = command;
						if(!object.isNull("message")){
							result[2] = object.getString("message");
						}else{
							result[2] = null;
						}
					}
				}
			} catch (Exception e) {
				// Slot 2 stays null here, so callers see only the code and the command.
				result[0] = "-1";
				result[1] = command;
			}
		}
		
		return result;
	}
	
	/**
	 * Copies call_info.state and call_info.eta into RSOTools. A missing call_info, a missing
	 * field, an empty string or "N/A" in any case all store "", so readers see one empty value for
	 * every no-data case.
	 */
	private static void parseCallDetails(Context c, JSONObject  object, Hashtable<String, String> hashtable) {
		JSONObject callObject = object.optJSONObject("call_info");
		if (callObject != null && !callObject.optString("state").equalsIgnoreCase("") && !callObject.optString("state").equalsIgnoreCase("N/A")) {
			RSOTools.getInstance().setCallState(callObject.optString("state"));
		} else {
			RSOTools.getInstance().setCallState("");
		}
		if (callObject != null && !callObject.optString("eta").equalsIgnoreCase("") && !callObject.optString("eta").equalsIgnoreCase("N/A")) {
			RSOTools.getInstance().setCallEta(callObject.optString("eta"));
		} else {
			RSOTools.getInstance().setCallEta("");
		}
	}
	
	/**
	 * Only writes a trace line to stdout. The outcome of this command is carried entirely by the
	 * status code that parser returns.
	 */
	private static void parseChangeDevicePushStatus(Context c, JSONObject  object, Hashtable<String, String> hashtable) {
         System.out.println("In parser parseUpdatePushSettings");
	}
	
	/**
	 * Like the push-status helper, this only traces; the status code is the whole result.
	 */
	private static void parseLanguageSettings(Context c, JSONObject  object, Hashtable<String, String> hashtable) {
        System.out.println("In parser parseLanguageSettings");
	}
	
	/**
	 * Reads the two content timestamps from the first element of "parameters" into
	 * DynamicButtonTools. If "parameters" or its first element is missing, the chained call throws
	 * before either timestamp changes, and parser returns "-1".
	 */
	private static void parseVerifyAppID(Context c, JSONObject  object, Hashtable<String, String> hashtable) {
        
		JSONArray parameters = object.optJSONArray("parameters");
		
        DynamicButtonTools.lastDynamicTime = parameters.optJSONObject(0).optString("dynamicP5ContentTimestamp");
        DynamicButtonTools.lastDynamicMenuTime = parameters.optJSONObject(0).optString("dynamicMenuContentTimestamp");
       
        
	}
	
	/**
	 * Acts only when info.csiID is non-empty. It stores the csi ID and the request URL in
	 * RSOTools, sets the request ID to a fixed string, and saves a localised confirmation text to
	 * preferences. A missing info object or an empty csiID leaves every value untouched.
	 */
	private static void parseSubmitResult(Context c, JSONObject  object, Hashtable<String, String> hashtable) {
		JSONObject infoObject = object.optJSONObject("info");
		
		if (infoObject != null && !infoObject.optString("csiID").equalsIgnoreCase("")) {
			RSOTools.getInstance().setRoadsideCsiID(infoObject.optString("csiID"));
			RSOTools.roadsideRequstURL = infoObject.optString("raodside_request_url");
			RSOTools.roadsideRequestID = "CAAMobile";
			
			// commit writes synchronously, so the value is on disk before parser returns.
			Globals.store.edit().putString("confirmation_number", c.getString(R.string.TXT_LBL_RR_REQUEST_SUBMIT_INFO)).commit();
			String eta = infoObject.optString("eta");
			if (eta != null && !eta.equalsIgnoreCase("")) {
				// The ETA text is the ETA label, the raw eta, then the minute label, joined with
				// no spaces added. For eta "25" that gives label + "25" + minute label; with no
				// eta, any earlier estimated_time stays.
				Globals.store.edit().putString("estimated_time", c.getString(R.string.TXT_LBL_RR_ETA) + infoObject.optString("eta") + c.getString(R.string.TXT_LBL_TT_MIN)).commit();
			}
		}
	}
	
	/**
	 * A missing vehicle object keeps the previous year, make and model. Missing fields inside the
	 * object become "".
	 */
	private static void parseVehicleInfo(Context c, JSONObject  object, Hashtable<String, String> hashtable) {
		JSONObject infoObject = object.optJSONObject("vehicle");
		
		if (infoObject != null) {
			RSOTools.vehicleYear = infoObject.optString("year");
			RSOTools.vehicleMake = infoObject.optString("make");
			RSOTools.vehicleModel = infoObject.optString("model");
		}
	}
	
	/**
	 * The four vehicle-list helpers share one shape: read a string array, copy it in order into a
	 * new list, and hand the list to VehicleTools. An absent or empty array leaves the previously
	 * stored list in place rather than clearing it.
	 */
	private static void parseVehicleModel(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		if(object != null) {
			JSONArray arr = object.optJSONArray("models");
			if(arr != null && arr.length() > 0) {
				List<String> ls = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					ls.add(arr.getString(i));
				}
				
				VehicleTools.getInstance().setVehicleModels(ls);
			}
		}
	}
	
	/**
	 * Public, unlike its siblings, but it behaves the same way; only the "engines" key and the
	 * VehicleTools setter differ.
	 */
	public static void parseVehicleEngines(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		if(object != null) {
			JSONArray arr = object.optJSONArray("engines");
			if(arr != null && arr.length() > 0) {
				List<String> ls = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					ls.add(arr.getString(i));
				}
				
				VehicleTools.getInstance().setVehicleEngines(ls);
			}
		}
	}
	
	private static void parseVehicleMake(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		if(object != null) {
			JSONArray arr = object.optJSONArray("makes");
			if(arr != null && arr.length() > 0) {
				List<String> ls = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					ls.add(arr.getString(i));
				}
				
				VehicleTools.getInstance().setVehicleMakes(ls);
			}
		}
	}

	/**
	 * Same pattern as the models helper, for "years"; an empty response keeps the old year list.
	 */
	private static void parseVehicleYear(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		if(object != null) {
			JSONArray arr = object.optJSONArray("years");
			if(arr != null && arr.length() > 0) {
				List<String> ls = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					ls.add(arr.getString(i));
				}
				
				VehicleTools.getInstance().setVehicleYears(ls);
			}
		}
	}
	
	/**
	 * Syncs the local vehicle table with a server delta in three passes (new, updated, then
	 * deleted vehicles) and finally records sync_ts. Each row has 8 strings: id, type, year, make,
	 * model, colour, status, and a local time in milliseconds taken when the row is built. The
	 * table is closed before sync_ts is stored, so an exception before the close skips both.
	 */
	private static void pareseSavedVehicles(Context c, JSONObject object, Hashtable<String, String> hashtable) {
		VehicleDTO vehicleDB = new VehicleDTO(c);
		// The snapshot is taken once, before any change. The duplicate checks below compare
		// against it only, not against rows this loop adds.
		String[][] vehicles_old = vehicleDB.get();

		JSONArray new_vehicles_array = object.optJSONArray("new_vehicles");
		if(new_vehicles_array != null && new_vehicles_array.length() > 0) {
			for (int i = 0; i < new_vehicles_array.length(); i++) {
				JSONObject obj = new_vehicles_array.optJSONObject(i);
				
				if(obj != null) {
					String[] vehicle_new = new String[8];
					boolean isDupID = false;
					boolean isDupNonID = false;
					int index = 0;
					String time = String.valueOf(System.currentTimeMillis());
					
					vehicle_new[0] = obj.optString("id");
					vehicle_new[1] = obj.optString("type");
					vehicle_new[2] = obj.optString("year");
					vehicle_new[3] = obj.optString("make");
					vehicle_new[4] = obj.optString("model");
					vehicle_new[5] = obj.optString("colour");
					vehicle_new[6] = obj.optString("status");
					vehicle_new[7] = time;
					
					// With an empty table, the else branch adds every new vehicle as it is.
					if(vehicles_old != null && vehicles_old.length > 0) {
						for (int j = 0; j < vehicles_old.length; j++) {
							// isDupID means some local row already has this server id, so the
							// vehicle is not added again.
							if(vehicles_old[j][0].equals(obj.optString("id"))) {
								isDupID = true;
							}
						}
						
						for (int k = 0; k < vehicles_old.length; k++) {
							// isDupNonID looks for a local row with no id and no status whose
							// year, make, model and colour all match. If several rows match, index
							// keeps the last one.
							if(vehicles_old[k][0].equals("")) {
								if((vehicles_old[k][2].equals(vehicle_new[2])) && (vehicles_old[k][3].equals(vehicle_new[3])) && (vehicles_old[k][4].equals(vehicle_new[4]))
										&& (vehicles_old[k][5].equals(vehicle_new[5])) && (vehicles_old[k][6].equals(""))) {
									isDupNonID = true;
									index = k;
								}
							}
						}
						
						// A non-id match takes priority over an id match. The old row, found by
						// its own time value, is overwritten with the server data. Example: local
						// row ["", t, "2015", "M1", "X", "Red", "", "111"] and server vehicle id
						// "42" with the same year, make, model and colour. The row whose time is
						// "111" becomes ["42", ..., status, now].
						if(isDupNonID) {
							vehicleDB.update(vehicle_new, "time", vehicles_old[index][7]);
						} else {
							if(!isDupID) {
								vehicleDB.add(vehicle_new);
							}
						}
					} else {
						vehicleDB.add(vehicle_new);
					}
				}
			}
		}
		
		// parse updated vehicles
		
		JSONArray updated_vehicles_array = object.optJSONArray("updated_vehicles");
		if(updated_vehicles_array != null && updated_vehicles_array.length() > 0) {
			for (int i = 0; i < updated_vehicles_array.length(); i++) {
				JSONObject obj = updated_vehicles_array.optJSONObject(i);
				
				if(obj != null) {
					String[] vehicle_updated = new String[8];
					String time = String.valueOf(System.currentTimeMillis());
					
					vehicle_updated[0] = obj.optString("id");
					vehicle_updated[1] = obj.optString("type");
					vehicle_updated[2] = obj.optString("year");
					vehicle_updated[3] = obj.optString("make");
					vehicle_updated[4] = obj.optString("model");
					vehicle_updated[5] = obj.optString("colour");
					vehicle_updated[6] = obj.optString("status");
					vehicle_updated[7] = time;
					
					// Each updated vehicle replaces the whole row matched by id, including a fresh
					// local time.
					vehicleDB.update(vehicle_updated, "id", vehicle_updated[0]);
				}
			}
		}
		
		// parse deleted vehicles
		
		JSONArray deleted_vehicles_array  = object.optJSONArray("deleted_vehicles");
		if(deleted_vehicles_array != null && deleted_vehicles_array.length() > 0) {
			for (int i = 0; i < deleted_vehicles_array.length(); i++) {
				// optString gives "" for an index with no value, and such entries are skipped, so
				// no delete is issued for an empty id.
				String id = deleted_vehicles_array.optString(i);
				
				if(!id.equals("")) {
					vehicleDB.delete("id", id);
				}
			}
		}
		
		vehicleDB.close();
		
		// sync_ts is stored only after all three passes and the close have run.
		VehicleTools.getInstance().setLastSyncDate(object.optString("sync_ts"));
	}
	
	/**
	 * Uses message_en when the language setting is 0 and message_fr for any other value, and
	 * stores the result in RSOTools.advisoryMessage. With no advisory object, the previous message
	 * stays. optString returns "" for a missing key, so a response that lacks the chosen language
	 * stores "".
	 */
	public static void parseAdvisoryMessage(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject advisoryObject = object.optJSONObject("advisory");
		if(advisoryObject != null){
			
			String contentText = null;
			
			int language = SettingsTools.getInstance().getLanguage();
			
			// 0 is English
			if(language == 0){
				contentText = advisoryObject.optString("message_en");
			}else{
				contentText = advisoryObject.optString("message_fr");
			}
			if(contentText != null && !advisoryObject.equals("")){
				RSOTools.advisoryMessage = contentText;
			} else {
				RSOTools.advisoryMessage = "";
			}
		}
	}
	
	/**
	 * Builds the roadside problem tree one level per call, driven by RSOTools.roadsideCatagoryID.
	 * With no category selected, the categories become the top level and are also kept in
	 * initProblemItems. With a category selected, the response holds that category's children,
	 * which are spliced into a flat list after it. An empty or missing categories array marks the
	 * selected problem as a leaf: its status, code and text are stored and problemJump is set to
	 * true.
	 */
	public static void pareseProblemItems(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		List<ProblemTreeDTO> problemItems = new ArrayList<ProblemTreeDTO>();
		JSONArray problemArray = object.optJSONArray("categories");
		
		if (problemArray != null && problemArray.length() > 0) {
			if (RSOTools.roadsideCatagoryID == null || RSOTools.roadsideCatagoryID.equals("")) {
				for (int i = 0; i < problemArray.length(); i++) {
					JSONObject problemObject = problemArray.optJSONObject(i);
					
					String categoryName = problemObject.optString("category_name");
					String contentText = problemObject.optString("content_text");
					int categoryID = problemObject.optInt("category_id");
					boolean hasChild = false;
					
					// Inside this branch the ID is already known to be empty, so hasChild comes
					// out false for every top-level item.
					if (RSOTools.roadsideCatagoryID != null && !RSOTools.roadsideCatagoryID.equals("")) {
						hasChild = true;
					} else {
						hasChild = false;
					}
					ProblemTreeDTO processItem = new ProblemTreeDTO(categoryName, contentText, categoryID, hasChild);
					problemItems.add(processItem);
				}
				// Saved as the base list that later child calls rebuild from.
				RSOTools.initProblemItems = problemItems;
			} else {
				// The flat list is rebuilt from initProblemItems on each call, so children spliced
				// in by an earlier selection are not carried over. Example: top level A(1), B(2),
				// C(3), selected ID "2", response x, y. problemItems becomes A, B, x, y, C; y is
				// marked last, and B's children become x, y.
				if (RSOTools.initProblemItems.size() > 0) {
					for (int i = 0; i < RSOTools.initProblemItems.size(); i++) {
						ProblemTreeDTO existItem = RSOTools.initProblemItems.get(i);
						problemItems.add(existItem);
						// Category IDs are ints and the selection is a string, so the int is
						// turned into text before comparing; 2 matches "2" but not "02".
						if (String.valueOf(existItem.getCategoryID()).equals(RSOTools.roadsideCatagoryID)) {
							List<ProblemTreeDTO> childItems = new ArrayList<ProblemTreeDTO>();
							for (int j = 0; j < problemArray.length(); j++) {
								JSONObject problemObject = problemArray.optJSONObject(j);
								
								String categoryName = problemObject.optString("category_name");
								String contentText = problemObject.optString("content_text");
								int categoryID = problemObject.optInt("category_id");
								ProblemTreeDTO processItem = new ProblemTreeDTO(categoryName, contentText, categoryID, true);

								if (j == problemArray.length() - 1) {
									processItem.setLast(true);
								}
								problemItems.add(processItem);
								childItems.add(processItem);
							}
	 						
							existItem.setChildProblems(childItems);
						}
					}
				}
			}
			// Any non-empty categories response replaces problemItems and resets problemJump to
			// false. This holds even when initProblemItems is empty and the list stays empty.
			RSOTools.problemItems = problemItems;
			RSOTools.problemJump = false;
		} else {
			String problemStatus = object.optString("problem_status");
			if (problemStatus != null) {
				// A missing problem_status reads as "", which is not "T6", so twoInforFlag becomes
				// false.
				if (problemStatus.equals("T6")) {
					RSOTools.twoInforFlag = true;
				} else {
					RSOTools.twoInforFlag = false;
				}
			}
			RSOTools.roadsidePacesetterCode = object.optString("pacesetter_code");
			RSOTools.roadsideProblemStatus = problemStatus;
			
			RSOTools.problemJump = true;
			// The leaf's text is stored in a static field of AutoRsoProblem.
			AutoRsoProblem.contextString = object.optString("content_text");
		}
	}
	
	/**
	 * Only a positive club_id replaces the stored club ID. An empty or missing value leaves it as
	 * it was, and "0" or a negative value is ignored. Non-numeric text throws
	 * NumberFormatException, which parser turns into "-1".
	 */
	public static void parserAddressWithPostalCode(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		String clubId = object.optString("club_id");
		if(clubId != null && (!clubId.equalsIgnoreCase(""))){
			if(Integer.parseInt(clubId) > 0){
				ProfileTools.getInstance().setClubID(Integer.parseInt(clubId));
			}
		}
		
		
	}
	
	/**
	 * getString requires trackingId, so a missing one throws before Globals changes. A present but
	 * empty ID still replaces Globals.TrackingID but is not saved, so the preference from an
	 * earlier run stays.
	 */
	public static void parserTrackingID(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		Globals.TrackingID = object.getString("trackingId");
		if (Globals.TrackingID != null && !Globals.TrackingID.equals("")) {
			SharedPreferences.Editor ed = Globals.store.edit();
			ed.putString("trackingID", Globals.TrackingID);
			ed.commit();
		}
	}
	
	/**
	 * Fills AppInfoTools from the app-info response. The cipher comes from the first "parameters"
	 * entry, the encrypt value from the googleplay object, and the OAuth table is stored as
	 * appInfo[appKey][segment][key]. "parameters" and its first element must exist, or the method
	 * throws before anything is stored.
	 */
	public static void parserAppInfo(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject oauthObject = object.optJSONObject("OAuth");
		
		JSONArray paramsArray = object.optJSONArray("parameters");
		JSONObject paramsInfo = paramsArray.optJSONObject(0);
		AppInfoTools.cipherKey = paramsInfo.optString("cipher");
        // Guarded on its own, so a missing googleplay object only prints a stack trace and the
        // OAuth section is still read.
        try {
		AppInfoTools.encrypt = object.optJSONObject("googleplay").optString("encrypt");
        } catch (Exception e) {
        	e.printStackTrace();
        }		
		if (oauthObject != null) {
			// These keys are looked up exactly as written in the OAuth object; the two key arrays
			// after them name the fields copied for each app and segment.
			String[] appNames = {"285", "277", "290", "273", "272", "288", "282", "286", "275"};
			String[] languages = {"en", "fr", "en_non_member", "fr_non_member"};
			String[] keys = {"secure_login", "secure_login_non_member", "barcode", "mobile_join_caa", "service_caa", "service_tracker_url", "st_enabled", "membership_card", "encryption_key"};
			String[] keys_oauth = {"redirect_url", "scope", "grant_type", "token_url", "token_url_parm", "client_secret", "authorization_url", "authorization_url_with_qs", "member_validate_url", 
								   "expire_in", "client_id", "resource_url", "join_caa_action", "join_service_now_action", "logout_url"};
			
			// For each app key, each of the four segments gets its own table. The nine app-level
			// values are copied first, then the segment's fifteen OAuth values are added if the
			// segment object exists. Example: appInfo.get(k).get("fr") holds barcode from the app
			// object and client_id from its "fr" object; with no "fr" object it holds only the
			// nine app-level keys. An app key missing from OAuth makes appObject null and throws,
			// leaving earlier apps stored.
			for (int i = 0; i < appNames.length; i++) {
				JSONObject appObject = oauthObject.optJSONObject(appNames[i]);
				Hashtable<String, Hashtable<String, String>> languageInfo = new Hashtable<String, Hashtable<String, String>>();
				
				for (int j = 0; j < languages.length; j++) {
					Hashtable<String, String> segmentInfo = new Hashtable<String, String>();
					
					for (int h = 0; h < keys.length; h++) {
						segmentInfo.put(keys[h], appObject.optString(keys[h]));
					}

					JSONObject segmentObject = appObject.optJSONObject(languages[j]);
					if (segmentObject != null) {
						for (int k = 0; k < keys_oauth.length; k++) {
							segmentInfo.put(keys_oauth[k], segmentObject.optString(keys_oauth[k]));
						}
					}
					
					languageInfo.put(languages[j], segmentInfo);
				}
				
				// Hashtable.put replaces any earlier entry for the same app key.
				AppInfoTools.appInfo.put(appNames[i], languageInfo);
			}
		}
	}
	
	/**
	 * Copies membership data into ProfileTools and the member number into User. club_id is parsed
	 * first, so a missing or non-numeric value throws before anything is stored. membership_info
	 * is required through getJSONObject, and by the time it is read the club ID has already been
	 * set.
	 */
	public static void parserProfileInfo(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		int clubID = Integer.parseInt(object.optString("club_id"));
		ProfileTools.getInstance().setClubID(clubID);
		JSONObject membershipObject = object.getJSONObject("membership_info");
		User user = User.getInstance(c);
		String lastName = membershipObject.optString("last_name").trim();
		String firstName = membershipObject.optString("first_name").trim();
		ProfileTools.getInstance().setLastName(lastName);
		ProfileTools.getInstance().setFirstName(firstName);
		
		String memberNumber = membershipObject.optString("member_number").trim();
		ProfileTools.getInstance().setMemberNumber(memberNumber);
		String postalCode = membershipObject.optString("postal_code").trim();
		ProfileTools.getInstance().setPostalCode(postalCode); 
		
		// The member number goes to both ProfileTools and User, and User.persist is called with
		// the context right after.
		user.setMemberNumber(memberNumber);	
		user.persist(c);
		
		ProfileTools.getInstance().setMemberLevel(membershipObject.optString("member_type").trim());
		ProfileTools.getInstance().setMemberSince(membershipObject.optString("year_of_join").trim());
		ProfileTools.getInstance().setMemberExpiryDate(membershipObject.optString("membership_expiry_date").trim());
		ProfileTools.getInstance().setMemberStatus(membershipObject.optString("membership_status").trim());
		// Address and phone are each two trimmed parts joined by a space, so "12 Main St" and ""
		// give "12 Main St " with a trailing space. City and province are copied without trimming.
		ProfileTools.getInstance().setAddress(membershipObject.optString("address1").trim()+" " + 
				membershipObject.optString("address2").trim());
		ProfileTools.getInstance().setPhoneNumber(membershipObject.optString("phone_num").trim() + " " + 
				membershipObject.optString("alt_phone").trim());
		ProfileTools.getInstance().setCity(membershipObject.optString("city"));
		ProfileTools.getInstance().setProvince(membershipObject.optString("province"));
	}
	
	/**
	 * Replaces cached dynamic content per screen. For each entry in contents, that screen's table
	 * is emptied, refilled with one 11-string row per item, and closed. orderId, bannerType and
	 * actionType are required through getString; the other fields become "" when absent or JSON
	 * null. A screen missing from the response keeps its old table, and
	 * FileTools.deleteDynamicFolder runs after all screens.
	 */
	public static void parserDynamicContent(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		DynamicButtonTools.setDynamicTime(object.getString("dynamicContentTimestamp"));
		JSONArray screenIds = object.getJSONArray("contents");
		JSONObject screenIdsObject;
		
		for (int i = 0; i < screenIds.length(); i++) {
			screenIdsObject = screenIds.getJSONObject(i);
			String screenId = screenIdsObject.getString("screenId");
			DynamicContentsDTO dynamicContentsDB = new DynamicContentsDTO(c, screenId);
			dynamicContentsDB.deleteTable();
			JSONArray dynamicContents = screenIdsObject.getJSONArray("dynamicContents");
			JSONObject dynamicContentObject;
			for (int j = 0; j < dynamicContents.length(); j++) {
				String data[] = new String[11];
				dynamicContentObject = dynamicContents.getJSONObject(j);
				data[0] = dynamicContentObject.getString("orderId");//orderid
				data[1] = dynamicContentObject.getString("bannerType");//bannerType
				data[2] = dynamicContentObject.getString("actionType");//actionType
				if (dynamicContentObject.isNull("bannerTextEnglish")) {//bannerTextEnglish
					data[3] = "";
				} else {
					data[3] =  dynamicContentObject.getString("bannerTextEnglish");
				}
				if (dynamicContentObject.isNull("bannerTextFrench")) {//bannerTextFrench
					data[4] = "";
				} else {
					data[4] =  dynamicContentObject.getString("bannerTextFrench");
				}
				if (dynamicContentObject.isNull("bannerImageEnglish")) {//bannerImageEnglish
					data[5] = "";
				} else {
					data[5] = dynamicContentObject.getString("bannerImageEnglish");
				}
				if (dynamicContentObject.isNull("bannerImageFrench")) {//bannerImageFrench
					data[6] = "";
				} else {
					data[6] = dynamicContentObject.getString("bannerImageFrench");
				}
				if (dynamicContentObject.isNull("actionUrlEnglish")) {//actionUrlEnglish
					data[7] = "";
				} else {
					data[7] = dynamicContentObject.getString("actionUrlEnglish");
				}
				if (dynamicContentObject.isNull("actionUrlFrench")) {//actionUrlFrench
					data[8] = "";
				} else {
					data[8] = dynamicContentObject.getString("actionUrlFrench");
				}
				// req_params is flattened with "|" between elements: ["a","b","c"] gives "a|b|c",
				// a one-element array gives "a", and an empty array gives "".
				if (dynamicContentObject.isNull("req_params")) {
					data[9] = "";
				} else {
					JSONArray vertexArray = dynamicContentObject.getJSONArray("req_params");
					String paramstr = "";
					for (int k = 0; k < vertexArray.length(); k++) {
						if (k == 0) {
							paramstr = paramstr + vertexArray.getString(k);
						} else {
							paramstr = paramstr + "|" +vertexArray.getString(k);
						}
					}
					data[9] = paramstr;
				}
				if (dynamicContentObject.isNull("bannerId")) {//bannerId
					data[10] = "";
				} else {
					data[10] = dynamicContentObject.getString("bannerId");
				}
				dynamicContentsDB.add(data);
			}
			
			dynamicContentsDB.close();
		}
		FileTools.getInstance().deleteDynamicFolder();
	}
	
	/**
	 * Same pattern as parserDynamicContent, but with a single table emptied once before the loop,
	 * so the response replaces all menu rows. Rows have 8 strings. Here the French image (slot 5)
	 * comes before the English one (slot 6), while banner rows put English first.
	 */
	public static void parserDynamicMenuContents(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		DynamicButtonTools.setDynamicMenuTime(object.getString("dynamicMenuContentTimestamp"));
		JSONArray dynamicContents = object.getJSONArray("dynamicMenuContents");
		JSONObject dynamicContentObject;
		
		DynamicMenuContentsDTO dynamicMenuContentsDB = new DynamicMenuContentsDTO(c);
		dynamicMenuContentsDB.deleteTable();
		
		for (int i = 0; i < dynamicContents.length(); i++) {
			dynamicContentObject = dynamicContents.getJSONObject(i);
			String data[] = new String[8];
			data[0] = dynamicContentObject.getString("orderId");//orderid
			data[1] = dynamicContentObject.getString("actionType");//actionType
			
			
			if (dynamicContentObject.isNull("actionUrlEnglish")) {//actionUrlEnglish
				data[2] = "";
			} else {
				data[2] = dynamicContentObject.getString("actionUrlEnglish");
			}
			
			if (dynamicContentObject.isNull("actionUrlFrench")) {//actionUrlFrench
				data[3] = "";
			} else {
				data[3] = dynamicContentObject.getString("actionUrlFrench");
			}
			if (dynamicContentObject.isNull("id")) {
				data[4] = "";
			} else {
				data[4] = dynamicContentObject.getString("id");
			}
			if (dynamicContentObject.isNull("frenchImage")) {
				data[5] = "";
			} else {
				data[5] = dynamicContentObject.getString("frenchImage");
			}
			if (dynamicContentObject.isNull("englishImage")) {
				data[6] = "";
			} else {
				data[6] = dynamicContentObject.getString("englishImage");
			}
			if (dynamicContentObject.isNull("req_params")) {
				data[7] = "";
			} else {
				JSONArray vertexArray = dynamicContentObject.getJSONArray("req_params");
				String paramstr = "";
				for (int k = 0; k < vertexArray.length(); k++) {
					if (k == 0) {
						paramstr = paramstr + vertexArray.getString(k);
					} else {
						paramstr = paramstr + "|" +vertexArray.getString(k);
					}
				}
				data[7] = paramstr;
			}
			dynamicMenuContentsDB.add(data);
		}
		dynamicMenuContentsDB.close();
		FileTools.getInstance().deleteDynamicMenuFolder();
	}
	
	/**
	 * emp_device_push_id is required through getString. Any value that is present, even "", is
	 * stored in Globals and saved to preferences under empPushID.
	 */
	public static void parserEMPPushID(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		Globals.EMPPushID = object.getString("emp_device_push_id");
		if (Globals.EMPPushID != null) {
			SharedPreferences.Editor ed = Globals.store.edit();
			ed.putString("empPushID", Globals.EMPPushID);
			ed.commit();
		}
	}
	
	/**
	 * Stores access_token and expires_in as given, with missing ones becoming "". It also records
	 * the acquisition time in whole seconds under acquireTime: 1,700,000,000,999 ms becomes
	 * 1,700,000,000, because toSeconds truncates.
	 */
	public static void parserAccessToken(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		ProfileTools.getInstance().setAccessToken(object.optString("access_token"));
		Log.d("token", "token expires in " + object.optString("expires_in"));
		ProfileTools.getInstance().setExpireTime(object.optString("expires_in"));
		
		Long acquireTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		Globals.store.edit().putLong("acquireTime", acquireTime).commit();
	}
	
	/**
	 * With a null hashtable nothing is read. unread_count is put into the table first and then
	 * parsed into Globals.MessageCount. For "" or non-numeric text the parse throws after the put,
	 * so the table holds the raw text while parser returns "-1".
	 */
	public static void parserMessageCount(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		if (hashtable != null) {
			hashtable.put("EMPMessageCount", object.optString("unread_count"));
			Globals.MessageCount = Integer.parseInt(object.optString("unread_count"));
		}
	}

	public static void parserValidateMember(Context c, JSONObject  object, Hashtable<String, String> hashtable) throws JSONException {
		// optBoolean gives false when valid_member is missing or cannot be read as a boolean, so
		// an unexpected payload counts as not valid.
		ProfileTools.getInstance().setValidateMember(object.optBoolean("valid_member"));
	}
	
	public static void parserValidateMemberStatus(Context c, JSONObject new_object, Hashtable<String, String> hashtable) throws JSONException {
		// optJSONObject returns null when membership_info is missing; the next line then throws
		// NullPointerException and parser returns "-1".
		JSONObject object = new_object.optJSONObject("membership_info");
		ProfileTools.getInstance().setMemberStatusForActual(object.optString("membership_status"));
		ProfileTools.getInstance().setMemberERSAbuse(object.optString("ers_abuse"));
	}
	
	/**
	 * Puts the result count and bounding box (xMin, yMin, xMax, yMax) into the hashtable, which
	 * must not be null. It then appends POIs to the category lists returned by CategoryTabsTools.
	 * caa_response and its pois object are both required.
	 */
	public static void parserPOI(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject caaObject = object.getJSONObject("caa_response");
		hashtable.put("count", caaObject.optString("count"));
		hashtable.put("xMin", caaObject.optString("xMin"));
		hashtable.put("yMin", caaObject.optString("yMin"));
		hashtable.put("xMax", caaObject.optString("xMax"));
		hashtable.put("yMax", caaObject.optString("yMax"));
		JSONObject poisObject = caaObject.getJSONObject("pois");
		
		String catagoryTypeName;
		int count = 0;
		
		// map types 1 and 6 use the rewards categories
		if (TabController.mapType == 1 || TabController.mapType == 6) {
			count = CategoryTabsTools.rewardsName.length;
		} else {
			count = CategoryTabsTools.triptikName.length;
		}		
		
		// Each category name is looked up as a key of pois. A missing key or JSON null skips that
		// category and leaves its list as it was. Items are appended in response order, and each
		// POI records the category name it was read under.
		for (int i = 0; i < count; i++) {
			if (TabController.mapType == 1 || TabController.mapType == 6) {
				catagoryTypeName = CategoryTabsTools.rewardsName[i];
			} else {
				catagoryTypeName = CategoryTabsTools.triptikName[i];
			}
			
			List<POI> poiList = CategoryTabsTools.getCategory(catagoryTypeName, true);
			if (!poisObject.isNull(catagoryTypeName)) {
				JSONArray poiArray = poisObject.getJSONArray(catagoryTypeName);
				if (poiArray != null && poiArray.length() > 0) {
					for (int j = 0; j < poiArray.length(); j++) {
						JSONObject poiObject = poiArray.getJSONObject(j);
						
                        // Each POI gets 39 strings in the fixed slot order below. The
                        // single-station helpers further down build only the first 35 slots.
                        String[] item = new String[39];
                        item[0] = poiObject.optString("ad");// Attraction Distance
                        item[1] = poiObject.optString("adIcon");// Attraction Distance Icon
                        item[2] = poiObject.optString("zip");// Zip
                        item[3] = poiObject.optString("phone");// Phone Number
                        item[4] = poiObject.optString("wso");// Website URL
                        item[5] = poiObject.optString("pClass");// Primary Category Text
                        item[6] = poiObject.optString("street");// Street
                        item[7] = poiObject.optString("state");// State
                        item[8] = poiObject.optString("city");// City
                        item[9] = poiObject.optString("offer");// CAA card replacement - Offer
                        item[10] = poiObject.optString("photo");// Photo Image URL
                        item[11] = poiObject.optString("id");// CAA POI ID
                        item[12] = poiObject.optString("distance");// SortingDistance
                        item[13] = poiObject.optString("category");// Category Name
                        item[14] = poiObject.optString("propType");// Property Type
                        item[15] = poiObject.optString("name");// PoiName
                        item[16] = poiObject.optString("wsso");// WebSite for Sort on
                        item[17] = poiObject.optString("rating");// Rating
				        item[18] = poiObject.optString("y");// Y Position
				        item[19] = poiObject.optString("x");// X Position
				        item[20] = poiObject.optString("countryRegion");// Country Region
				        item[21] = poiObject.optString("gReg");// Google Regular price
				        item[22] = poiObject.optString("dReg");// Distance of Regular
				        item[23] = poiObject.optString("gMid");// Google Mid-grade price
				        item[24] = poiObject.optString("dMid");// Distance of Mid-grade
				        item[25] = poiObject.optString("gPrem");// Google Premium price
					    item[26] = poiObject.optString("dPrem");// Distance of Premium
					    item[27] = poiObject.optString("gDies");// Google Diesel price
					    item[28] = poiObject.optString("dDies");// Distance of diesel
					    item[29] = poiObject.optString("gE85");// Google E85 price
				        item[30] = poiObject.optString("dE85");// Distance of E85
				        item[31] = poiObject.optString("gBioDies");// Google BioDiesel price
				        item[32] = poiObject.optString("dBioDies");// Distance of BioDiesel
				        item[33] = poiObject.optString("price");// CAA card replacement - Price
				        item[34] = poiObject.optString("moreInfo");// More information link
				        item[35] = poiObject.optString("lev1");// CPP Level 1
				        item[36] = poiObject.optString("lev2");// CPP Level 2
				        item[37] = poiObject.optString("lev3");// CPP Level 3
				        item[38] = poiObject.optString("provider");// provider
						
						POI poi = new POI(catagoryTypeName, item);
						
						poiList.add(poi);
					}
				}
			}
		}
	}
	
	public static void parserPOIDetail(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		// Hands the whole response back as text under "json" for the caller to read; the hashtable
		// must not be null.
		hashtable.put("json", object.toString());
	}
	
	public static void parserMessageList(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		// getJSONArray runs before the clear. A response without notifications therefore throws
		// and leaves the old list intact; otherwise Message.messages is replaced by 8-string items
		// in response order.
		JSONArray notificationsArray = object.getJSONArray("notifications");
		Message.messages.clear();
		for (int i = 0; i < notificationsArray.length(); i++) {
			JSONObject notificationObject = notificationsArray.getJSONObject(i);
			String[] item = new String[8];
			item[0] = notificationObject.optString("id");
			item[1] = notificationObject.optString("message");
			item[2] = notificationObject.optString("timestamp");
			item[3] = notificationObject.optString("subject_header");
			item[4] = notificationObject.optString("notification");
			item[5] = notificationObject.optString("read");
			item[6] = notificationObject.optString("action_title");
			item[7] = notificationObject.optString("action_url");
			
			Message.messages.add(item);
		}
	}
	
	/**
	 * Fills the hashtable with the same eight fields, in the same order, as a list item. A missing
	 * notification_details makes object null, the first optString throws, and parser returns "-1".
	 */
	public static void parserMessageDetail(Context c, JSONObject new_object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject object = new_object.optJSONObject("notification_details");
		hashtable.put("id", object.optString("id"));
		hashtable.put("message", object.optString("message"));
		hashtable.put("timestamp", object.optString("timestamp"));
		hashtable.put("subject_header", object.optString("subject_header"));
		hashtable.put("notification", object.optString("notification"));
		hashtable.put("read", object.optString("read"));
		hashtable.put("action_title", object.optString("action_title"));
		hashtable.put("action_url", object.optString("action_url"));
	}
	
	/**
	 * Only the first quote is used. A missing quotes array throws NullPointerException and an
	 * empty one throws JSONException; both give "-1".
	 */
	public static void parserQuote(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject quoteObject = object.optJSONArray("quotes").getJSONObject(0);
		hashtable.put("iyear", quoteObject.optString("iyear"));
		hashtable.put("cengine", quoteObject.optString("cengine"));
		hashtable.put("cmake", quoteObject.optString("cmake"));
		hashtable.put("MemberPrice", quoteObject.optString("MemberPrice"));
		hashtable.put("NonMemberPrice", quoteObject.optString("NonMemberPrice"));
		hashtable.put("ccustomfit", quoteObject.optString("ccustomfit"));
		hashtable.put("cmodel", quoteObject.optString("cmodel"));
	}
	
	/**
	 * Takes the first POI of caa_response.pois and stores it as MapCategoryTools.cheapeastGas,
	 * filed under the triptik category name at index 3. Only slots 0 to 34 are filled, the same as
	 * parserPOI's first 35. An empty pois array throws and keeps the previous value.
	 */
	public static void parserCheapeast(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject caaObject = object.getJSONObject("caa_response").getJSONArray("pois").getJSONObject(0);
		String[] item = new String[35];
		
		item[0] = caaObject.optString("ad");// Attraction Distance
        item[1] = caaObject.optString("adIcon");// Attraction Distance Icon
        item[2] = caaObject.optString("zip");// Zip
        item[3] = caaObject.optString("phone");// Phone Number
        item[4] = caaObject.optString("wso");// Website URL
        item[5] = caaObject.optString("pClass");// Primary Category Text
        item[6] = caaObject.optString("street");// Street
        item[7] = caaObject.optString("state");// State
        item[8] = caaObject.optString("city");// City
        item[9] = caaObject.optString("offer");// CAA card replacement - Offer
        item[10] = caaObject.optString("photo");// Photo Image URL
        item[11] = caaObject.optString("id");// CAA POI ID
        item[12] = caaObject.optString("distance");// SortingDistance
        item[13] = caaObject.optString("category");// Category Name
        item[14] = caaObject.optString("propType");// Property Type
        item[15] = caaObject.optString("name");// PoiName
        item[16] = caaObject.optString("wsso");// WebSite for Sort on
        item[17] = caaObject.optString("rating");// Rating
        item[18] = caaObject.optString("y");// Y Position
        item[19] = caaObject.optString("x");// X Position
        item[20] = caaObject.optString("countryRegion");// Country Region
		item[21] = caaObject.optString("gReg");// Google Regular price
		item[22] = caaObject.optString("dReg");// Distance of Regular
		item[23] = caaObject.optString("gMid");// Google Mid-grade price
		item[24] = caaObject.optString("dMid");// Distance of Mid-grade
		item[25] = caaObject.optString("gPrem");// Google Premium price
		item[26] = caaObject.optString("dPrem");// Distance of Premium
		item[27] = caaObject.optString("gDies");// Google Diesel price
		item[28] = caaObject.optString("dDies");// Distance of diesel
		item[29] = caaObject.optString("gE85");// Google E85 price
		item[30] = caaObject.optString("dE85");// Distance of E85
		item[31] = caaObject.optString("gBioDies");// Google BioDiesel price
		item[32] = caaObject.optString("dBioDies");// Distance of BioDiesel
		item[33] = caaObject.optString("price");// CAA card replacement - Price
		item[34] = caaObject.optString("moreInfo");// More information link
		
		MapCategoryTools.cheapeastGas = new POI(CategoryTabsTools.triptikName[3], item);
	}
	
	/**
	 * Works exactly like parserCheapeast, except that the result goes to
	 * MapCategoryTools.nearestGas.
	 */
	public static void parserNearest(Context c, JSONObject object, Hashtable<String, String> hashtable) throws JSONException {
		JSONObject caaObject = object.getJSONObject("caa_response").getJSONArray("pois").getJSONObject(0);
		String[] item = new String[35];
		
		item[0] = caaObject.optString("ad");// Attraction Distance
        item[1] = caaObject.optString("adIcon");// Attraction Distance Icon
        item[2] = caaObject.optString("zip");// Zip
        item[3] = caaObject.optString("phone");// Phone Number
        item[4] = caaObject.optString("wso");// Website URL
        item[5] = caaObject.optString("pClass");// Primary Category Text
        item[6] = caaObject.optString("street");// Street
        item[7] = caaObject.optString("state");// State
        item[8] = caaObject.optString("city");// City
        item[9] = caaObject.optString("offer");// CAA card replacement - Offer
        item[10] = caaObject.optString("photo");// Photo Image URL
        item[11] = caaObject.optString("id");// CAA POI ID
        item[12] = caaObject.optString("distance");// SortingDistance
        item[13] = caaObject.optString("category");// Category Name
        item[14] = caaObject.optString("propType");// Property Type
        item[15] = caaObject.optString("name");// PoiName
        item[16] = caaObject.optString("wsso");// WebSite for Sort on
        item[17] = caaObject.optString("rating");// Rating
        item[18] = caaObject.optString("y");// Y Position
        item[19] = caaObject.optString("x");// X Position
        item[20] = caaObject.optString("countryRegion");// Country Region
		item[21] = caaObject.optString("gReg");// Google Regular price
		item[22] = caaObject.optString("dReg");// Distance of Regular
		item[23] = caaObject.optString("gMid");// Google Mid-grade price
		item[24] = caaObject.optString("dMid");// Distance of Mid-grade
		item[25] = caaObject.optString("gPrem");// Google Premium price
		item[26] = caaObject.optString("dPrem");// Distance of Premium
		item[27] = caaObject.optString("gDies");// Google Diesel price
		item[28] = caaObject.optString("dDies");// Distance of diesel
		item[29] = caaObject.optString("gE85");// Google E85 price
		item[30] = caaObject.optString("dE85");// Distance of E85
		item[31] = caaObject.optString("gBioDies");// Google BioDiesel price
		item[32] = caaObject.optString("dBioDies");// Distance of BioDiesel
		item[33] = caaObject.optString("price");// CAA card replacement - Price
		item[34] = caaObject.optString("moreInfo");// More information link
		
		MapCategoryTools.nearestGas = new POI(CategoryTabsTools.triptikName[3], item);
	}
}
