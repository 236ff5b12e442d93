/*
 * Turns a command name into an HTTP call and returns the raw answer. getJSONResult picks one of
 * three paths. The two token commands post a form to the club's token address, and the validate
 * and resource commands make a Bearer GET. Every other command posts to the gateway, with fields
 * addFields reads from static state in Globals, ProfileTools, RSOTools, VehicleTools,
 * MapCategoryTools and others. Each path, and each public helper below, ends in request, which
 * does the I/O; encode builds every form body, and deviceHeaders builds the gateway headers.
 */
package a.renvazo.bcaa.connections;

import a.renvazo.bcaa.MessageDetail;
import a.renvazo.bcaa.navigation.NavigationDetail;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.VehicleTools;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.jalrazo.android.common.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The app's synchronous HTTP calls (run them off the UI thread). A server command of Actions goes to the
 * gateway as a form POST "api_name=<command>&<fields>" with the device headers, its fields taken from the state
 * the screens set before starting it; the OAuth commands go to the club's addresses from getAppInfo with the
 * access token as Bearer. Every call answers the response body, or null when the server can't be reached or
 * does not answer 2xx.
 */
public class JSONConnection {

	public static final String GATEWAY_URL = "https://mobile-gateway.example/gateway-war/gateway";
	public static final String CRASH_LOG_URL = "https://mobile-api.example/service/logCrash";
	/**
	 * Milliseconds, used for both the connect and the read timeout, so each phase may wait up to
	 * 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	/** Sends one server command of an Actions run and answers the body JSONParser reads. */
	public static String getJSONResult(Context context, String command) {
		if (command.equals("getOauthToken") || command.equals("getOauthTokenNonMember")) {
			// The indexes of values follow this key order: 0 token_url, 1 token_url_parm, 2
			// grant_type, 3 redirect_url, 4 client_id, 5 client_secret. The third argument to
			// getAppInfoByKeys is true only for the non-member command.
			String[] keys = { "token_url", "token_url_parm", "grant_type", "redirect_url", "client_id", "client_secret" };
			String[] values = AppInfoTools.getAppInfoByKeys(ProfileTools.getInstance().getClubID(), keys,
					command.equals("getOauthTokenNonMember"));
			// Without the club's settings no request is made, and the caller gets the same null as
			// for an unreachable server.
			if (values == null) {
				return null;
			}
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new NameValuePair("grant_type", values[2]));
			form.add(new NameValuePair("code", ProfileTools.getInstance().getAccessCode()));
			form.add(new NameValuePair("redirect_uri", values[3]));
			form.add(new NameValuePair("client_id", values[4]));
			form.add(new NameValuePair("client_secret", values[5]));
			// token_url "T" with token_url_parm "p=1" posts to "T?p=1"; a null or empty parm posts
			// to "T" alone.
			String url = values[1] == null || values[1].equals("") ? values[0] : values[0] + "?" + values[1];
			// No extra headers are sent here, only the content type.
			return request("POST", url, null, encode(form), "application/x-www-form-urlencoded");
		} else if (command.equals("getOauthValidateMember") || command.equals("getOauthCDX")) {
			// One key is read: resource_url for getOauthCDX, member_validate_url for
			// getOauthValidateMember. The profile's access token goes as Bearer.
			String[] values = AppInfoTools.getAppInfoByKeys(ProfileTools.getInstance().getClubID(),
					new String[] { command.equals("getOauthCDX") ? "resource_url" : "member_validate_url" }, false);
			if (values == null) {
				return null;
			}
			return getJSONResultOAuthGet(values[0], ProfileTools.getInstance().getAccessToken());
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// api_name is added first, so the body starts "api_name=<command>" and addFields appends
		// after it.
		form.add(new NameValuePair("api_name", command));
		addFields(command, form);
		Vector<String[]> headers = deviceHeaders();
		return request("POST", GATEWAY_URL, headers, encode(form), "application/x-www-form-urlencoded");
	}

