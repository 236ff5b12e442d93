/*
 * Each request is answered under a lock on the handler. The first call loads trips.json, and
 * maps.json for the POIs behind the saved places; the request then goes to a branch picked by host
 * and path, and a request that matches no branch returns false. Route and place edits change only
 * the in-memory maps. One counter, starting at 1000, numbers new routes, new places and PDF paths
 * alike. The JSON answers and the two pages come from fixed strings and the data files, so they
 * can show only what those files hold.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static standin.StandInServer.distance;
import static standin.StandInServer.escape;

/**
 * Stand-in server (stubs/server): the maps SDK's trips side, computed from stubs/server/data/trips.json and kept in
 * memory while the server runs:
 * - the trips back end (routes-backend.example, tptserver.Engine): save, update (same change id only), delete, list and
 *   read a user's routes; routes shared by link are saved and read under the user "socialShareUser";
 * - the gateway's saved places (maps-gateway.example): list, save (a POI of maps.json by type and id, or an address) and
 *   delete (same change id only); and its drive trip details (GETMYROUTEDETAILS, the trip's stops);
 * - route exceptions (gis.routing.example): for each point of the route, the vias of the exception area it lies in;
 * - the route PDF service (pdf-publishing.example, SOAP processRequest): makes a PDF of the request's stops and answers
 *   its URL, where the PDF is then served;
 * - the drive trips and travel guides web components (gis.example, gis.travelclub.example): plain pages, and the JSON
 *   their scripts hand to the app's JavaScript interfaces (Android.dt_* and Android.tg_*).
 */
public class TripsHandler implements Handler {

	private static final String ENGINE = "/servlet/tptserver.Engine";
	private static final String DRIVE_TRIPS = "/components/drivetrips_versioned/v20180313/";
	private static final String TRAVEL_GUIDES = "/components/travelguides_versioned/v20161101/";
	private static final double EARTH_RADIUS_KM = 6371.0088;

