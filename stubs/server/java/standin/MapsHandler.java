package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server (stubs/server): maps SDK: POI finder, DHI projects, booking provider, TDR lookup, TPT registration.
 * Everything is computed from stubs/server/data/maps.json: the Finder engine (gis.routeserver.example) counts, finds,
 * widens and clusters the POIs of the asked categories inside the asked region, in the engine's Mercator units; DHI
 * (maps-gateway.example) gives the road projects that cross the asked extent; the booking server (booking.example)
 * gives a club's provider line; the TDR lookup (tdr.*) gives POIs by "TYPE|ID" list; TPT registration registers a user of a club.
 * The Finder answers 503 for requests centred in one of the data's "outages" areas (Whitehorse, Yukon), where tests
 * see the screens' failure messages.
 */
public class MapsHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		String host = exchange.host();
		String path = exchange.path();
		String command = exchange.param("command");
		if ("gis.routeserver.example".equals(host) && path.endsWith("/AAAMobile2017.Engine") && "Finder".equals(exchange.param("reqType"))) {
			finder(exchange, command);
		} else if ("gis.routeserver.example".equals(host) && path.endsWith("/tptserver.Engine") && "REGISTERTPTUSER".equals(command)) {
			register(exchange);
		} else if ("maps-gateway.example".equals(host) && path.endsWith("/TripTik2014.Engine") && "DYNAMICDHI".equals(command)) {
			dhi(exchange);
		} else if ("booking.example".equals(host) && path.equals("/tdrl/getota.jsp")) {
			booking(exchange);
		} else if (host.startsWith("tdr.") && path.equals("/tdrl/ttp")) {
			lookup(exchange);
		} else {
			return false;
		}
		return true;
	}

	// ---- Finder engine

	private void finder(Exchange exchange, String command) throws IOException {
		double[] center = center(exchange);
		if (center != null && inOutage(center)) {
			exchange.text(503, "text/plain", "Finder engine unavailable");
			return;
		}
		List<String> categories = categories(exchange.param("catCodes"));
		if (categories.isEmpty()) {
			JsonObject error = new JsonObject();
			error.addProperty("status", "failed");
			error.addProperty("errType", "Input Exception");
			exchange.json(error);
			return;
		}
		if ("POICLUSTERWS".equals(command)) {
			clusters(exchange, categories);
			return;
		}
		double[] box = mercBox(exchange);
		List<JsonObject> found = inBox(categories, box);
		if ("POICOUNTWS".equals(command)) {
			JsonObject count = new JsonObject();
			count.addProperty("status", "SUCCESS");
			count.addProperty("count", String.valueOf(found.size()));
			exchange.json(count);
		} else if ("POIREGIONSEARCHWS".equals(command) || "POIEXPANDREGIONSEARCHWS".equals(command)) {
			// The expanding search doubles the region around its centre until POIs are in it (at most 6 times).
			for (int i = 0; i < 6 && found.isEmpty() && "POIEXPANDREGIONSEARCHWS".equals(command); i++) {
				double cx = (box[0] + box[2]) / 2, cy = (box[1] + box[3]) / 2;
				double hw = box[2] - box[0], hh = box[3] - box[1];
				box = new double[]{cx - hw, cy - hh, cx + hw, cy + hh};
				found = inBox(categories, box);
			}
			search(exchange, found, box);
		} else {
			exchange.text(400, "text/plain", "unknown Finder command " + command);
		}
	}

	private void search(Exchange exchange, List<JsonObject> found, double[] box) throws IOException {
		double centerX = exchange.param("mercCenterX") != null ? Double.parseDouble(exchange.param("mercCenterX")) : (box[0] + box[2]) / 2;
		double centerY = exchange.param("mercCenterY") != null ? Double.parseDouble(exchange.param("mercCenterY")) : (box[1] + box[3]) / 2;
		final double[] center = merc2LatLng(centerX, centerY);
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(distance(center, a), distance(center, b));
			}
		});
		int max = exchange.param("maxPOICount") != null ? Integer.parseInt(exchange.param("maxPOICount")) : 100;
		JsonArray pois = new JsonArray();
		for (int i = 0; i < found.size() && i < max; i++) {
			pois.add(found.get(i));
		}
		JsonObject poisPackage = new JsonObject();
		poisPackage.addProperty("status", "SUCCESS");
		poisPackage.add("pois", pois);
		JsonObject response = new JsonObject();
		response.addProperty("responseType", "POI");
		response.add("poisPackage", poisPackage);
		response.addProperty("zoomLevel", exchange.param("googleZoomLevel") != null ? exchange.param("googleZoomLevel") : "13.5");
		response.addProperty("centerX", format(centerX));
		response.addProperty("centerY", format(centerY));
		// corners a to d: north-west, north-east, south-east, south-west (Mercator y grows northward)
		response.addProperty("aX", format(box[0]));
		response.addProperty("aY", format(box[3]));
		response.addProperty("bX", format(box[2]));
		response.addProperty("bY", format(box[3]));
		response.addProperty("cX", format(box[2]));
		response.addProperty("cY", format(box[1]));
		response.addProperty("dX", format(box[0]));
		response.addProperty("dY", format(box[1]));
		response.addProperty("count", String.valueOf(pois.size()));
		exchange.json(response);
	}

	/** One cluster point per occupied grid cell (a cell is 1/8 of the box on each side), on the cell's POI nearest its centroid. */
	private void clusters(Exchange exchange, List<String> categories) throws IOException {
		double south = Double.parseDouble(exchange.param("south")), north = Double.parseDouble(exchange.param("north"));
		double west = Double.parseDouble(exchange.param("west")), east = Double.parseDouble(exchange.param("east"));
		double cellLat = (north - south) / 8, cellLng = (east - west) / 8;
		Map<String, List<JsonObject>> cells = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject poi : pois()) {
			double lat = poi.get("lat").getAsDouble(), lng = poi.get("long").getAsDouble();
			if (!hasCategory(poi, categories) || lat < south || lat > north || lng < west || lng > east) {
				continue;
			}
			String cell = (int) ((lat - south) / cellLat) + "_" + (int) ((lng - west) / cellLng);
			if (!cells.containsKey(cell)) {
				cells.put(cell, new ArrayList<JsonObject>());
			}
			cells.get(cell).add(poi);
		}
		JsonArray points = new JsonArray();
		int count = 0;
		for (List<JsonObject> cell : cells.values()) {
			double[] centroid = new double[2];
			for (JsonObject poi : cell) {
				centroid[0] += poi.get("lat").getAsDouble() / cell.size();
				centroid[1] += poi.get("long").getAsDouble() / cell.size();
			}
			JsonObject nearest = cell.get(0);
			for (JsonObject poi : cell) {
				nearest = distance(centroid, poi) < distance(centroid, nearest) ? poi : nearest;
			}
			JsonObject point = new JsonObject();
			point.add("lat", nearest.get("lat"));
			point.add("long", nearest.get("long"));
			points.add(point);
			count += cell.size();
		}
		JsonObject response = new JsonObject();
		response.addProperty("status", "SUCCESS");
		response.addProperty("count", String.valueOf(count));
		response.add("pois", points);
		exchange.json(response);
	}

	/** The centre the request asks about (lat, lng): its Mercator centre, else its region's or box's middle. */
	private static double[] center(Exchange exchange) {
		try {
			if (exchange.param("mercCenterX") != null && exchange.param("mercCenterY") != null) {
				return merc2LatLng(Double.parseDouble(exchange.param("mercCenterX")), Double.parseDouble(exchange.param("mercCenterY")));
			}
			if (exchange.param("aX") != null) {
				double[] box = mercBox(exchange);
				return merc2LatLng((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
			}
			if (exchange.param("south") != null) {
				return new double[]{(Double.parseDouble(exchange.param("south")) + Double.parseDouble(exchange.param("north"))) / 2,
						(Double.parseDouble(exchange.param("west")) + Double.parseDouble(exchange.param("east"))) / 2};
			}
		} catch (RuntimeException e) {
			// a malformed region is answered by the command itself
		}
		return null;
	}

	/** The data's "outages": areas where the engine is down (HTTP 503), so that the app's failure paths can be seen. */
	private static boolean inOutage(double[] center) throws IOException {
		JsonArray outages = StandInServer.data("maps.json").getAsJsonObject().getAsJsonArray("outages");
		if (outages == null) {
			return false;
		}
		for (JsonElement element : outages) {
			JsonObject area = element.getAsJsonObject();
			if (center[0] >= area.get("south").getAsDouble() && center[0] <= area.get("north").getAsDouble()
					&& center[1] >= area.get("west").getAsDouble() && center[1] <= area.get("east").getAsDouble()) {
				return true;
			}
		}
		return false;
	}

	/** The region's corners aX..dY as [minX, minY, maxX, maxY] in Mercator units. */
	private static double[] mercBox(Exchange exchange) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (String corner : new String[]{"a", "b", "c", "d"}) {
			double x = Double.parseDouble(exchange.param(corner + "X")), y = Double.parseDouble(exchange.param(corner + "Y"));
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		return new double[]{minX, minY, maxX, maxY};
	}

	private List<JsonObject> inBox(List<String> categories, double[] box) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject poi : pois()) {
			double[] merc = latLong2Merc(poi.get("long").getAsDouble(), poi.get("lat").getAsDouble());
			if (hasCategory(poi, categories) && merc[0] >= box[0] && merc[0] <= box[2] && merc[1] >= box[1] && merc[1] <= box[3]) {
				found.add(poi);
			}
		}
		return found;
	}

	private static List<String> categories(String catCodes) {
		List<String> categories = new ArrayList<String>();
		if (catCodes != null) {
			for (String code : catCodes.split(",")) {
				if (code.trim().startsWith("CAT")) {
					categories.add(code.trim());
				}
			}
		}
		return categories;
	}

	private static boolean hasCategory(JsonObject poi, List<String> categories) {
		for (JsonElement category : poi.getAsJsonArray("categories")) {
			if (categories.contains(category.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private List<JsonObject> pois() throws IOException {
		List<JsonObject> pois = new ArrayList<JsonObject>();
		for (JsonElement poi : StandInServer.data("maps.json").getAsJsonObject().getAsJsonArray("pois")) {
			pois.add(poi.getAsJsonObject());
		}
		return pois;
	}

	private static double distance(double[] latLng, JsonObject poi) {
		double dLat = poi.get("lat").getAsDouble() - latLng[0];
		double dLng = (poi.get("long").getAsDouble() - latLng[1]) * Math.cos(Math.toRadians(latLng[0]));
		return dLat * dLat + dLng * dLng;
	}

	/** The engine's ellipsoidal Mercator (feet), as the SDK's MercatorConverter has it. */
	static double[] latLong2Merc(double longitude, double latitude) {
		double eccentricity = 0.081819191;
		double sinLat = Math.sin(Math.toRadians(latitude));
		double eSinLat = sinLat * eccentricity;
		double y = Math.log((sinLat + 1.0) / (1.0 - sinLat) * Math.pow((1.0 - eSinLat) / (eSinLat + 1.0), eccentricity)) * 0.5 * 2.092560447416676E07;
		double x = (longitude + 90.0) * 365220.69604426663;
		return new double[]{x, y};
	}

	static double[] merc2LatLng(double x, double y) {
		double lng = x / 365220.69604426663 - 90.0;
		double expY = Math.exp(-(y * 0.3048) / 6.3781242436982E06);
		double lat = 90.0 - Math.toDegrees(Math.atan(expY)) * 2.0;
		for (int i = 0; i < 4; i++) {
			double sin = Math.sin(Math.toRadians(lat)) * 0.081819191;
			lat = 90.0 - Math.toDegrees(Math.atan(expY * Math.pow((1.0 - sin) / (1.0 + sin), 0.0409095955))) * 2.0;
		}
		return new double[]{lat, lng};
	}

	private static String format(double value) {
		return String.format(Locale.US, "%.0f", value);
	}

	// ---- TPT registration

	private void register(Exchange exchange) throws IOException {
		String userKey = exchange.param("userKey");
		JsonObject registration = new JsonObject();
		if (userKey == null || userKey.isEmpty() || exchange.param("clubCode") == null || exchange.param("clubCode").isEmpty()) {
			registration.addProperty("retCode", 1);
		} else {
			registration.addProperty("retCode", 0);
			registration.addProperty("userKey", userKey);
			registration.addProperty("mobileId", "M" + Math.abs(userKey.hashCode()));
			registration.addProperty("userStatus", "Y".equals(exchange.param("memberIndicator")) ? "MEMBER" : "GUEST");
		}
		exchange.json(registration);
	}

	// ---- DHI road projects

	/** Projects with a point inside the extent ("lng lat, lng lat, ..."). */
	private void dhi(Exchange exchange) throws IOException {
		double south = 90, north = -90, west = 180, east = -180;
		for (String point : exchange.param("dhiExtent").split(",")) {
			String[] lngLat = point.trim().split("\\s+");
			double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
			south = Math.min(south, lat);
			north = Math.max(north, lat);
			west = Math.min(west, lng);
			east = Math.max(east, lng);
		}
		JsonArray projects = new JsonArray();
		for (JsonElement element : StandInServer.data("maps.json").getAsJsonObject().getAsJsonArray("dhiProjects")) {
			JsonObject project = element.getAsJsonObject();
			boolean inside = false;
			StringBuilder geo = new StringBuilder("MULTILINESTRING((");
			JsonArray points = project.getAsJsonArray("points");
			for (int i = 0; i < points.size(); i++) {
				double lat = points.get(i).getAsJsonArray().get(0).getAsDouble(), lng = points.get(i).getAsJsonArray().get(1).getAsDouble();
				inside |= lat >= south && lat <= north && lng >= west && lng <= east;
				geo.append(i > 0 ? "," : "").append(lng).append(' ').append(lat);
			}
			if (inside) {
				JsonObject dhiProject = new JsonObject();
				for (String field : new String[]{"name", "type", "desc", "fromTo"}) {
					dhiProject.add(field, project.get(field));
				}
				dhiProject.addProperty("geo", geo.append("))").toString());
				projects.add(dhiProject);
			}
		}
		JsonObject response = new JsonObject();
		response.add("dhiProjects", projects);
		exchange.json(response);
	}

	// ---- booking provider

	/** "PROVIDER|IDENT|SRC|DOMAIN" for the club. */
	private void booking(Exchange exchange) throws IOException {
		JsonObject providers = StandInServer.data("maps.json").getAsJsonObject().getAsJsonObject("bookingProviders");
		String club = exchange.param("club");
		JsonArray line = providers.has(club) ? providers.getAsJsonArray(club) : providers.getAsJsonArray("default");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < line.size(); i++) {
			text.append(i > 0 ? "|" : "").append(line.get(i).getAsString());
		}
		exchange.text(200, "text/plain; charset=utf-8", text.toString());
	}

	// ---- TDR lookup by id list

	/** POIs of "TYPE|ID,TYPE|ID," in list order, also grouped by their first category. */
	private void lookup(Exchange exchange) throws IOException {
		JsonArray found = new JsonArray();
		Map<String, JsonArray> byCategory = new LinkedHashMap<String, JsonArray>();
		String idList = exchange.param("idlist");
		for (String item : idList == null ? new String[0] : idList.split(",")) {
			String[] typeId = item.trim().split("\\|");
			if (typeId.length != 2) {
				continue;
			}
			for (JsonObject poi : pois()) {
				if (typeId[0].equals(poi.get("type").getAsString()) && typeId[1].equals(poi.get("id").getAsString())) {
					found.add(poi);
					String category = poi.getAsJsonArray("categories").get(0).getAsString();
					if (!byCategory.containsKey(category)) {
						byCategory.put(category, new JsonArray());
					}
					byCategory.get(category).add(poi);
				}
			}
		}
		JsonArray categories = new JsonArray();
		for (Map.Entry<String, JsonArray> entry : byCategory.entrySet()) {
			JsonObject category = new JsonObject();
			category.addProperty("code", entry.getKey());
			category.add("pois", entry.getValue());
			categories.add(category);
		}
		JsonObject response = new JsonObject();
		response.add("pois", found);
		response.add("categories", categories);
		exchange.json(response);
	}
}