	/**
	 * The fields of each gateway command. The profile is read only for the commands that need it: its first read
	 * decrypts the stored token with the key getAppInfo delivers, so start-up's first two commands must not read it.
	 */
	private static void addFields(String command, List<NameValuePair> form) {
		// getTrackingID sends api_name alone.
		if (command.equals("getTrackingID")) {
			return;
		}
		if (command.equals("getAppInfo")) {
			// getAppInfo sends only the application id. Both early returns come before the profile
			// is read.
			form.add(new NameValuePair("applicationId", Globals.ApplicationID));
			return;
		}
		ProfileTools profile = ProfileTools.getInstance();
		// Any language other than LANGUAGE_EN is sent as "fr".
		String language = SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN ? "en" : "fr";
		String club = String.valueOf(profile.getClubID());
		if (command.equals("verifyAppID")) {
			form.add(new NameValuePair("applicationId", Globals.ApplicationID));
			form.add(new NameValuePair("clubId", club));
		} else if (command.equals("getP5DynamicContent") || command.equals("getDynamicMenuContents")) {
			form.add(new NameValuePair("clubId", club));
			form.add(new NameValuePair("language", language));
			form.add(new NameValuePair("memberFlag", profile.getMemberFlag()));
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
			form.add(new NameValuePair("postalCode", profile.getPostalCode()));
		} else if (command.equals("registerAndroidDeviceForFCMPush")) {
			// Tokens missing from the store are sent as empty strings.
			form.add(new NameValuePair("newToken", Globals.store.getString("newGCMToken", "")));
			form.add(new NameValuePair("oldToken", Globals.store.getString("oldGCMToken", "")));
			form.add(new NameValuePair("trackingId", Globals.TrackingID));
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
			form.add(new NameValuePair("clubId", club));
			form.add(new NameValuePair("language", language));
			// "1" only when SettingsTools.pushSwitch and Globals.DevicePushEnable are both true.
			// ChangePushDeviceStatus below sends the two flags separately.
			form.add(new NameValuePair("pushEnabled", SettingsTools.pushSwitch && Globals.DevicePushEnable ? "1" : "0"));
		} else if (command.equals("get_address_by_postalcode")) {
			form.add(new NameValuePair("postalCode", profile.getPostalCode()));
		} else if (command.equals("validate_membership")) {
			// This command reads the temporary number and postal code, not the stored ones the
			// other commands send.
			form.add(new NameValuePair("membershipNumber", profile.getMemberTempNumber()));
			form.add(new NameValuePair("postalCode", profile.getTempPostalCode()));
		} else if (command.equals("validate_membership_status") || command.equals("getEncryptedUser")) {
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
			form.add(new NameValuePair("postalCode", profile.getPostalCode()));
			form.add(new NameValuePair("clubId", club));
		} else if (command.equals("LogMemberValidation")) {
			form.add(new NameValuePair("trackingId", Globals.TrackingID));
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
			form.add(new NameValuePair("validMember", profile.isValidMemberStatus() ? "1" : "0"));
			form.add(new NameValuePair("clubId", club));
		} else if (command.equals("getNotificationCount") || command.equals("getNotificationCenter")) {
			// EMPPushID is null when no push id is stored; encode then sends "empDevicePushId="
			// with an empty value.
			form.add(new NameValuePair("empDevicePushId", Globals.EMPPushID));
		} else if (command.equals("getNotificationDetails") || command.equals("updateNotificationCenter")
				|| command.equals("deleteNotificationCenterMessage")) {
			form.add(new NameValuePair("empDevicePushId", Globals.EMPPushID));
			form.add(new NameValuePair("notificationId", MessageDetail.selectedMessageID));
		} else if (command.equals("getCallDetails")) {
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
		} else if (command.equals("mySavedVehicles")) {
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
			form.add(new NameValuePair("lastSyncDate", VehicleTools.getInstance().getLastSyncDate()));
		} else if (command.equals("updateVehicle") || command.equals("deleteVehicle")) {
			form.add(new NameValuePair("membershipNumber", profile.getMemberNumber()));
			form.add(new NameValuePair("vehicleID", VehicleTools.getInstance().getActionVehicleID()));
			if (command.equals("updateVehicle")) {
				form.add(new NameValuePair("vehicleYear", RSOTools.vehicleYear));
				form.add(new NameValuePair("vehicleMake", RSOTools.vehicleMake));
				form.add(new NameValuePair("vehicleModel", RSOTools.vehicleModel));
				form.add(new NameValuePair("vehicleColor", RSOTools.vehicleColor));
			}
		} else if (command.equals("get_car_makes") || command.equals("get_car_models") || command.equals("get_car_engine")
				|| command.equals("get_battery_quote")) {
			// The fields grow with each step. get_car_makes sends year; get_car_models adds make;
			// get_car_engine adds model; get_battery_quote adds engine, club and postal code. With
			// year "2015" and make "M", get_car_models posts
			// "api_name=get_car_models&year=2015&make=M".
			form.add(new NameValuePair("year", RSOTools.vehicleYear));
			if (!command.equals("get_car_makes")) {
				form.add(new NameValuePair("make", RSOTools.vehicleMake));
			}
			if (command.equals("get_car_engine") || command.equals("get_battery_quote")) {
				form.add(new NameValuePair("model", RSOTools.vehicleModel));
			}
			if (command.equals("get_battery_quote")) {
				form.add(new NameValuePair("engine", RSOTools.vehicleEngines));
				form.add(new NameValuePair("clubId", club));
				form.add(new NameValuePair("postalCode", profile.getPostalCode()));
			}
		} else if (command.equals("ChangePushDeviceStatus")) {
			form.add(new NameValuePair("empDevicePushId", Globals.EMPPushID));
			form.add(new NameValuePair("pushEnabled", SettingsTools.pushSwitch ? "1" : "0"));
			form.add(new NameValuePair("devicePushEnabled", Globals.DevicePushEnable ? "1" : "0"));
		} else if (command.equals("updateLanguage")) {
			// the language being chosen (SettingLanguage saves it once the server has it)
			form.add(new NameValuePair("empDevicePushId", Globals.EMPPushID));
			form.add(new NameValuePair("language", SettingsTools.currentLang == SettingsTools.LANGUAGE_EN ? "en" : "fr"));
		} else if (command.equals("getOutOfServiceStatus") || command.equals("getClubAdvisoryMessage")) {
			form.add(new NameValuePair("clubId", club));
			form.add(new NameValuePair("language", language));
		} else if (command.equals("problem_tree")) {
			// A null category id is sent as empty.
			form.add(new NameValuePair("categoryId", RSOTools.roadsideCatagoryID == null ? "" : RSOTools.roadsideCatagoryID));
			form.add(new NameValuePair("language", language));
		} else if (command.equals("getVehicleInformation")) {
			form.add(new NameValuePair("vin", VehicleTools.getInstance().getVehicleScannerVin()));
		} else if (command.equals("submit_roadside_request")) {
			form.add(new NameValuePair("RequestId", "CAAMobile"));
			form.add(new NameValuePair("TCode", RSOTools.roadsideProblemStatus));
			form.add(new NameValuePair("Comments", RSOTools.roadsideTowComments));
			form.add(new NameValuePair("DeviceId", Globals.DevicePIN));
			form.add(new NameValuePair("MembershipNumber", RSOTools.roadsideCaaMemeber));
			form.add(new NameValuePair("CallBackNumber", RSOTools.roadsideContactNum));
			form.add(new NameValuePair("LocationType", RSOTools.roadsideLocationType));
			form.add(new NameValuePair("StreetName", RSOTools.roadsideStreetAddress));
			form.add(new NameValuePair("CrossExit", RSOTools.roadsideCrossStreet));
			form.add(new NameValuePair("StateCode", RSOTools.roadsideProvince));
			form.add(new NameValuePair("PostalCode", RSOTools.roadsidePostalcode));
			form.add(new NameValuePair("Latitude", RSOTools.roadsideLatitude));
			form.add(new NameValuePair("Longitude", RSOTools.roadsideLongitude));
			form.add(new NameValuePair("Year", RSOTools.vehicleYear));
			form.add(new NameValuePair("Make", RSOTools.vehicleMake));
			form.add(new NameValuePair("Model", RSOTools.vehicleModel));
			form.add(new NameValuePair("Landmarks", RSOTools.roadsideLandmarks));
			form.add(new NameValuePair("PaceSetterCode", RSOTools.roadsidePacesetterCode));
			form.add(new NameValuePair("SendSMS", RSOTools.roadsideSendSMS ? "1" : "0"));
			// The three destination fields are sent only when twoInforFlag is set; otherwise they
			// are absent from the body, not empty.
			if (RSOTools.twoInforFlag) {
				form.add(new NameValuePair("TowDestination", RSOTools.towDestinationValue));
				form.add(new NameValuePair("DestinationAddr", RSOTools.towDestinationAddr));
				form.add(new NameValuePair("DestinationCity", RSOTools.towDestinationCity));
			}
		} else if (command.equals("cancel_roadside_request") || command.equals("update_rra_status")) {
			form.add(new NameValuePair("csiID", RSOTools.getInstance().getRoadsideCsiID()));
			form.add(new NameValuePair("state", RSOTools.roadsideState));
		} else if (command.equals("getCheapestGasStation") || command.equals("getNearestGasStation")) {
			// Gas requests carry a position only when MapCategoryTools has one (see addLocation).
			addLocation(form, MapCategoryTools.getGasLocation());
		} else if (command.equals("poi_extent_search") || command.equals("poi_expand_search")
				|| command.equals("gas_extent_search") || command.equals("gas_expand_search")) {
			form.add(new NameValuePair("categories", CategoryTabsTools.getCategory()));
			form.add(new NameValuePair("mapType", String.valueOf(TabController.mapType)));
			// Bounds are sent only once map bounds are cached. y is latitude and x is longitude,
			// with min from the southwest corner and max from the northeast.
			if (MapCategoryTools.cachedMapBounds != null) {
				form.add(new NameValuePair("yMin", String.valueOf(MapCategoryTools.cachedMapBounds.southwest.latitude)));
				form.add(new NameValuePair("xMin", String.valueOf(MapCategoryTools.cachedMapBounds.southwest.longitude)));
				form.add(new NameValuePair("yMax", String.valueOf(MapCategoryTools.cachedMapBounds.northeast.latitude)));
				form.add(new NameValuePair("xMax", String.valueOf(MapCategoryTools.cachedMapBounds.northeast.longitude)));
			}
			addLocation(form, MapCategoryTools.getLocation());
		} else if (command.equals("poi_detail_search")) {
			// With no NavigationDetail.end the id is sent empty.
			form.add(new NameValuePair("id", NavigationDetail.end == null ? "" : NavigationDetail.end.getID()));
		}
	}

