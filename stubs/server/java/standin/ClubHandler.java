/*
 * Plays the club servers for the app from data/club.json, keeping tokens, inboxes, vehicles and
 * calls only in memory. Its OAuth 2.0 authorization-code flow keeps fewer of that standard's rules
 * than an authorization server must, as the steps below note.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static standin.StandInServer.contains;
import static standin.StandInServer.error;
import static standin.StandInServer.escape;
import static standin.StandInServer.html;
import static standin.StandInServer.ok;
import static standin.StandInServer.text;

/**
 * Stand-in server (stubs/server): club app: start-up, sign-in, Home, messages, vehicles, settings. It answers
 * <ul>
 * <li>the mobile gateway (mobile-gateway.example/gateway-war/gateway, form field api_name) for the commands in
 * COMMANDS (the roadside commands are RoadsideHandler's), and the button and menu images (/images/NAME.png,
 * one solid colour a name);</li>
 * <li>the clubs' OAuth service (www.motorclub.example/oauth/CLUB/): the sign-in page (authorize: membership number
 * and postal code for members, postal code for non-members, then a redirect to the app's redirect address with a
 * one-time code), token, validate, member (the membership behind a token) and logout;</li>
 * <li>the logging and click-tracking posts, the FAQ, news, join and member offer pages.</li>
 * </ul>
 * Everything is computed from data/club.json and what the requests sent; tokens, push registrations with their
 * inboxes, vehicles and calls are kept in memory while the server runs. Texts sent encrypted (the club's
 * encryption_key) use the app's scheme: AES-128/CBC/PKCS5 under the first 16 bytes of SHA-256 of the key, random IV
 * first, Base64.
 */
public class ClubHandler implements Handler {

	/** The gateway commands answered here. */
	public static final Set<String> COMMANDS = new HashSet<String>(Arrays.asList("getTrackingID", "getAppInfo", "verifyAppID",
			"getP5DynamicContent", "getDynamicMenuContents", "registerAndroidDeviceForFCMPush", "get_address_by_postalcode",
			"validate_membership", "validate_membership_status", "LogMemberValidation", "getNotificationCount",
			"getNotificationCenter", "getNotificationDetails", "updateNotificationCenter", "deleteNotificationCenterMessage",
			"getCallDetails", "mySavedVehicles", "updateVehicle", "deleteVehicle", "addReplaceVehicle", "get_car_years",
			"get_car_makes", "get_car_models", "get_car_engine", "ChangePushDeviceStatus", "updateLanguage", "getMapsCustomerKey"));

	private static final String[] OAUTH_CLUBS = { "285", "277", "290", "273", "272", "288", "282", "286", "275" };

	private static ClubHandler instance;

	private JsonObject data;
	private final Map<String, JsonObject> members = new HashMap<String, JsonObject>();
	private final Set<String> trackingIds = new HashSet<String>();
	/** Push token -> emp_device_push_id; push id -> inbox; push id -> its settings. */
	private final Map<String, String> pushIds = new HashMap<String, String>();
	private final Map<String, List<JsonObject>> inboxes = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> pushSettings = new HashMap<String, JsonObject>();
	/** One-time codes and access tokens -> the sign-in they stand for. */
	private final Map<String, Grant> codes = new HashMap<String, Grant>();
	private final Map<String, Grant> tokens = new HashMap<String, Grant>();
	/** Member -> vehicles (with "changed"/"created" times of the clock) and deleted ids (id, time). */
	private final Map<String, List<JsonObject>> vehicles = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<String[]>> deletedVehicles = new HashMap<String, List<String[]>>();
	private final Map<String, JsonObject> calls = new HashMap<String, JsonObject>();
	private long clock = 1000;
	private int counter;

	private static class Grant {
		String club;
		JsonObject member;
		String postalCode;
		String clientId;
	}

	public ClubHandler() {
		instance = this;
	}

	// ---- for the other handlers ------------------------------------------------------------------------------------

	/** The member with this membership number, or null. */
	public static synchronized JsonObject member(String number) throws IOException {
		instance.load();
		return number == null ? null : instance.members.get(number.trim());
	}