	private JsonObject data;
	/** User key -> saved route id -> route (myRouteId, name, changeId, lastChange, routeOptions, locations). */
	private final Map<String, Map<String, JsonObject>> routes = new LinkedHashMap<String, Map<String, JsonObject>>();
	/** User key -> saved place id -> place (a MyPlace of the SDK). */
	private final Map<String, Map<String, JsonObject>> places = new LinkedHashMap<String, Map<String, JsonObject>>();
	private final Map<String, byte[]> pdfs = new LinkedHashMap<String, byte[]>();
	private int nextId = 1000;

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		String host = exchange.host();
		String path = exchange.path();
		String command = exchange.param("command");
		synchronized (this) {
			load();
			if ("routes-backend.example".equals(host) && path.equals(ENGINE) && command != null) {
				exchange.json(tripsCommand(exchange, command));
			} else if ("maps-gateway.example".equals(host) && path.equals(ENGINE) && isGatewayCommand(command)) {
				exchange.json(gatewayCommand(exchange, command));
			} else if ("gis.routing.example".equals(host) && path.startsWith("/apis/route-exceptions")) {
				exchange.json(routeExceptions(exchange.param("routeJSON")));
			} else if ("pdf-publishing.example".equals(host) && path.equals("/axis/services/GISServerGoogle")) {
				pdfRequest(exchange);
			} else if ("pdf-publishing.example".equals(host) && pdfs.containsKey(path)) {
				exchange.send(200, "application/pdf", pdfs.get(path));
			} else if ("gis.example".equals(host) && path.startsWith(DRIVE_TRIPS)) {
				driveTripsComponent(exchange, path.substring(DRIVE_TRIPS.length()));
			} else if ("gis.travelclub.example".equals(host) && path.startsWith(TRAVEL_GUIDES)) {
				travelGuidesComponent(exchange, path.substring(TRAVEL_GUIDES.length()));
			} else {
				return false;
			}
		}
		return true;
	}

	private void load() throws IOException {
		if (data != null) {
			return;
		}
		data = StandInServer.data("trips.json").getAsJsonObject();
		for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("savedTrips").entrySet()) {
			for (JsonElement route : user.getValue().getAsJsonArray()) {
				JsonObject copy = route.getAsJsonObject().deepCopy();
				copy.addProperty("routeOptions", copy.get("routeOptions").toString());
				routesOf(user.getKey()).put(text(copy, "myRouteId"), copy);
			}
		}
		JsonArray pois = StandInServer.data("maps.json").getAsJsonObject().getAsJsonArray("pois");
		for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("savedPlaces").entrySet()) {
			for (JsonElement saved : user.getValue().getAsJsonArray()) {
				JsonObject s = saved.getAsJsonObject();
				JsonObject place = poi(pois, text(s, "poiType"), text(s, "poiId"));
				place.addProperty("myPlaceId", text(s, "myPlaceId"));
				place.addProperty("changeId", text(s, "changeId"));
				place.addProperty("myPlaceName", text(s, "myPlaceName"));
				place.addProperty("activeCat", text(s, "activeCat"));
				placesOf(user.getKey()).put(text(s, "myPlaceId"), place);
			}
		}
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private Map<String, JsonObject> routesOf(String userKey) {
		if (!routes.containsKey(userKey)) {
			routes.put(userKey, new LinkedHashMap<String, JsonObject>());
		}
		return routes.get(userKey);
	}

	private Map<String, JsonObject> placesOf(String userKey) {
		if (!places.containsKey(userKey)) {
			places.put(userKey, new LinkedHashMap<String, JsonObject>());
		}
		return places.get(userKey);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static JsonObject retCode(Object code) {
		JsonObject answer = new JsonObject();
		if (code instanceof Number) {
			answer.addProperty("retCode", (Number) code);
		} else {
			answer.addProperty("retCode", String.valueOf(code));
		}
		return answer;
	}

	// ---- trips back end

	private JsonObject tripsCommand(Exchange exchange, String command) {
		String userKey = exchange.param("userKey");
		if (userKey == null || userKey.isEmpty()) {
			JsonObject answer = retCode("99");
			answer.addProperty("retDesc", "userKey is required");
			return answer;
		}
		Map<String, JsonObject> saved = routesOf(userKey);
		JsonObject route = exchange.param("myRouteId") != null ? saved.get(exchange.param("myRouteId")) : null;
		if ("GETMYROUTESLIST".equals(command)) {
			JsonArray list = new JsonArray();
			for (JsonObject r : saved.values()) {
				JsonObject item = new JsonObject();
				for (String field : new String[]{"myRouteId", "name", "changeId", "lastChange"}) {
					item.addProperty(field, text(r, field));
				}
				list.add(item);
			}
			JsonObject answer = retCode("0");
			answer.addProperty("userKey", userKey);
			answer.add("myRoutes", list);
			return answer;
		}
		if ("GETMYROUTEDETAILS".equals(command)) {
			if (route == null) {
				return notFound("no such route");
			}
			JsonObject answer = route.deepCopy();
			answer.addProperty("retCode", "0");
			answer.addProperty("userKey", userKey);
			return answer;
		}
		if ("ADDMYROUTETOMYROUTES".equals(command) || "UPDATEMYROUTEINMYROUTES".equals(command)) {
			boolean update = command.startsWith("UPDATE");
			if (update && route == null) {
				return notFound("no such route");
			}
			if (update && !text(route, "changeId").equals(exchange.param("changeId"))) {
				JsonObject answer = retCode("2");
				answer.addProperty("retDesc", "the route was changed since");
				return answer;
			}
			JsonObject json;
			try {
				json = JsonParser.parseString(exchange.param("myRouteJson")).getAsJsonObject();
			} catch (RuntimeException e) {
				JsonObject answer = retCode("3");
				answer.addProperty("retDesc", "myRouteJson is not a route");
				return answer;
			}
			if (!update) {
				route = new JsonObject();
				route.addProperty("myRouteId", String.valueOf(nextId++));
				route.addProperty("changeId", "0");
			}
			route.addProperty("name", exchange.param("myRouteName"));
			route.addProperty("changeId", String.valueOf(Integer.parseInt(text(route, "changeId")) + 1));
			route.addProperty("lastChange", now());
			route.addProperty("routeOptions", json.has("routeOptions") ? json.get("routeOptions").toString() : null);
			route.add("locations", json.has("locations") ? json.getAsJsonArray("locations") : new JsonArray());
			saved.put(text(route, "myRouteId"), route);
			return addDeleteAnswer(userKey, route, exchange.param("myRouteClientId"));
		}
		if ("DELETEMYROUTEFROMMYROUTES".equals(command)) {
			if (route == null) {
				return notFound("no such route");
			}
			if (!text(route, "changeId").equals(exchange.param("changeId"))) {
				JsonObject answer = retCode("2");
				answer.addProperty("retDesc", "the route was changed since");
				return answer;
			}
			saved.remove(text(route, "myRouteId"));
			return addDeleteAnswer(userKey, route, null);
		}
		return notFound("unknown command " + command);
	}

	private static JsonObject notFound(String description) {
		JsonObject answer = retCode("1");
		answer.addProperty("retDesc", description);
		return answer;
	}

	private static JsonObject addDeleteAnswer(String userKey, JsonObject route, String clientId) {
		JsonObject answer = retCode("0");
		answer.addProperty("userKey", userKey);
		answer.addProperty("myRouteId", text(route, "myRouteId"));
		answer.addProperty("myRouteClientId", clientId);
		answer.addProperty("changeId", text(route, "changeId"));
		answer.addProperty("lastChange", text(route, "lastChange"));
		return answer;
	}

	// ---- gateway: saved places, drive trip details

	private static boolean isGatewayCommand(String command) {
		return "GETMYPLACESLIST".equals(command) || "ADDMYPLACETOMYPLACES".equals(command)
				|| "DELETEMYPLACEFROMMYPLACES".equals(command) || "GETMYROUTEDETAILS".equals(command);
	}

	private JsonObject gatewayCommand(Exchange exchange, String command) throws IOException {
		String userKey = exchange.param("userKey");
		if ("GETMYROUTEDETAILS".equals(command)) {
			JsonArray trips = data.getAsJsonObject("driveTrips").getAsJsonArray(userKey == null ? "" : userKey);
			for (JsonElement trip : trips == null ? new JsonArray() : trips) {
				if (text(trip.getAsJsonObject(), "driveTripId").equals(exchange.param("myRouteName"))) {
					JsonObject answer = retCode("0");
					answer.addProperty("userKey", userKey);
					answer.addProperty("myRouteId", exchange.param("myRouteName"));
					answer.addProperty("changeId", "1");
					answer.addProperty("lastChange", now());
					answer.add("locations", trip.getAsJsonObject().getAsJsonArray("locations"));
					return answer;
				}
			}
			return notFound("no such drive trip");
		}
		if (userKey == null || userKey.isEmpty()) {
			JsonObject answer = retCode(99);
			answer.addProperty("retDesc", "userKey is required");
			return answer;
		}
		Map<String, JsonObject> saved = placesOf(userKey);
		if ("GETMYPLACESLIST".equals(command)) {
			JsonArray list = new JsonArray();
			for (JsonObject place : saved.values()) {
				list.add(place);
			}
			JsonObject answer = retCode(0);
			answer.add("myPlaces", list);
			return answer;
		}
		if ("DELETEMYPLACEFROMMYPLACES".equals(command)) {
			JsonObject place = saved.get(exchange.param("myPlaceId"));
			if (place == null || !text(place, "changeId").equals(exchange.param("changeId"))) {
				JsonObject answer = retCode(2);
				answer.addProperty("retDesc", place == null ? "no such place" : "the place was changed since");
				return answer;
			}
			saved.remove(exchange.param("myPlaceId"));
			JsonObject answer = place.deepCopy();
			answer.addProperty("retCode", 0);
			return answer;
		}
		// ADDMYPLACETOMYPLACES: a POI (legacyRefKey + travelItemTypeCode) or an address (myPlaceJson)
		JsonObject place;
		if (exchange.param("myPlaceJson") != null) {
			JsonObject json = JsonParser.parseString(exchange.param("myPlaceJson")).getAsJsonObject();
			place = new JsonObject();
			place.addProperty("name", text(json, "name"));
			place.addProperty("type", text(json, "type"));
			place.addProperty("lat", Double.parseDouble(text(json, "lat")));
			place.addProperty("long", Double.parseDouble(text(json, "long")));
			place.addProperty("street", text(json, "slgData"));
		} else {
			place = poi(StandInServer.data("maps.json").getAsJsonObject().getAsJsonArray("pois"),
					exchange.param("travelItemTypeCode"), exchange.param("legacyRefKey"));
			if (place == null) {
				JsonObject answer = retCode(2);
				answer.addProperty("retDesc", "no such POI");
				return answer;
			}
			place.addProperty("activeCat", exchange.param("activeCategory"));
		}
		for (JsonObject existing : saved.values()) {
			if (text(existing, "type").equals(text(place, "type")) && existing.has("id") && place.has("id")
					&& text(existing, "id").equals(text(place, "id"))) {
				JsonObject answer = existing.deepCopy();
				answer.addProperty("retCode", 1);
				answer.addProperty("retDesc", "already saved");
				return answer;
			}
		}
		String id = String.valueOf(nextId++);
		place.addProperty("myPlaceId", id);
		place.addProperty("changeId", "1");
		place.addProperty("myPlaceName", exchange.param("myPlaceName"));
		if (!place.has("id")) {
			place.addProperty("id", id);
		}
		saved.put(id, place);
		JsonObject answer = place.deepCopy();
		answer.addProperty("retCode", 0);
		return answer;
	}

	/** A copy of the POI of maps.json with this type and id, or null. */
	private static JsonObject poi(JsonArray pois, String type, String id) {
		for (JsonElement poi : pois) {
			JsonObject p = poi.getAsJsonObject();
			if (text(p, "type").equals(type) && text(p, "id").equals(id)) {
				return p.deepCopy();
			}
		}
		return null;
	}

	// ---- route exceptions

	/** {"exceptions": {"0": item, ...}}: one item per point, in order; a point in no area gets no vias. */
	private JsonObject routeExceptions(String routeJson) {
		JsonObject exceptions = new JsonObject();
		JsonObject points = routeJson == null ? new JsonObject() : JsonParser.parseString(routeJson).getAsJsonObject();
		for (Map.Entry<String, JsonElement> point : points.entrySet()) {
			JsonObject xy = point.getValue().getAsJsonObject();
			double lng = Double.parseDouble(text(xy, "x"));
			double lat = Double.parseDouble(text(xy, "y"));
			JsonObject item = new JsonObject();
			JsonArray vias = new JsonArray();
			for (JsonElement area : data.getAsJsonArray("routeExceptions")) {
				JsonObject a = area.getAsJsonObject();
				if (distance(EARTH_RADIUS_KM, lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()) <= a.get("radiusKm").getAsDouble()) {
					item.addProperty("type", text(a, "type"));
					for (JsonElement via : a.getAsJsonArray("vias")) {
						JsonObject v = via.getAsJsonObject();
						JsonObject routeVia = new JsonObject();
						routeVia.addProperty("via", text(v, "via"));
						routeVia.addProperty("newX", text(v, "lng"));
						routeVia.addProperty("newY", text(v, "lat"));
						vias.add(routeVia);
					}
				}
			}
			item.add("vias", vias);
			exceptions.add(point.getKey(), item);
		}
		JsonObject answer = new JsonObject();
		answer.add("exceptions", exceptions);
		return answer;
	}

	// ---- route PDF

	/** The SOAP request's op1 is an AAAGIS_REQUEST; the answer's processRequestReturn holds the PDF's MAP_IMAGE URL. */
	private void pdfRequest(Exchange exchange) throws IOException {
		List<String> stops = new ArrayList<String>();
		String club = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.bytes()));
			String request = envelope.getElementsByTagName("op1").item(0).getTextContent();
			Document gis = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
			club = ((Element) gis.getElementsByTagName("CLUB").item(0)).getAttribute("Code");
			NodeList locations = gis.getElementsByTagName("LOCATION");
			for (int i = 0; i < locations.getLength(); i++) {
				stops.add(describe((Element) locations.item(i)));
			}
		} catch (Exception e) {
			exchange.text(500, "text/xml", fault("the request is not an AAAGIS_REQUEST"));
			return;
		}
		if (stops.isEmpty()) {
			exchange.text(500, "text/xml", fault("the request has no locations"));
			return;
		}
		String path = "/pdf/route-" + (nextId++) + ".pdf";
		pdfs.put(path, pdf("Route for club " + club, stops));
		String response = "<AAAGIS_RESPONSE><MAP_IMAGE Url=\"http://pdf-publishing.example" + path + "\" Type=\"pdf\"/></AAAGIS_RESPONSE>";
		exchange.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<processRequestResponse><processRequestReturn>" + escape(response) + "</processRequestReturn>"
				+ "</processRequestResponse></soapenv:Body></soapenv:Envelope>");
	}

	private static String fault(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><soapenv:Fault><faultstring>" + escape(message) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	private static String describe(Element location) {
		NodeList addresses = location.getElementsByTagName("ADDRESS");
		NodeList cities = location.getElementsByTagName("CITY");
		NodeList points = location.getElementsByTagName("GEOPOINT");
		StringBuilder text = new StringBuilder();
		if (addresses.getLength() > 0) {
			text.append(((Element) addresses.item(0)).getAttribute("Location")).append(", ");
		}
		if (cities.getLength() > 0) {
			text.append(((Element) cities.item(0)).getAttribute("Name").trim());
		}
		if (points.getLength() > 0) {
			Element point = (Element) points.item(0);
			text.append(" (").append(point.getAttribute("Lat")).append(", ").append(point.getAttribute("Long")).append(")");
		}
		return text.toString().trim();
	}

	/** A one-page PDF listing the stops. */
	private static byte[] pdf(String title, List<String> stops) {
		StringBuilder content = new StringBuilder("BT /F1 14 Tf 50 780 Td (" + pdfText(title) + ") Tj /F1 11 Tf");
		for (int i = 0; i < stops.size(); i++) {
			content.append(" 0 -22 Td (").append((char) ('A' + Math.min(i, 25))).append(". ").append(pdfText(stops.get(i))).append(") Tj");
		}
		content.append(" ET");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfText(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 256) {
				out.append(c);
			} else {
				out.append('?');
			}
		}
		return out.toString();
	}

	// ---- drive trips and travel guides web components

	/** The page, and its data: regions, trips of a region (api/trips?region=), a trip (api/trip?id=, a DriveTripInfo). */
	private void driveTripsComponent(Exchange exchange, String page) throws IOException {
		JsonArray trips = data.getAsJsonObject("driveTrips").getAsJsonArray("aaadrivetrips");
		if (page.isEmpty() || page.equals("index.html")) {
			exchange.text(200, "text/html; charset=utf-8", DRIVE_TRIPS_PAGE);
		} else if (page.equals("api/regions")) {
			exchange.json(data.getAsJsonArray("driveTripRegions"));
		} else if (page.equals("api/trips")) {
			JsonArray list = new JsonArray();
			for (JsonElement trip : trips) {
				if (text(trip.getAsJsonObject(), "region").equals(exchange.param("region"))) {
					JsonObject item = new JsonObject();
					item.addProperty("driveTripId", text(trip.getAsJsonObject(), "driveTripId"));
					item.addProperty("title", text(trip.getAsJsonObject(), "title"));
					list.add(item);
				}
			}
			exchange.json(list);
		} else if (page.equals("api/trip")) {
			for (JsonElement trip : trips) {
				if (text(trip.getAsJsonObject(), "driveTripId").equals(exchange.param("id"))) {
					JsonObject info = trip.getAsJsonObject().deepCopy();
					info.remove("locations");
					info.remove("region");
					exchange.json(info);
					return;
				}
			}
			exchange.text(404, "text/plain", "no such drive trip");
		} else {
			exchange.text(404, "text/plain", "no such page");
		}
	}

	/**
	 * The page, and its data: regions, guides of a region (api/guides?region=), a guide's page info (api/page?guide=,
	 * header and breadcrumbs) and a tab of a guide (api/tab?guide=&tab=, a TabInfo with the tab's POIs by type and id).
	 */
	private void travelGuidesComponent(Exchange exchange, String page) throws IOException {
		if (page.equals("regions.html")) {
			exchange.text(200, "text/html; charset=utf-8", TRAVEL_GUIDES_PAGE);
			return;
		}
		if (page.equals("api/regions")) {
			exchange.json(data.getAsJsonArray("guideRegions"));
			return;
		}
		JsonArray list = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("guides")) {
			JsonObject guide = element.getAsJsonObject();
			if (page.equals("api/guides") && text(guide, "region").equals(exchange.param("region"))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(guide, "id"));
				item.addProperty("name", text(guide, "name"));
				list.add(item);
			} else if (page.equals("api/page") && text(guide, "id").equals(exchange.param("guide"))) {
				JsonObject crumb = new JsonObject();
				crumb.addProperty("id", text(guide, "id"));
				crumb.addProperty("page", "CITYDETAIL");
				crumb.addProperty("regionCode", text(guide, "region"));
				crumb.addProperty("typeCode", "CITY");
				JsonArray crumbs = new JsonArray();
				crumbs.add(crumb);
				JsonObject info = new JsonObject();
				info.addProperty("header", text(guide, "name"));
				info.add("breadcrumbs", crumbs);
				exchange.json(info);
				return;
			} else if (page.equals("api/tab") && text(guide, "id").equals(exchange.param("guide"))) {
				for (JsonElement tab : guide.getAsJsonArray("tabs")) {
					if (text(tab.getAsJsonObject(), "name").equals(exchange.param("tab"))) {
						JsonObject info = tab.getAsJsonObject().deepCopy();
						info.addProperty("active", true);
						exchange.json(info);
						return;
					}
				}
			}
		}
		if (page.equals("api/guides")) {
			exchange.json(list);
		} else {
			exchange.text(404, "text/plain", "no such page");
		}
	}

	/** The drive trips component: regions, then trips, then a trip with its legs; the app hears it through Android.dt_*. */
	private static final String DRIVE_TRIPS_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>Drive Trips</title></head><body>"
			+ "<h1 id=\"header\">Drive Trips</h1><div id=\"content\"></div><script>\n"
			+ "var base = location.pathname.replace(/[^\\/]*$/, '');\n"
			+ "function get(path, done) { var r = new XMLHttpRequest(); r.onload = function () { done(JSON.parse(r.responseText)); }; r.open('GET', base + path); r.send(); }\n"
			+ "function page(header, page) { document.getElementById('header').textContent = header;"
			+ " if (document.pageChanged) { document.pageChanged({header: header, page: page, pageAnchor: ''}); } }\n"
			+ "function item(text, action) { var a = document.createElement('a'); a.href = '#'; a.textContent = text;"
			+ " a.onclick = function () { action(); return false; }; var p = document.createElement('p'); p.appendChild(a);"
			+ " document.getElementById('content').appendChild(p); }\n"
			+ "function clear() { document.getElementById('content').innerHTML = ''; }\n"
			+ "function regions() { get('api/regions', function (list) { clear(); page('Drive Trips', 'REGIONS');"
			+ " list.forEach(function (r) { item(r.name, function () { trips(r); }); }); }); }\n"
			+ "function trips(region) { get('api/trips?region=' + region.code, function (list) { clear(); page(region.name, 'DRIVETRIPLIST');"
			+ " list.forEach(function (t) { item(t.title, function () { trip(t.driveTripId); }); }); }); }\n"
			+ "function trip(id) { get('api/trip?id=' + id, function (info) { clear(); page(info.title, 'DRIVETRIPOVERVIEW');"
			+ " if (document.driveTripShown) { document.driveTripShown(info); }"
			+ " info.legs.forEach(function (leg, i) { item(leg.name, function () { page(leg.name, 'DRIVETRIPLEG'); if (document.legShown) { document.legShown(String(i)); } });"
			+ " leg.pointsOfInterests.pointOfInterest.forEach(function (poi) { item(poi.content, function () { if (document.poiClicked) { document.poiClicked(poi.type, poi.id); } }); });"
			+ " item('Directions', function () { if (document.convertToDirections) { document.convertToDirections(String(i)); } }); });"
			+ " item('Directions for the whole trip', function () { if (document.convertToDirections) { document.convertToDirections('undefined'); } }); }); }\n"
			+ "document.pathCalculated = function (pathInfo) { item(pathInfo.overview.distance + ', ' + pathInfo.overview.duration, function () {}); };\n"
			+ "window.onload = function () { regions(); if (document.driveTripModuleLoaded) { document.driveTripModuleLoaded(); } };\n"
			+ "</script></body></html>";

	/** The travel guides component: regions, then guides, then a guide's tabs of POIs; it calls Android.tg_* itself. */
	private static final String TRAVEL_GUIDES_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>Travel Guides</title></head><body>"
			+ "<h1 id=\"header\">Travel Guides</h1><div id=\"content\"></div><script>\n"
			+ "var base = location.pathname.replace(/[^\\/]*$/, '');\n"
			+ "var android = typeof Android != 'undefined' ? Android : null;\n"
			+ "function get(path, done) { var r = new XMLHttpRequest(); r.onload = function () { done(r.responseText); }; r.open('GET', base + path); r.send(); }\n"
			+ "function item(text, action) { var a = document.createElement('a'); a.href = '#'; a.textContent = text;"
			+ " a.onclick = function () { action(); return false; }; var p = document.createElement('p'); p.appendChild(a);"
			+ " document.getElementById('content').appendChild(p); }\n"
			+ "function show(header, crumbs) { document.getElementById('content').innerHTML = ''; document.getElementById('header').textContent = header;"
			+ " if (android) { android.tg_pageChanged(JSON.stringify({header: header, breadcrumbs: crumbs})); } }\n"
			+ "function regions() { get('api/regions', function (text) { show('Travel Guides', [{page: 'REGIONS'}]);"
			+ " JSON.parse(text).forEach(function (r) { item(r.name, function () { guides(r); }); }); }); }\n"
			+ "function guides(region) { get('api/guides?region=' + region.code, function (text) { show(region.name, [{page: 'CITYLIST', regionCode: region.code}]);"
			+ " JSON.parse(text).forEach(function (g) { item(g.name, function () { guide(g.id); }); }); }); }\n"
			+ "function guide(id) { get('api/page?guide=' + id, function (pageInfo) { var info = JSON.parse(pageInfo); show(info.header, info.breadcrumbs);"
			+ " ['Must-Do', 'Itineraries', 'For Kids'].forEach(function (name) { item(name, function () { tab(id, name); }); }); tab(id, 'Must-Do'); }); }\n"
			+ "function tab(id, name) { get('api/tab?guide=' + id + '&tab=' + encodeURIComponent(name), function (tabInfo) {"
			+ " if (android) { android.tg_tabShown(tabInfo); }"
			+ " JSON.parse(tabInfo).pois.forEach(function (poi) { item(poi.type + ' ' + poi.id, function () { if (android) { android.tg_linkClicked(poi.type, poi.id); } }); }); }); }\n"
			+ "window.onload = regions;\n"
			+ "</script></body></html>";
}