	private static void addLocation(List<NameValuePair> form, LatLng location) {
		// A null location adds no fields at all, rather than empty ones.
		if (location != null) {
			form.add(new NameValuePair("latitude", String.valueOf(location.latitude)));
			form.add(new NameValuePair("longitude", String.valueOf(location.longitude)));
		}
	}

	/** The headers every gateway call carries (as VehicleTools sends them too). */
	private static Vector<String[]> deviceHeaders() {
		Vector<String[]> head = new Vector<String[]>();
		head.add(new String[] { "platform", Globals.DeviceType });
		head.add(new String[] { "make", Globals.DeviceMake });
		head.add(new String[] { "model", Globals.DeviceModel });
		head.add(new String[] { "os_version", Globals.DeviceOSVersion });
		// app_version is fixed text here, not read from the package.
		head.add(new String[] { "app_version", "3" });
		head.add(new String[] { "serial_number", Globals.DevicePIN });
		// Before a tracking id is known, this header is sent empty. request also turns any other
		// null header value into "".
		head.add(new String[] { "tracking_id", Globals.TrackingID == null ? "" : Globals.TrackingID });
		return head;
	}

	/**
	 * Posts a form. params: "type" "UrlEncodedFormEntity" with "body" a List of NameValuePair. Extra headers and
	 * a Bearer token are optional (null).
	 */
	@SuppressWarnings("unchecked")
	public static String getJSONResultWithPost(String url, Hashtable<String, Object> params, Vector<String[]> headers, String token) {
		// Only the "body" entry of params is read. A missing body makes encode return "", so an
		// empty form is posted.
		List<NameValuePair> form = (List<NameValuePair>) params.get("body");
		// The caller's headers are copied, so adding Authorization leaves the vector passed in
		// unchanged.
		Vector<String[]> all = headers == null ? new Vector<String[]>() : new Vector<String[]>(headers);
		// A null token sends no Authorization header.
		if (token != null) {
			all.add(new String[] { "Authorization", "Bearer " + token });
		}
		return request("POST", url, all, encode(form), "application/x-www-form-urlencoded");
	}