	/** The member an OAuth access token stands for, or null (unknown token, or a non-member sign-in). */
	public static synchronized JsonObject memberOfToken(String token) throws IOException {
		instance.load();
		Grant grant = token == null ? null : instance.tokens.get(token);
		return grant == null ? null : grant.member;
	}

	/** Sets the member's roadside call as getCallDetails reports it (state AS, ER, DI, OS, UT; eta like "10:45AM"); a null state ends it. */
	public static synchronized void setCall(String member, String state, String eta) throws IOException {
		instance.load();
		if (state == null) {
			instance.calls.remove(member);
		} else {
			JsonObject call = new JsonObject();
			call.addProperty("state", state);
			call.addProperty("eta", eta);
			instance.calls.put(member, call);
		}
	}

	/** The club's key behind its encryption_key (for the web roadside page's encrypted fields). */
	public static String clubKey(String club) {
		return "rra-key-" + club;
	}

	public static String encrypt(String key, String text) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text, or null when it does not decrypt under the key. */
	public static String decrypt(String key, String data) {
		try {
			byte[] in = Base64.getDecoder().decode(data);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec aesKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	// ---- dispatch --------------------------------------------------------------------------------------------------

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		String host = exchange.host();
		String path = exchange.path();
		synchronized (ClubHandler.class) {
			load();
			if (host.equals("mobile-gateway.example")) {
				if (path.equals("/gateway-war/gateway")) {
					String command = exchange.param("api_name");
					if (command == null || !COMMANDS.contains(command)) {
						return false;
					}
					exchange.json(gateway(command, exchange));
					return true;
				}
				if (path.startsWith("/images/") && path.endsWith(".png")) {
					exchange.send(200, "image/png", png(path));
					return true;
				}
			} else if (host.equals("mobile-api.example") && path.startsWith("/service/log")
					|| host.equals("member-portal.example") && path.equals("/CAA-war/trackMenuButtonClicks")
					|| host.equals("notify-app.example") && path.equals("/service/trackURLAccessClicks")) {
				exchange.json(ok());
				return true;
			} else if (host.equals("www.motorclub.example")) {
				if (path.startsWith("/oauth/")) {
					oauth(exchange, path.substring("/oauth/".length()));
					return true;
				}
				return page(exchange, path);
			} else if (host.equals("motorclub.example") && path.equals("/service-war/getFaq")) {
				boolean french = "fr".equals(exchange.param("language"));
				html(exchange, 200, french ? "FAQ" : "FAQ", french
						? "<h2>Comment demander l'assistance routière?</h2><p>Touchez Demander l'assistance routière sur l'accueil.</p>"
						: "<h2>How do I request roadside assistance?</h2><p>Tap Request roadside assistance on Home.</p>"
								+ "<h2>Where is my membership card?</h2><p>Swipe the greeting on Home to the left.</p>");
				return true;
			} else if (host.equals("www.club.example") && path.equals("/oauth/callback")) {
				html(exchange, 200, "Signed in", "<p>You are signed in. Return to the app.</p>");
				return true;
			}
		}
		return false;
	}

	private void load() throws IOException {
		if (data != null) {
			return;
		}
		data = StandInServer.data("club.json").getAsJsonObject();
		for (JsonElement member : data.getAsJsonArray("members")) {
			JsonObject m = member.getAsJsonObject();
			members.put(text(m, "member_number"), m);
			if (m.has("call")) {
				calls.put(text(m, "member_number"), m.getAsJsonObject("call"));
			}
		}
		for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("vehicles").entrySet()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement vehicle : entry.getValue().getAsJsonArray()) {
				JsonObject v = vehicle.getAsJsonObject().deepCopy();
				v.addProperty("created", clock);
				v.addProperty("changed", clock);
				list.add(v);
			}
			vehicles.put(entry.getKey(), list);
		}
	}

	// ---- the gateway -----------------------------------------------------------------------------------------------

	private JsonObject gateway(String command, Exchange exchange) {
		String number = exchange.trimmed("membershipNumber");
		if (command.equals("getTrackingID")) {
			String serial = exchange.header("serial_number");
			String id = "TRK-" + Integer.toHexString((serial == null ? "" : serial).hashCode() & 0xfffffff) + "-" + (++counter);
			trackingIds.add(id);
			JsonObject answer = ok();
			answer.addProperty("trackingId", id);
			return answer;
		} else if (command.equals("getAppInfo")) {
			if (!text(data, "applicationId").equals(exchange.trimmed("applicationId"))) {
				return error("3", "Unknown application");
			}
			return appInfo();
		} else if (command.equals("verifyAppID")) {
			if (!text(data, "applicationId").equals(exchange.trimmed("applicationId"))) {
				return error("3", "Unknown application");
			}
			JsonObject times = new JsonObject();
			times.addProperty("dynamicP5ContentTimestamp", text(data.getAsJsonObject("content"), "timestamp"));
			times.addProperty("dynamicMenuContentTimestamp", text(data.getAsJsonObject("menu"), "timestamp"));
			JsonObject answer = ok();
			answer.add("parameters", array(times));
			return answer;
		} else if (command.equals("getP5DynamicContent")) {
			return dynamicContent(exchange);
		} else if (command.equals("getDynamicMenuContents")) {
			return dynamicMenu(exchange);
		} else if (command.equals("registerAndroidDeviceForFCMPush")) {
			return register(exchange);
		} else if (command.equals("get_address_by_postalcode")) {
			String club = clubOfPostalCode(exchange.trimmed("postalCode"));
			if (club == null) {
				return error("1", "No club serves this postal code");
			}
			JsonObject answer = ok();
			answer.addProperty("club_id", club);
			return answer;
		} else if (command.equals("validate_membership") || command.equals("validate_membership_status")) {
			JsonObject member = members.get(number);
			String postal = normalPostal(exchange.trimmed("postalCode"));
			if (member == null) {
				return error("2", "No membership with this number");
			}
			if (!postal.equals("") && !postal.equals(normalPostal(text(member, "postal_code")))) {
				return error("1", "The membership number and postal code do not match");
			}
			JsonObject answer = ok();
			answer.addProperty("club_id", clubOf(member));
			answer.add("membership_info", membershipInfo(member));
			return answer;
		} else if (command.equals("LogMemberValidation")) {
			return trackingIds.contains(exchange.trimmed("trackingId")) ? ok() : error("1", "Unknown tracking id");
		} else if (command.equals("getCallDetails")) {
			if (!members.containsKey(number)) {
				return error("2", "No membership with this number");
			}
			JsonObject call = calls.get(number);
			if (call == null) {
				call = new JsonObject();
				call.addProperty("state", "N/A");
				call.addProperty("eta", "N/A");
			}
			JsonObject answer = ok();
			answer.add("call_info", call.deepCopy());
			return answer;
		} else if (command.equals("getMapsCustomerKey")) {
			if (!members.containsKey(number)) {
				return error("2", "No membership with this number");
			}
			JsonObject answer = ok();
			answer.addProperty("cust_key", "CK" + Integer.toHexString(number.hashCode()).toUpperCase());
			return answer;
		} else if (command.startsWith("get_car_")) {
			return cars(command, exchange);
		} else if (command.equals("mySavedVehicles") || command.equals("updateVehicle") || command.equals("deleteVehicle")
				|| command.equals("addReplaceVehicle")) {
			return vehicles(command, exchange, number);
		}
		return notifications(command, exchange);
	}

	private JsonObject appInfo() {
		JsonObject oauth = new JsonObject();
		String base = text(data, "oauthBase");
		for (String id : OAUTH_CLUBS) {
			JsonObject club = data.getAsJsonObject("clubs").getAsJsonObject(id);
			JsonObject app = new JsonObject();
			for (String key : new String[] { "secure_login", "secure_login_non_member", "barcode", "mobile_join_caa", "service_caa",
					"st_enabled", "membership_card" }) {
				app.addProperty(key, text(club, key));
			}
			app.addProperty("service_tracker_url", "https://www.motorclub.example/tracker?club=" + id);
			app.addProperty("encryption_key", encrypt(text(data, "passphrase"), clubKey(id)));
			for (String language : new String[] { "en", "fr" }) {
				for (boolean nonMember : new boolean[] { false, true }) {
					JsonObject segment = new JsonObject();
					String clientId = "caa-mobile-" + id + (nonMember ? "-nm" : "");
					segment.addProperty("redirect_url", text(data, "redirectUrl"));
					segment.addProperty("scope", nonMember ? "guest" : "member");
					segment.addProperty("grant_type", "authorization_code");
					segment.addProperty("token_url", base + id + "/token");
					segment.addProperty("token_url_parm", "");
					segment.addProperty("client_secret", secret(clientId));
					segment.addProperty("authorization_url", base + id + "/authorize");
					segment.addProperty("authorization_url_with_qs", base + id + "/authorize?client_id=" + clientId);
					segment.addProperty("member_validate_url", base + id + "/validate");
					segment.addProperty("expire_in", text(data, "expireIn"));
					segment.addProperty("client_id", clientId);
					segment.addProperty("resource_url", base + id + "/member");
					segment.addProperty("join_caa_action", text(club, "join_caa_action") + (language.equals("fr") && text(club, "join_caa_action").startsWith("http") ? "&lang=fr" : ""));
					segment.addProperty("join_service_now_action", text(club, "join_service_now_action"));
					segment.addProperty("logout_url", base + id + "/logout");
					app.add(nonMember ? language + "_non_member" : language, segment);
				}
			}
			oauth.add(id, app);
		}
		JsonObject parameters = new JsonObject();
		parameters.addProperty("cipher", text(data, "cipher"));
		JsonObject googleplay = new JsonObject();
		googleplay.addProperty("encrypt", text(data, "encrypt"));
		JsonObject answer = ok();
		answer.add("parameters", array(parameters));
		answer.add("googleplay", googleplay);
		answer.add("OAuth", oauth);
		return answer;
	}

	private static String secret(String clientId) {
		return "secret-" + Integer.toHexString(clientId.hashCode());
	}

	/** Whether a row is shown to this caller: its audience (memberFlag "1" is a member) and its clubs. */
	private static boolean shown(JsonObject row, Exchange exchange) {
		boolean member = "1".equals(exchange.param("memberFlag"));
		String audience = text(row, "audience");
		if (audience.equals("member") && !member || audience.equals("nonmember") && member) {
			return false;
		}
		if (row.has("clubs")) {
			for (JsonElement club : row.getAsJsonArray("clubs")) {
				if (club.getAsString().equals(exchange.param("clubId"))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private static JsonObject strip(JsonObject row) {
		JsonObject copy = row.deepCopy();
		copy.remove("audience");
		copy.remove("clubs");
		return copy;
	}

	private JsonObject dynamicContent(Exchange exchange) {
		JsonObject content = data.getAsJsonObject("content");
		JsonArray contents = new JsonArray();
		for (Map.Entry<String, JsonElement> screen : content.getAsJsonObject("screens").entrySet()) {
			JsonArray rows = new JsonArray();
			for (JsonElement row : screen.getValue().getAsJsonArray()) {
				if (shown(row.getAsJsonObject(), exchange)) {
					rows.add(strip(row.getAsJsonObject()));
				}
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("screenId", screen.getKey());
			entry.add("dynamicContents", rows);
			contents.add(entry);
		}
		JsonObject answer = ok();
		answer.addProperty("dynamicContentTimestamp", text(content, "timestamp"));
		answer.add("contents", contents);
		return answer;
	}

	private JsonObject dynamicMenu(Exchange exchange) {
		JsonObject menu = data.getAsJsonObject("menu");
		JsonArray rows = new JsonArray();
		for (JsonElement row : menu.getAsJsonArray("entries")) {
			if (shown(row.getAsJsonObject(), exchange)) {
				rows.add(strip(row.getAsJsonObject()));
			}
		}
		JsonObject answer = ok();
		answer.addProperty("dynamicMenuContentTimestamp", text(menu, "timestamp"));
		answer.add("dynamicMenuContents", rows);
		return answer;
	}

	private JsonObject register(Exchange exchange) {
		String token = exchange.trimmed("newToken");
		if (token.equals("")) {
			return error("1", "No push token");
		}
		String id = pushIds.get(token);
		if (id == null) {
			id = pushIds.get(exchange.trimmed("oldToken"));
		}
		if (id == null) {
			id = "EMP" + (100000 + ++counter);
			List<JsonObject> inbox = new ArrayList<JsonObject>();
			for (JsonElement message : data.getAsJsonArray("notifications")) {
				JsonObject copy = message.getAsJsonObject().deepCopy();
				copy.addProperty("read", "0");
				inbox.add(copy);
			}
			inboxes.put(id, inbox);
		}
		pushIds.put(token, id);
		JsonObject settings = new JsonObject();
		settings.addProperty("membershipNumber", exchange.trimmed("membershipNumber"));
		settings.addProperty("language", exchange.trimmed("language"));
		settings.addProperty("pushEnabled", exchange.trimmed("pushEnabled"));
		pushSettings.put(id, settings);
		JsonObject answer = ok();
		answer.addProperty("emp_device_push_id", id);
		return answer;
	}

	private JsonObject notifications(String command, Exchange exchange) {
		String pushId = exchange.trimmed("empDevicePushId");
		List<JsonObject> inbox = inboxes.get(pushId);
		if (inbox == null) {
			return error("1", "Unknown device");
		}
		if (command.equals("ChangePushDeviceStatus")) {
			pushSettings.get(pushId).addProperty("pushEnabled", exchange.trimmed("pushEnabled"));
			pushSettings.get(pushId).addProperty("devicePushEnabled", exchange.trimmed("devicePushEnabled"));
			return ok();
		} else if (command.equals("updateLanguage")) {
			pushSettings.get(pushId).addProperty("language", exchange.trimmed("language"));
			return ok();
		} else if (command.equals("getNotificationCount")) {
			int unread = 0;
			for (JsonObject message : inbox) {
				if (text(message, "read").equals("0")) {
					unread++;
				}
			}
			JsonObject answer = ok();
			answer.addProperty("unread_count", unread);
			return answer;
		} else if (command.equals("getNotificationCenter")) {
			JsonArray list = new JsonArray();
			for (JsonObject message : inbox) {
				list.add(message.deepCopy());
			}
			JsonObject answer = ok();
			answer.add("notifications", list);
			return answer;
		}
		JsonObject message = null;
		for (JsonObject m : inbox) {
			if (text(m, "id").equals(exchange.trimmed("notificationId"))) {
				message = m;
			}
		}
		if (message == null) {
			return error("2", "No such message");
		}
		if (command.equals("getNotificationDetails")) {
			JsonObject answer = ok();
			answer.add("notification_details", message.deepCopy());
			return answer;
		} else if (command.equals("updateNotificationCenter")) {
			message.addProperty("read", "1");
		} else {
			inbox.remove(message);
		}
		return ok();
	}

	private JsonObject cars(String command, Exchange exchange) {
		JsonObject cars = data.getAsJsonObject("cars");
		String year = exchange.trimmed("year");
		JsonArray list = new JsonArray();
		String field;
		if (command.equals("get_car_years")) {
			field = "years";
			list = cars.getAsJsonArray("years").deepCopy();
		} else {
			JsonObject makes = cars.getAsJsonObject("makes");
			if (!contains(cars.getAsJsonArray("years"), year)) {
				return error("1", "Unknown year");
			}
			if (command.equals("get_car_makes")) {
				field = "makes";
				for (Map.Entry<String, JsonElement> make : makes.entrySet()) {
					if (text(make.getValue().getAsJsonObject(), "from").compareTo(year) <= 0) {
						list.add(make.getKey());
					}
				}
			} else {
				JsonObject make = makes.getAsJsonObject(exchange.trimmed("make"));
				if (make == null || text(make, "from").compareTo(year) > 0) {
					return error("1", "Unknown make");
				}
				JsonObject models = make.getAsJsonObject("models");
				if (command.equals("get_car_models")) {
					field = "models";
					for (String model : models.keySet()) {
						list.add(model);
					}
				} else if (command.equals("get_car_engine")) {
					field = "engines";
					JsonElement engines = models.get(exchange.trimmed("model"));
					if (engines == null) {
						return error("1", "Unknown model");
					}
					list = engines.getAsJsonArray().deepCopy();
				} else {
					return error("1", "Unknown request");
				}
			}
		}
		JsonObject answer = ok();
		answer.add(field, list);
		return answer;
	}

	private JsonObject vehicles(String command, Exchange exchange, String number) {
		if (!members.containsKey(number)) {
			return error("2", "No membership with this number");
		}
		List<JsonObject> list = vehicles.get(number);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			vehicles.put(number, list);
		}
		if (command.equals("mySavedVehicles")) {
			long since = -1;
			try {
				since = Long.parseLong(exchange.trimmed("lastSyncDate"));
			} catch (NumberFormatException e) {
				// no sync yet: everything is new
			}
			JsonArray created = new JsonArray();
			JsonArray updated = new JsonArray();
			JsonArray deleted = new JsonArray();
			for (JsonObject vehicle : list) {
				JsonObject row = vehicle.deepCopy();
				row.remove("created");
				row.remove("changed");
				if (vehicle.get("created").getAsLong() > since) {
					created.add(row);
				} else if (vehicle.get("changed").getAsLong() > since) {
					updated.add(row);
				}
			}
			List<String[]> gone = deletedVehicles.get(number);
			if (gone != null && since >= 0) {
				for (String[] vehicle : gone) {
					if (Long.parseLong(vehicle[1]) > since) {
						deleted.add(vehicle[0]);
					}
				}
			}
			JsonObject answer = ok();
			answer.add("new_vehicles", created);
			answer.add("updated_vehicles", updated);
			answer.add("deleted_vehicles", deleted);
			answer.addProperty("sync_ts", String.valueOf(clock));
			return answer;
		}
		String id = exchange.trimmed("vehicleID");
		JsonObject vehicle = null;
		for (JsonObject v : list) {
			if (text(v, "id").equals(id)) {
				vehicle = v;
			}
		}
		clock++;
		if (command.equals("addReplaceVehicle") && vehicle == null) {
			vehicle = new JsonObject();
			vehicle.addProperty("id", "V" + (++counter + 1000));
			vehicle.addProperty("status", "0");
			vehicle.addProperty("created", clock);
			list.add(vehicle);
		} else if (vehicle == null) {
			return error("2", "No such vehicle");
		}
		if (command.equals("deleteVehicle")) {
			list.remove(vehicle);
			List<String[]> gone = deletedVehicles.get(number);
			if (gone == null) {
				gone = new ArrayList<String[]>();
				deletedVehicles.put(number, gone);
			}
			gone.add(new String[] { id, String.valueOf(clock) });
			return ok();
		}
		if (command.equals("addReplaceVehicle")) {
			vehicle.addProperty("type", exchange.trimmed("vehicleType"));
		}
		vehicle.addProperty("year", exchange.trimmed("vehicleYear"));
		vehicle.addProperty("make", exchange.trimmed("vehicleMake"));
		vehicle.addProperty("model", exchange.trimmed("vehicleModel"));
		vehicle.addProperty("colour", exchange.trimmed("vehicleColor"));
		vehicle.addProperty("changed", clock);
		JsonObject answer = ok();
		if (command.equals("addReplaceVehicle")) {
			JsonObject row = new JsonObject();
			for (String key : new String[] { "id", "type", "year", "make", "model" }) {
				row.addProperty(key, text(vehicle, key));
			}
			row.addProperty("color", text(vehicle, "colour"));
			answer.add("vehicle", row);
		}
		return answer;
	}

	// ---- members and postal codes ----------------------------------------------------------------------------------

	private static String normalPostal(String postal) {
		return postal == null ? "" : postal.replace(" ", "").toUpperCase();
	}

	/** The club of a Canadian postal code (A1A 1A1, the space optional) by its first two or one letters; null for none. */
	private String clubOfPostalCode(String postal) {
		String code = normalPostal(postal);
		if (!code.matches("[A-Z][0-9][A-Z][0-9][A-Z][0-9]")) {
			return null;
		}
		JsonObject prefixes = data.getAsJsonObject("postalPrefixes");
		if (prefixes.has(code.substring(0, 2))) {
			return text(prefixes, code.substring(0, 2));
		}
		return prefixes.has(code.substring(0, 1)) ? text(prefixes, code.substring(0, 1)) : null;
	}

	/** A membership number holds its club in digits 3 to 5. */
	private static String clubOf(JsonObject member) {
		return text(member, "member_number").substring(3, 6);
	}

	private static JsonObject membershipInfo(JsonObject member) {
		JsonObject info = member.deepCopy();
		info.remove("call");
		return info;
	}

	// ---- OAuth -----------------------------------------------------------------------------------------------------

	private Grant grant(String authorization) {
		// The scheme name is matched case-sensitively, so "bearer x" finds no grant. HTTP treats
		// authentication scheme names as case-insensitive.
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			return null;
		}
		return tokens.get(authorization.substring("Bearer ".length()).trim());
	}

	private void oauth(Exchange exchange, String rest) throws IOException {
		int slash = rest.indexOf('/');
		String club = slash < 0 ? rest : rest.substring(0, slash);
		String what = slash < 0 ? "" : rest.substring(slash + 1);
		if (!data.getAsJsonObject("clubs").has(club)) {
			html(exchange, 404, "Not found", "<p>No such club.</p>");
			return;
		}
		if (what.equals("authorize")) {
			authorize(exchange, club);
		} else if (what.equals("token")) {
			String code = exchange.trimmed("code");
			Grant grant = codes.remove(code);
			String clientId = exchange.trimmed("client_id");
			// Every failure, a wrong client_secret included, answers 400 invalid_grant. OAuth 2.0
			// answers a failed client authentication with invalid_client, and client credentials
			// are read only from the request parameters, not from HTTP Basic authentication, which
			// the standard requires a server to accept.
			if (grant == null || !grant.club.equals(club) || !grant.clientId.equals(clientId)
					|| !secret(clientId).equals(exchange.trimmed("client_secret"))
					|| !text(data, "redirectUrl").equals(exchange.trimmed("redirect_uri"))
					|| !"authorization_code".equals(exchange.trimmed("grant_type"))) {
				JsonObject error = new JsonObject();
				error.addProperty("error", "invalid_grant");
				exchange.json(400, error);
				return;
			}
			// Tokens never expire here: one stays valid until logout or until the process ends,
			// whatever expires_in announces. In OAuth 2.0, expires_in is the token's lifetime.
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, grant);
			JsonObject answer = new JsonObject();
			answer.addProperty("access_token", token);
			answer.addProperty("token_type", "Bearer");
			// text() gives a String, so expires_in goes out as a JSON string. OAuth 2.0 sends
			// numeric values such as expires_in as JSON numbers.
			answer.addProperty("expires_in", text(data, "expireIn"));
			exchange.json(answer);
		} else {
			Grant grant = grant(exchange.header("Authorization"));
			if (grant == null || !grant.club.equals(club)) {
				JsonObject error = new JsonObject();
				error.addProperty("error", "invalid_token");
				exchange.json(401, error);
				return;
			}
			if (what.equals("validate")) {
				JsonObject answer = new JsonObject();
				answer.addProperty("valid_member", grant.member != null && active(grant.member));
				exchange.json(answer);
			} else if (what.equals("member")) {
				if (grant.member == null) {
					exchange.json(error("2", "This sign-in has no membership"));
				} else {
					JsonObject answer = ok();
					answer.addProperty("club_id", clubOf(grant.member));
					answer.add("membership_info", membershipInfo(grant.member));
					exchange.json(answer);
				}
			} else if (what.equals("logout")) {
				tokens.values().remove(grant);
				exchange.json(ok());
			} else {
				html(exchange, 404, "Not found", "<p>No such page.</p>");
			}
		}
	}

	private static boolean active(JsonObject member) {
		return Arrays.asList("A", "P", "B", "C", "T").contains(text(member, "membership_status"));
	}

	/** The sign-in page (GET) and its form (POST); a good sign-in redirects to redirect_uri?code=CODE. */
	private void authorize(Exchange exchange, String club) throws IOException {
		String clientId = exchange.trimmed("client_id");
		String redirect = exchange.trimmed("redirect_uri");
		boolean nonMember = clientId.equals("caa-mobile-" + club + "-nm");
		// response_type is never checked, though OAuth 2.0 requires it to be "code" for this flow.
		// The hidden field below only posts "code" back into the form.
		if (!clientId.equals("caa-mobile-" + club) && !nonMember || !redirect.equals(text(data, "redirectUrl"))) {
			html(exchange, 400, "Sign-in error", "<p>Unknown application.</p>");
			return;
		}
		String number = exchange.trimmed("membership_number");
		String postal = exchange.trimmed("postal_code");
		String error = "";
		if (exchange.method().equals("POST")) {
			Grant grant = new Grant();
			grant.club = club;
			grant.clientId = clientId;
			grant.postalCode = postal;
			if (nonMember) {
				if (clubOfPostalCode(postal) == null) {
					error = "Please enter a valid postal code.";
				}
			} else {
				grant.member = members.get(number);
				if (grant.member == null || !clubOf(grant.member).equals(club)
						|| !normalPostal(postal).equals(normalPostal(text(grant.member, "postal_code")))) {
					error = "The membership number and postal code do not match our records.";
				}
			}
			if (error.equals("")) {
				String code = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
				codes.put(code, grant);
				// The redirect carries the code alone: a state parameter sent with the request is
				// not passed back. OAuth 2.0 requires the server to return state unchanged
				// whenever the client sent one.
				exchange.responseHeader("Location", redirect + "?code=" + code);
				exchange.send(302, "text/plain", new byte[0]);
				return;
			}
		} else {
			number = exchange.header("Member_Number") == null ? "" : exchange.header("Member_Number");
			postal = exchange.header("Postal_Code") == null ? "" : exchange.header("Postal_Code");
		}
		String name = text(data.getAsJsonObject("clubs").getAsJsonObject(club), "name");
		StringBuilder form = new StringBuilder();
		form.append("<form method=\"post\" action=\"authorize\">");
		form.append(hidden("client_id", clientId)).append(hidden("redirect_uri", redirect))
				.append(hidden("response_type", "code")).append(hidden("scope", exchange.trimmed("scope")));
		if (!nonMember) {
			form.append("<p><label>Membership number <input name=\"membership_number\" value=\"").append(escape(number)).append("\"></label></p>");
		}
		form.append("<p><label>Postal code <input name=\"postal_code\" value=\"").append(escape(postal)).append("\"></label></p>");
		form.append("<p><button type=\"submit\">Sign in</button></p></form>");
		html(exchange, 200, name + " sign-in", (error.equals("") ? "" : "<p class=\"error\">" + error + "</p>") + form);
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
	}

	// ---- web pages -------------------------------------------------------------------------------------------------

	private boolean page(Exchange exchange, String path) throws IOException {
		if (path.equals("/news") || path.equals("/nouvelles")) {
			html(exchange, 200, "Club news", "<p>Spring tune-up offers at approved auto repair shops.</p>");
		} else if (path.equals("/join")) {
			html(exchange, 200, "Join CAA", "<p>Join " + escape(clubName(exchange.param("club")))
					+ " today: roadside assistance, savings and more.</p>");
		} else if (path.startsWith("/offers/")) {
			html(exchange, 200, "Member offer", "<p>Save 10% on a spring tune-up.</p>");
		} else if (path.startsWith("/member/")) {
			Grant grant = grant(exchange.header("Authorization"));
			if (grant == null || grant.member == null) {
				html(exchange, 401, "Sign in", "<p>Please sign in to see your member offers.</p>");
			} else {
				html(exchange, 200, "My member offers", "<p>Offers for " + escape(text(grant.member, "first_name")) + ".</p>");
			}
		} else {
			return false;
		}
		return true;
	}

	private String clubName(String club) {
		JsonObject clubs = data.getAsJsonObject("clubs");
		return club != null && clubs.has(club) ? text(clubs.getAsJsonObject(club), "name") : "CAA";
	}

	/** A 96x48 PNG of one colour, the colour taken from the image's name. */
	private static byte[] png(String name) throws IOException {
		int rgb = name.hashCode() & 0x7f7f7f;
		int width = 96, height = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		writeInt(out, body.length);
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.write(typeBytes);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16 & 0xff);
		out.write(value >>> 8 & 0xff);
		out.write(value & 0xff);
	}

	// ---- JSON helpers ----------------------------------------------------------------------------------------------

	private static JsonArray array(JsonObject object) {
		JsonArray array = new JsonArray();
		array.add(object);
		return array;
	}
}
