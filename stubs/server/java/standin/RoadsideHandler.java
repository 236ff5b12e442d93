package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static standin.StandInServer.contains;
import static standin.StandInServer.distance;
import static standin.StandInServer.error;
import static standin.StandInServer.escape;
import static standin.StandInServer.html;
import static standin.StandInServer.ok;
import static standin.StandInServer.text;

/**
 * Stand-in server (stubs/server): club app: roadside assistance, battery quotes, POI and gas search. It answers
 * <ul>
 * <li>the mobile gateway (mobile-gateway.example/gateway-war/gateway, form field api_name) for the commands in COMMANDS:
 * the club's service status and advisory, the problem tree, vehicles by VIN, roadside requests (submit, cancel, status;
 * a request sets the member's call that ClubHandler reports on Home), the encrypted service tracker address, battery
 * quotes, the cheapest and nearest gas station, POI searches in a map view (extent) or around a point (expand), POI
 * details and the spoken-text address;</li>
 * <li>the web roadside request form (member-portal.example/CAA-console/AddSubmitRRA.action, member and postal code
 * encrypted with the club's key) and its submission (SubmitRRA.action);</li>
 * <li>the service tracker page (www.motorclub.example/tracker) and the POI photos, slide show and spoken text
 * (poi-service.example/api/GetPoi, /api/tts): plain placeholders.</li>
 * </ul>
 * Everything is computed from data/roadside.json and the request; roadside requests are kept in memory.
 */
public class RoadsideHandler implements Handler {

	/** The gateway commands answered here. */
	public static final Set<String> COMMANDS = new HashSet<String>(Arrays.asList("getOutOfServiceStatus",
			"getClubAdvisoryMessage", "problem_tree", "getVehicleInformation", "submit_roadside_request", "cancel_roadside_request",
			"update_rra_status", "getEncryptedUser", "get_battery_quote", "getCheapestGasStation", "getNearestGasStation",
			"poi_extent_search", "poi_expand_search", "gas_extent_search", "gas_expand_search", "poi_detail_search", "TextToSpeech"));

	/** The app's one-letter category identifiers and the names the answers group POIs under. */
	private static final String[] CATEGORIES = {"L", "LODGING", "R", "RESTAURANT", "A", "ATTRACTION", "J", "GAS", "P", "AAR",
			"C", "COE", "T", "AAAOFFICE", "Q", "EVCS", "D", "CAMPGROUND"};
	/** The first letters of each province's postal codes. */
	private static final String[] POSTAL_LETTERS = {"AB", "T", "BC", "V", "MB", "R", "NB", "E", "NL", "A", "NS", "B", "NT", "X",
			"NU", "X", "ON", "KLMNP", "PE", "C", "QC", "GHJ", "SK", "S", "YT", "Y"};
	private static final String VIN_YEARS = "ABCDEFGHJKLMNPRSTVWXY";
	private static final double EARTH_RADIUS_KM = 6371.0;
	/** How many POIs a search around a point (expand) finds, and how far a search without a view reaches (km). */
	private static final int NEAREST = 10;
	private static final double REACH_KM = 25;
	/** How far a search around a point reaches beyond the nearest POI (km). */
	private static final double EXPAND_KM = 250;