	public static String getJSONResultOAuthGet(String url, String token) {
		return request("GET", url, bearer(token), null, null);
	}

	public static String getJSONResultOAuthPost(String url, List<NameValuePair> params, String token) {
		return request("POST", url, bearer(token), encode(params), "application/x-www-form-urlencoded");
	}

	/** True when the server accepts the Bearer call (answers 2xx). */
	public static boolean getBooleanResultOAuthGet(String url, String token) {
		// Any 2xx counts, even with an empty body, because request then returns "" and not null. A
		// null url gives false without a call.
		return url != null && request("GET", url, bearer(token), null, null) != null;
	}

	/** The club address of an OAuth command that runs outside Actions: "logoutOauth" is the club's logout_url. */
	public static String getURL(String command) {
		if (command.equals("logoutOauth")) {
			return AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "logout_url");
		}
		// Any other command has no address.
		return null;
	}

	/** Fetches the member's maps customer key into the maps SDK's User. */
	public static void dlCustKey(Context context) {
		// A gateway command built here rather than in getJSONResult. It blocks like every call in
		// this class.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new NameValuePair("api_name", "getMapsCustomerKey"));
		form.add(new NameValuePair("membershipNumber", ProfileTools.getInstance().getMemberNumber()));
		form.add(new NameValuePair("clubId", String.valueOf(ProfileTools.getInstance().getClubID())));
		String body = request("POST", GATEWAY_URL, deviceHeaders(), encode(form), "application/x-www-form-urlencoded");
		try {
			// A null body (no answer) makes this parse throw, and the catch logs it, leaving the
			// stored User unchanged.
			JSONObject json = new JSONObject(body);
			// The key is stored only when status is "0" and cust_key is not empty; any other
			// answer changes nothing.
			if (json.optString("status").equals("0") && !json.optString("cust_key").equals("")) {
				User user = User.getInstance(context);
				user.setCustKey(json.optString("cust_key"));
				user.persist(context);
			}
		} catch (Exception e) {
			Log.w("JSONConnection", "no customer key: " + e);
		}
	}

	public static void submitCrashLog(String log) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new NameValuePair("trackingId", Globals.TrackingID));
		form.add(new NameValuePair("log", log));
		// The answer is ignored; a failed send is only logged by request.
		request("POST", CRASH_LOG_URL, deviceHeaders(), encode(form), "application/x-www-form-urlencoded");
	}

	private static Vector<String[]> bearer(String token) {
		Vector<String[]> head = new Vector<String[]>();
		head.add(new String[] { "Authorization", "Bearer " + token });
		return head;
	}

	private static String encode(List<NameValuePair> form) {
		// A null form yields an empty body.
		if (form == null) {
			return "";
		}
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : form) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Pairs are joined with '&', and each name and value is URL-encoded as UTF-8, a
				// null value as empty. [(api_name, getAppInfo), (applicationId, null)] gives
				// "api_name=getAppInfo&applicationId=", and a space becomes "+".
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// Java guarantees UTF-8, so this only turns the checked exception into an unchecked
			// one.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	/** The body of a 2xx answer, or null when the server can't be reached or answers otherwise. */
	public static String request(String method, String url, Vector<String[]> headers, String body, String contentType) {
		// A null or empty address returns null without opening a connection; missing club settings
		// reach callers this way.
		if (url == null || url.equals("")) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (String[] header : headers) {
					connection.setRequestProperty(header[0], header[1] == null ? "" : header[1]);
				}
			}
			// Only a non-null body is written. GET calls pass null and send no Content-Type.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Any status outside 200 to 299, such as 404 or 500, is logged and treated like no
			// answer.
			if (code < 200 || code > 299) {
				Globals.Log("JSONConnection", method + " " + url + " answered " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; the whole body is
			// held in memory.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the server names.
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// Timeouts, unknown hosts and I/O errors all end here as null.
			Globals.Log("JSONConnection", method + " " + url + " failed: " + e);
			return null;
		} finally {
			// The connection is released on every path that opened one.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