	private JsonObject data;
	private final Map<String, JsonObject> requests = new LinkedHashMap<String, JsonObject>();
	private int counter = 100000;

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		String host = exchange.host();
		String path = exchange.path();
		synchronized (RoadsideHandler.class) {
			load();
			if (host.equals("mobile-gateway.example") && path.equals("/gateway-war/gateway")) {
				String command = exchange.param("api_name");
				if (command == null || !COMMANDS.contains(command)) {
					return false;
				}
				if (command.equals("getEncryptedUser") || command.equals("TextToSpeech")) {
					exchange.text(200, "text/plain; charset=utf-8", command.equals("TextToSpeech") ? speech(exchange) : encryptedUser(exchange));
				} else {
					exchange.json(gateway(command, exchange));
				}
			} else if (host.equals("member-portal.example") && path.equals("/CAA-console/AddSubmitRRA.action")) {
				webForm(exchange);
			} else if (host.equals("member-portal.example") && path.equals("/CAA-console/SubmitRRA.action")) {
				webSubmit(exchange);
			} else if (host.equals("www.motorclub.example") && path.equals("/tracker")) {
				tracker(exchange);
			} else if (host.equals("poi-service.example") && path.equals("/api/GetPoi")) {
				poiPhotos(exchange);
			} else if (host.equals("poi-service.example") && path.equals("/api/tts")) {
				exchange.send(200, "audio/wav", tones(exchange.field("text")));
			} else {
				return false;
			}
			return true;
		}
	}

	private void load() throws IOException {
		if (data == null) {
			data = StandInServer.data("roadside.json").getAsJsonObject();
		}
	}

	private JsonObject gateway(String command, Exchange exchange) throws IOException {
		String club = exchange.field("clubId");
		boolean french = exchange.field("language").equals("fr");
		if (command.equals("getOutOfServiceStatus")) {
			JsonObject out = data.getAsJsonObject("outOfService");
			return out.has(club) ? error("1", text(out, club)) : ok();
		} else if (command.equals("getClubAdvisoryMessage")) {
			JsonObject advisory = data.getAsJsonObject("advisories").getAsJsonObject(club);
			if (advisory == null) {
				advisory = new JsonObject();
				advisory.addProperty("message_en", "");
				advisory.addProperty("message_fr", "");
			}
			JsonObject answer = ok();
			answer.add("advisory", advisory.deepCopy());
			return answer;
		} else if (command.equals("problem_tree")) {
			return problems(exchange.field("categoryId"), french);
		} else if (command.equals("getVehicleInformation")) {
			return vehicle(exchange.field("vin").toUpperCase(Locale.ROOT));
		} else if (command.equals("submit_roadside_request")) {
			return submit(exchange);
		} else if (command.equals("cancel_roadside_request") || command.equals("update_rra_status")) {
			return status(command, exchange.field("csiID"), exchange.field("state"));
		} else if (command.equals("get_battery_quote")) {
			return battery(exchange);
		} else if (command.equals("getCheapestGasStation") || command.equals("getNearestGasStation")) {
			return gas(command.equals("getCheapestGasStation"), exchange);
		} else if (command.equals("poi_detail_search")) {
			return details(exchange.field("id"));
		}
		return search(command, exchange);
	}

	// ---- roadside requests -----------------------------------------------------------------------------------------

	/** The top of the problem tree, a category's children, or a leaf: its problem status, pacesetter code and text. */
	private JsonObject problems(String id, boolean french) {
		JsonArray level = data.getAsJsonArray("problems");
		JsonObject node = null;
		if (!id.equals("")) {
			node = problem(level, id);
			if (node == null) {
				return error("1", "Unknown problem category " + id);
			}
			level = node.getAsJsonArray("children");
		}
		JsonObject answer = ok();
		JsonArray categories = new JsonArray();
		for (int i = 0; level != null && i < level.size(); i++) {
			JsonObject p = level.get(i).getAsJsonObject();
			JsonObject category = new JsonObject();
			category.addProperty("category_name", text(p, french ? "fr" : "en"));
			category.addProperty("content_text", text(p, french ? "text_fr" : "text_en"));
			category.addProperty("category_id", p.get("id").getAsInt());
			categories.add(category);
		}
		answer.add("categories", categories);
		if (level == null) {
			answer.addProperty("problem_status", text(node, "status"));
			answer.addProperty("pacesetter_code", text(node, "pacesetter"));
			answer.addProperty("content_text", text(node, french ? "text_fr" : "text_en"));
		}
		return answer;
	}

	private static JsonObject problem(JsonArray level, String id) {
		for (JsonElement element : level) {
			JsonObject p = element.getAsJsonObject();
			if (p.get("id").getAsString().equals(id)) {
				return p;
			}
			if (p.has("children")) {
				JsonObject child = problem(p.getAsJsonArray("children"), id);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/** Decodes a VIN: its check digit, the maker (first 3 characters), the model (first 8) and the model year (10th). */
	private JsonObject vehicle(String vin) {
		JsonObject codes = data.getAsJsonObject("vin");
		if (!vinChecks(vin)) {
			return error("1", "Not a valid VIN");
		}
		String make = text(codes.getAsJsonObject("wmi"), vin.substring(0, 3));
		String model = text(codes.getAsJsonObject("models"), vin.substring(0, 8));
		if (make.equals("") || model.equals("")) {
			return error("2", "This VIN is not in our system");
		}
		char code = vin.charAt(9);
		// Letters give 2010 to 2030 (A is 2010, Y is 2030) and digits give 2000 plus the digit.
		// Under the VIN standard these year codes repeat every 30 years, so A also means 1980 and
		// 1 also means 2031. This stub always picks this one cycle, so an A-coded VIN always reads
		// as 2010.
		int year = Character.isDigit(code) ? 2000 + code - '0' : 2010 + VIN_YEARS.indexOf(code);
		JsonObject vehicle = new JsonObject();
		vehicle.addProperty("year", String.valueOf(year));
		vehicle.addProperty("make", make);
		vehicle.addProperty("model", model);
		JsonObject answer = ok();
		answer.add("vehicle", vehicle);
		return answer;
	}

	private static boolean vinChecks(String vin) {
		if (vin.length() != 17 || !vin.matches("[A-HJ-NPR-Z0-9]{17}") || VIN_YEARS.indexOf(vin.charAt(9)) < 0 && !Character.isDigit(vin.charAt(9))) {
			return false;
		}
		int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
		String letters = "12345678012345070923456789";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = vin.charAt(i);
			int value = Character.isDigit(c) ? c - '0' : letters.charAt(c - 'A') - '0';
			sum += value * weights[i];
		}
		int check = sum % 11;
		return vin.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
	}

	/** A new request: its call number, its tracker address and the minutes until a service vehicle arrives. */
	private JsonObject submit(Exchange exchange) throws IOException {
		String number = exchange.field("MembershipNumber");
		JsonObject member = ClubHandler.member(number);
		if (member == null) {
			return error("1", "No membership with this number");
		}
		String province = exchange.field("StateCode");
		String postal = exchange.field("PostalCode").trim().toUpperCase(Locale.ROOT);
		if (exchange.field("StreetName").trim().equals("") || !postal.equals("") && !postalFits(postal, province)) {
			return error("601", "The address could not be validated");
		}
		String club = number.length() > 6 ? number.substring(3, 6) : "";
		int minutes = eta(club, number(exchange.field("Latitude")), number(exchange.field("Longitude")),
				exchange.field("TCode").equals("T6"));
		JsonObject request = open(number, club, minutes);
		request.addProperty("street", exchange.field("StreetName"));
		request.addProperty("problem", exchange.field("TCode"));
		JsonObject info = new JsonObject();
		info.addProperty("csiID", text(request, "csiID"));
		info.addProperty("raodside_request_url", "https://www.motorclub.example/tracker?club=" + club + "&csiID=" + text(request, "csiID"));
		info.addProperty("eta", String.valueOf(minutes));
		JsonObject answer = ok();
		answer.add("info", info);
		return answer;
	}

	private JsonObject open(String number, String club, int minutes) throws IOException {
		JsonObject request = new JsonObject();
		request.addProperty("csiID", "CSI" + (++counter));
		request.addProperty("member", number);
		request.addProperty("club", club);
		request.addProperty("state", "open");
		String arrival = new SimpleDateFormat("h:mma", Locale.US).format(new Date(System.currentTimeMillis() + minutes * 60000L));
		request.addProperty("eta", arrival);
		requests.put(text(request, "csiID"), request);
		ClubHandler.setCall(number, "AS", arrival);
		return request;
	}

	private static boolean postalFits(String postal, String province) {
		for (int i = 0; i < POSTAL_LETTERS.length; i += 2) {
			if (POSTAL_LETTERS[i].equals(province)) {
				return POSTAL_LETTERS[i + 1].indexOf(postal.charAt(0)) >= 0;
			}
		}
		return true;
	}

	/** Minutes to the nearest service vehicle of the club: 20, and 1.5 a kilometre; 15 more for a tow; 45 where unknown. */
	private int eta(String club, double lat, double lng, boolean tow) {
		JsonArray depots = data.getAsJsonObject("depots").getAsJsonArray(club);
		double km = -1;
		for (int i = 0; depots != null && !Double.isNaN(lat) && !Double.isNaN(lng) && i < depots.size(); i++) {
			JsonArray depot = depots.get(i).getAsJsonArray();
			double d = distance(EARTH_RADIUS_KM, lat, lng, depot.get(0).getAsDouble(), depot.get(1).getAsDouble());
			km = km < 0 ? d : Math.min(km, d);
		}
		int minutes = km < 0 ? 45 : 20 + (int) Math.round(km * 1.5);
		return Math.min(minutes + (tow ? 15 : 0), 240);
	}

	/** Cancels (state "2") or completes (state "1") an open request; update_rra_status records the state of any known one. */
	private JsonObject status(String command, String csiID, String state) throws IOException {
		JsonObject request = requests.get(csiID);
		if (request == null) {
			return error("1", "No roadside request " + csiID);
		}
		if (command.equals("cancel_roadside_request")) {
			if (!text(request, "state").equals("open")) {
				return error("2", "The request is already closed");
			}
			request.addProperty("state", "cancelled");
		} else {
			request.addProperty("state", state.equals("1") ? "completed" : state.equals("2") ? "cancelled" : text(request, "state"));
		}
		if (!text(request, "state").equals("open")) {
			ClubHandler.setCall(text(request, "member"), null, null);
		}
		return ok();
	}

	/** The member's service tracker address, with member and postal code encrypted under the club's key. */
	private String encryptedUser(Exchange exchange) {
		String club = exchange.field("clubId");
		String user = ClubHandler.encrypt(ClubHandler.clubKey(club), exchange.field("membershipNumber") + "|" + exchange.field("postalCode"));
		return "https://www.motorclub.example/tracker?club=" + club + "&user=" + encode(user);
	}

	/** The service tracker: the member's open request (by member number, or the encrypted user), its state and arrival. */
	private void tracker(Exchange exchange) throws IOException {
		String number = exchange.field("membershipNumber");
		if (exchange.param("user") != null) {
			String user = ClubHandler.decrypt(ClubHandler.clubKey(exchange.field("club")), exchange.param("user"));
			number = user == null ? "" : user.split("\\|")[0];
		}
		boolean french = exchange.field("lang").equals("fr");
		JsonObject open = null;
		for (JsonObject request : requests.values()) {
			if (text(request, "member").equals(number) && text(request, "state").equals("open")) {
				open = request;
			}
		}
		html(exchange, 200, french ? "Suivi du service" : "Service tracker", open == null
				? (french ? "<p>Vous n'avez aucune demande d'assistance en cours.</p>" : "<p>You have no open roadside request.</p>")
				: "<p>" + (french ? "Demande " : "Request ") + escape(text(open, "csiID")) + (french ? " : véhicule assigné.</p><p>Arrivée prévue : "
						: ": a service vehicle is assigned.</p><p>Expected arrival: ") + escape(text(open, "eta")) + "</p>");
	}

	// ---- the web roadside request ----------------------------------------------------------------------------------

	/** The member the form's encrypted fields name (null when they do not decrypt to a member and postal code). */
	private JsonObject webMember(Exchange exchange) throws IOException {
		String key = ClubHandler.clubKey(exchange.field("club"));
		String number = ClubHandler.decrypt(key, exchange.field("mem"));
		String postal = ClubHandler.decrypt(key, exchange.field("post"));
		JsonObject member = ClubHandler.member(number);
		return member == null || postal == null || !postal.replace(" ", "").equalsIgnoreCase(text(member, "postal_code").replace(" ", ""))
				? null : member;
	}

	private void webForm(Exchange exchange) throws IOException {
		boolean french = exchange.field("request_locale").equals("fr");
		JsonObject member = webMember(exchange);
		if (member == null) {
			html(exchange, 200, french ? "Demande d'assistance" : "Roadside request", french
					? "<p>Nous n'avons pas pu trouver votre adhésion. Veuillez nous appeler.</p>"
					: "<p>We could not find your membership. Please call us.</p>");
			return;
		}
		StringBuilder problems = new StringBuilder();
		for (JsonElement element : data.getAsJsonArray("problems")) {
			JsonObject p = element.getAsJsonObject();
			JsonArray leaves = p.has("children") ? p.getAsJsonArray("children") : null;
			for (int i = 0; i < (leaves == null ? 1 : leaves.size()); i++) {
				JsonObject leaf = leaves == null ? p : leaves.get(i).getAsJsonObject();
				problems.append("<option value=\"").append(text(leaf, "status")).append("\">").append(escape(text(p, french ? "fr" : "en")
						+ (leaf == p ? "" : ": " + text(leaf, french ? "fr" : "en")))).append("</option>");
			}
		}
		StringBuilder hidden = new StringBuilder();
		for (String name : new String[] {"request_locale", "club", "mem", "post"}) {
			hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(exchange.field(name))).append("\">");
		}
		html(exchange, 200, french ? "Demande d'assistance" : "Roadside request", "<p>" + escape(text(member, "first_name") + " " + text(member, "last_name"))
				+ "</p><form method=\"post\" action=\"SubmitRRA.action\">" + hidden
				+ field(french ? "Adresse" : "Street address", "street", "") + field(french ? "Ville" : "City", "city", "")
				+ field(french ? "Province" : "Province", "province", text(member, "province"))
				+ field(french ? "Téléphone" : "Phone", "phone", text(member, "phone_num"))
				+ "<p><label>" + (french ? "Problème" : "Problem") + " <select name=\"problem\">" + problems + "</select></label></p>"
				+ "<p><button type=\"submit\">" + (french ? "Envoyer" : "Submit") + "</button></p></form>");
	}

	private void webSubmit(Exchange exchange) throws IOException {
		boolean french = exchange.field("request_locale").equals("fr");
		JsonObject member = webMember(exchange);
		if (member == null || exchange.field("street").trim().equals("")) {
			html(exchange, 200, french ? "Demande d'assistance" : "Roadside request", member == null
					? (french ? "<p>Nous n'avons pas pu trouver votre adhésion.</p>" : "<p>We could not find your membership.</p>")
					: (french ? "<p>Veuillez indiquer l'adresse du véhicule.</p>" : "<p>Please enter the address of your vehicle.</p>"));
			return;
		}
		int minutes = eta(exchange.field("club"), Double.NaN, Double.NaN, exchange.field("problem").equals("T6"));
		JsonObject request = open(text(member, "member_number"), exchange.field("club"), minutes);
		html(exchange, 200, french ? "Demande reçue" : "Request received", "<p>" + (french ? "Numéro de demande : " : "Request number: ")
				+ escape(text(request, "csiID")) + "</p><p>" + (french ? "Arrivée prévue dans " : "Expected arrival in ") + minutes + " min</p>");
	}

	private static String field(String label, String name, String value) {
		return "<p><label>" + label + " <input name=\"" + name + "\" value=\"" + escape(value) + "\"></label></p>";
	}

	// ---- battery quotes --------------------------------------------------------------------------------------------

	/** The battery that fits the vehicle, at its price and the member price (the club's member discount off). */
	private JsonObject battery(Exchange exchange) {
		String make = exchange.field("make");
		String model = exchange.field("model");
		String engine = exchange.field("engine");
		for (JsonElement element : data.getAsJsonArray("batteries")) {
			JsonObject b = element.getAsJsonObject();
			if (text(b, "make").equals(make) && contains(b.getAsJsonArray("models"), model) && contains(b.getAsJsonArray("engines"), engine)) {
				double price = b.get("price").getAsDouble();
				double member = price * (1 - data.get("memberDiscount").getAsDouble());
				JsonObject quote = new JsonObject();
				quote.addProperty("iyear", exchange.field("year"));
				quote.addProperty("cmake", make);
				quote.addProperty("cmodel", model);
				quote.addProperty("cengine", engine);
				quote.addProperty("ccustomfit", text(b, "battery"));
				quote.addProperty("MemberPrice", String.format(Locale.US, "$%.2f", member));
				quote.addProperty("NonMemberPrice", String.format(Locale.US, "$%.2f", price));
				JsonObject answer = ok();
				JsonArray quotes = new JsonArray();
				quotes.add(quote);
				answer.add("quotes", quotes);
				return answer;
			}
		}
		return error("1", "No battery information for this vehicle");
	}

	// ---- POIs and gas ----------------------------------------------------------------------------------------------

	/** The cheapest (regular) or the nearest gas station within reach of the point. */
	private JsonObject gas(boolean cheapest, Exchange exchange) {
		final double lat = number(exchange.field("latitude"));
		final double lng = number(exchange.field("longitude"));
		JsonObject best = null;
		for (JsonObject poi : pois(new HashSet<String>(Arrays.asList("GAS")))) {
			double km = distance(EARTH_RADIUS_KM, lat, lng, poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble());
			if (km <= REACH_KM && (best == null || (cheapest ? price(poi) < price(best)
					: km < distance(EARTH_RADIUS_KM, lat, lng, best.get("lat").getAsDouble(), best.get("lng").getAsDouble())))) {
				best = poi;
			}
		}
		if (best == null) {
			return error("1", "No gas station nearby");
		}
		JsonObject response = new JsonObject();
		JsonArray list = new JsonArray();
		list.add(poi(best, lat, lng));
		response.add("pois", list);
		JsonObject answer = ok();
		answer.add("caa_response", response);
		return answer;
	}

	private static double price(JsonObject poi) {
		return number(text(poi.getAsJsonObject("gas"), "Reg"));
	}

	/**
	 * POIs of the asked categories: extent, those in the map's view (the count is -1 when none is there but some are
	 * elsewhere); expand, the nearest around the point, with the view that holds them. Bounds answer x as latitude.
	 */
	private JsonObject search(String command, Exchange exchange) {
		Set<String> categories = new HashSet<String>();
		for (String id : (command.startsWith("gas") ? "J" : exchange.field("categories")).split("\\|")) {
			categories.add(categoryName(id));
		}
		final double lat = number(exchange.field("latitude"));
		final double lng = number(exchange.field("longitude"));
		List<JsonObject> all = pois(categories);
		List<JsonObject> found = new ArrayList<JsonObject>();
		double south = number(exchange.field("yMin"));
		double west = number(exchange.field("xMin"));
		double north = number(exchange.field("yMax"));
		double east = number(exchange.field("xMax"));
		boolean view = !Double.isNaN(south) && !Double.isNaN(west) && !Double.isNaN(north) && !Double.isNaN(east);
		if (command.endsWith("expand_search")) {
			Collections.sort(all, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(distance(EARTH_RADIUS_KM, lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
							distance(EARTH_RADIUS_KM, lat, lng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble()));
				}
			});
			for (int i = 0; i < all.size() && found.size() < NEAREST; i++) {
				if (i == 0 || distance(EARTH_RADIUS_KM, lat, lng, all.get(i).get("lat").getAsDouble(), all.get(i).get("lng").getAsDouble()) <= EXPAND_KM) {
					found.add(all.get(i));
				}
			}
			view = false;
		} else {
			for (JsonObject poi : all) {
				double y = poi.get("lat").getAsDouble();
				double x = poi.get("lng").getAsDouble();
				if (view ? y >= south && y <= north && x >= west && x <= east : distance(EARTH_RADIUS_KM, lat, lng, y, x) <= REACH_KM) {
					found.add(poi);
				}
			}
		}
		JsonObject response = new JsonObject();
		response.addProperty("count", String.valueOf(found.isEmpty() && !all.isEmpty() ? -1 : found.size()));
		if (!view) {
			south = north = lat;
			west = east = lng;
			for (JsonObject poi : found) {
				south = Math.min(south, poi.get("lat").getAsDouble());
				north = Math.max(north, poi.get("lat").getAsDouble());
				west = Math.min(west, poi.get("lng").getAsDouble());
				east = Math.max(east, poi.get("lng").getAsDouble());
			}
		}
		response.addProperty("xMin", String.valueOf(south));
		response.addProperty("yMin", String.valueOf(west));
		response.addProperty("xMax", String.valueOf(north));
		response.addProperty("yMax", String.valueOf(east));
		JsonObject groups = new JsonObject();
		for (JsonObject poi : found) {
			if (!groups.has(text(poi, "category"))) {
				groups.add(text(poi, "category"), new JsonArray());
			}
			groups.getAsJsonArray(text(poi, "category")).add(poi(poi, lat, lng));
		}
		response.add("pois", groups);
		JsonObject answer = ok();
		answer.add("caa_response", response);
		return answer;
	}

	private static String categoryName(String id) {
		for (int i = 0; i < CATEGORIES.length; i += 2) {
			if (CATEGORIES[i].equals(id)) {
				return CATEGORIES[i + 1];
			}
		}
		return id;
	}

	private List<JsonObject> pois(Set<String> categories) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement element : data.getAsJsonArray("pois")) {
			if (categories.contains(text(element.getAsJsonObject(), "category"))) {
				list.add(element.getAsJsonObject());
			}
		}
		return list;
	}

	/** A POI as the app reads it; distance in km from the point; x is the latitude, y the longitude. */
	private static JsonObject poi(JsonObject p, double lat, double lng) {
		JsonObject poi = new JsonObject();
		String[] same = {"zip", "phone", "pClass", "street", "state", "city", "offer", "id", "category", "name", "rating", "price",
				"moreInfo", "lev1", "lev2", "lev3", "provider"};
		for (String name : same) {
			poi.addProperty(name, text(p, name));
		}
		poi.addProperty("propType", text(p, "type"));
		double km = distance(EARTH_RADIUS_KM, lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
		poi.addProperty("distance", Double.isNaN(km) ? "" : String.format(Locale.US, "%.2f", km));
		poi.addProperty("x", p.get("lat").getAsString());
		poi.addProperty("y", p.get("lng").getAsString());
		poi.addProperty("countryRegion", "CA");
		JsonObject gas = p.getAsJsonObject("gas");
		for (String grade : new String[] {"Reg", "Mid", "Prem", "Dies", "E85", "BioDies"}) {
			poi.addProperty("g" + grade, gas == null ? "" : text(gas, grade));
			poi.addProperty("d" + grade, gas == null || text(gas, grade).equals("") ? "" : poi.get("distance").getAsString());
		}
		return poi;
	}

	/** A POI's details: inspector's notes, hours, services, photos as its type has them. */
	private JsonObject details(String id) {
		for (JsonElement element : data.getAsJsonArray("pois")) {
			JsonObject p = element.getAsJsonObject();
			if (text(p, "id").equals(id)) {
				JsonObject poi = new JsonObject();
				poi.addProperty("id", id);
				poi.addProperty("name", text(p, "name"));
				JsonObject details = p.has("details") ? p.getAsJsonObject("details").deepCopy() : new JsonObject();
				if (!details.has("rPhone")) {
					details.addProperty("rPhone", text(p, "phone"));
				}
				poi.add("details", details);
				JsonArray list = new JsonArray();
				list.add(poi);
				JsonObject response = new JsonObject();
				response.add("pois", list);
				JsonObject answer = ok();
				answer.add("caa_response", response);
				return answer;
			}
		}
		return error("1", "No POI " + id);
	}

	/** Placeholders for a POI's photos: the strip (one panel a photo), the slide show page, one photo. */
	private void poiPhotos(Exchange exchange) throws IOException {
		String type = exchange.field("type");
		int width = (int) Math.max(1, Math.min(2000, number(exchange.field("sWidth"))));
		int height = (int) Math.max(1, Math.min(2000, number(exchange.field("sHeight"))));
		int count = (int) Math.max(1, Math.min(20, number(exchange.field("hiResPhotoCount"))));
		if (type.equals("slideshow")) {
			StringBuilder images = new StringBuilder();
			for (int i = 1; i <= count; i++) {
				images.append("<p><img alt=\"").append(i).append("\" src=\"GetPoi?type=photo&amp;imageId=").append(i)
						.append("&amp;sWidth=").append(width).append("&amp;sHeight=").append(height).append("\"></p>");
			}
			html(exchange, 200, "Photos", images.toString());
			return;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Color[] colours = {new Color(0x1565C0), new Color(0x2E7D32), new Color(0xEF6C00), new Color(0x6A1B9A)};
		int panels = type.equals("strip") ? count : 1;
		int first = (int) Math.max(0, number(exchange.field("imageId")));
		for (int x = 0; x < width; x++) {
			int colour = colours[((type.equals("strip") ? x * panels / width : first) % colours.length)].getRGB();
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.send(200, "image/png", png.toByteArray());
	}

	/** The address of the spoken text (the app hands it to its media player). */
	private String speech(Exchange exchange) {
		return "https://poi-service.example/api/tts?text=" + encode(exchange.field("text"));
	}

	/** A stand-in voice: a WAV file (8 kHz, 8 bit, mono) with a short tone for each word of the text. */
	private static byte[] tones(String text) {
		int rate = 8000;
		String[] words = text.trim().split("\\s+");
		ByteArrayOutputStream samples = new ByteArrayOutputStream();
		for (int w = 0; w < words.length; w++) {
			for (int i = 0; i < rate / 5; i++) {
				samples.write(i < rate * 3 / 20 && !words[w].equals("") ? (int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)) : 128);
			}
		}
		byte[] pcm = samples.toByteArray();
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		int[][] header = {{0x46464952, 4}, {36 + pcm.length, 4}, {0x45564157, 4}, {0x20746d66, 4}, {16, 4}, {1, 2}, {1, 2}, {rate, 4},
				{rate, 4}, {1, 2}, {8, 2}, {0x61746164, 4}, {pcm.length, 4}};
		for (int[] field : header) {
			for (int b = 0; b < field[1]; b++) {
				wav.write(field[0] >>> (8 * b));
			}
		}
		wav.write(pcm, 0, pcm.length);
		return wav.toByteArray();
	}

	// ---- helpers ---------------------------------------------------------------------------------------------------

	/** A number sent as text; NaN when it is missing or not a number. */
	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
