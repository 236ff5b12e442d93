/*
 * Answers requests to maps.googleapis.com from a fixed list of Canadian places that is read once
 * on first use, so only places in that list are ever found. The real services cover the whole
 * world. handle sends each path to one builder, and each builder matches the words of the request
 * against that list. directions then turns the matched points into made-up streets, speeds and
 * polylines.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.StandInServer.distance;
import static standin.StandInServer.join;

/**
 * Stand-in server (stubs/server): Google's web APIs at maps.googleapis.com, in their JSON formats: geocoding and reverse
 * geocoding, directions, place autocomplete and place details, and static maps (a plain placeholder image). Every answer
 * is computed from the request and the places in data/google.json: words of a text are matched against the places,
 * routes are drawn between the points (a few straight streets, their headings turned into instructions, a driving
 * speed for durations) and encoded with Google's polyline algorithm. The key parameter is not checked.
 */
public class GoogleHandler implements Handler {

	/** Farther than this (m) from every known place there is no road and no address. */
	static final double REACH = 250000;
	/** Nearer than this (m) to a place, a point has its address. */
	private static final double AT = 2000;
	static final double EARTH_RADIUS = 6371008.8;
	private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
	/** Street words as Google writes them short, and spelt out. */
	private static final String[] ABBREVIATIONS = {"St", "Street", "Ave", "Avenue", "Blvd", "Boulevard", "Rd", "Road",
			"Dr", "Drive", "Hwy", "Highway", "N", "North", "S", "South", "E", "East", "W", "West", "NE", "Northeast",
			"NW", "Northwest", "SE", "Southeast", "SW", "Southwest"};
	private static final String[] DIRECTIONS = {"north", "northeast", "east", "southeast", "south", "southwest", "west",
			"northwest"};
	private static final Set<String> AVOID = new HashSet<String>(Arrays.asList("tolls", "highways", "ferries", "indoor"));

	private final Map<String, String> provinces = new HashMap<String, String>();
	private final Map<String, String> shortWords = new HashMap<String, String>();
	private final Map<String, String> longWords = new HashMap<String, String>();
	private List<Place> places;

	/** One place of the list, with the words it is found by. */
	private static final class Place {
		String id;
		String name;
		String number;
		String street;
		String city;
		String province;
		String postal;
		double lat;
		double lng;
		final List<String> types = new ArrayList<String>();
		final Set<String> words = new HashSet<String>();
		final Set<String> nameWords = new HashSet<String>();

		boolean is(String type) {
			return types.contains(type);
		}
	}

	/** A point of a route, with the place it is at (or near) for its names. */
	private static final class Point {
		double lat;
		double lng;
		Place place;
		/** At the place (found by it, or near it): its street and address are the point's. */
		boolean at;
		String address;
		/** Set when the point was found by address or place id (geocoded_waypoints). */
		Place geocoded;
	}

	public GoogleHandler() {
		for (int i = 0; i < ABBREVIATIONS.length; i += 2) {
			shortWords.put(ABBREVIATIONS[i + 1].toLowerCase(Locale.ROOT), ABBREVIATIONS[i].toLowerCase(Locale.ROOT));
			longWords.put(ABBREVIATIONS[i], ABBREVIATIONS[i + 1]);
		}
	}

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		if (!"maps.googleapis.com".equals(exchange.host())) {
			return false;
		}
		load();
		String path = exchange.path();
		if (path.equals("/maps/api/geocode/json")) {
			exchange.json(geocode(exchange));
		} else if (path.equals("/maps/api/directions/json")) {
			exchange.json(directions(exchange));
		} else if (path.equals("/maps/api/place/autocomplete/json")) {
			exchange.json(autocomplete(exchange));
		} else if (path.equals("/maps/api/place/details/json")) {
			exchange.json(details(exchange));
		} else if (path.equals("/maps/api/staticmap")) {
			staticMap(exchange);
		} else {
			return false;
		}
		return true;
	}

	// ---- the places

	private synchronized void load() throws IOException {
		if (places != null) {
			return;
		}
		JsonObject data = StandInServer.data("google.json").getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("provinces").entrySet()) {
			provinces.put(entry.getKey(), entry.getValue().getAsString());
		}
		List<Place> list = new ArrayList<Place>();
		for (JsonElement element : data.getAsJsonArray("places")) {
			JsonObject o = element.getAsJsonObject();
			Place p = new Place();
			p.number = string(o, "number");
			p.street = string(o, "street");
			p.city = string(o, "city");
			p.province = string(o, "province");
			p.postal = string(o, "postal");
			p.name = string(o, "name");
			if (p.name == null) {
				p.name = p.street != null ? p.number + " " + p.street : p.city;
			}
			p.lat = o.get("lat").getAsDouble();
			p.lng = o.get("lng").getAsDouble();
			for (JsonElement type : o.getAsJsonArray("types")) {
				p.types.add(type.getAsString());
			}
			p.id = join("-", words(p.name + (p.name.equals(p.city) ? "" : " " + p.city) + " " + p.province));
			p.nameWords.addAll(words(p.name));
			p.words.addAll(words(p.name + " " + (p.street == null ? "" : p.number + " " + longForm(p.street)) + " " + p.city
					+ " " + p.province + " " + provinces.get(p.province) + " " + p.postal + " " + p.postal.replace(" ", "")
					+ " Canada CA"));
			list.add(p);
		}
		places = list;
	}

	private static String string(JsonObject o, String name) {
		JsonElement value = o.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** The words of a text, lower case without accents, street words in their short form. */
	private List<String> words(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<String>();
		for (String word : plain.split("[^a-z0-9]+")) {
			if (!word.isEmpty()) {
				String abbreviation = shortWords.get(word);
				words.add(abbreviation != null ? abbreviation : word);
			}
		}
		return words;
	}

	private String longForm(String street) {
		StringBuilder spelt = new StringBuilder();
		for (String word : street.split(" ")) {
			String full = longWords.get(word);
			spelt.append(spelt.length() == 0 ? "" : " ").append(full != null ? full : word);
		}
		return spelt.toString();
	}

	/**
	 * The places that have every word of the text (as a word, or the start of one when prefix; a street word whole),
	 * those named by it first, then the least specific. None: with partial, those that have the most of its names (not
	 * numbers or street words), if any.
	 */
	private List<Place> match(String text, boolean prefix, boolean partial) {
		final List<String> query = words(text);
		List<Place> found = new ArrayList<Place>();
		if (query.isEmpty()) {
			return found;
		}
		for (Place p : places) {
			if (count(p.words, query, prefix, false) == query.size()) {
				found.add(p);
			}
		}
		if (found.isEmpty() && partial) {
			int best = 1;
			for (Place p : places) {
				int n = count(p.words, query, false, true);
				if (n > best) {
					best = n;
					found.clear();
				}
				if (n == best) {
					found.add(p);
				}
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				int named = count(b.nameWords, query, true, false) - count(a.nameWords, query, true, false);
				return named != 0 ? named : a.words.size() - b.words.size();
			}
		});
		return found;
	}

	private int count(Set<String> words, List<String> query, boolean prefix, boolean namesOnly) {
		int n = 0;
		for (String q : query) {
			if (namesOnly && (shortWords.containsValue(q) || !q.matches(".*[a-z].*"))) {
				continue;
			}
			boolean has = words.contains(q);
			boolean street = shortWords.containsValue(q); // "W" of "West" is no word's start
			for (String w : words) {
				has |= prefix && !street && w.startsWith(q);
			}
			n += has ? 1 : 0;
		}
		return n;
	}

	private Place byId(String id) {
		for (Place p : places) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The places within REACH of a point, nearest first. */
	private List<Place> near(final double lat, final double lng) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			if (distance(EARTH_RADIUS, lat, lng, p.lat, p.lng) <= REACH) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(EARTH_RADIUS, lat, lng, a.lat, a.lng), distance(EARTH_RADIUS, lat, lng, b.lat, b.lng));
			}
		});
		return found;
	}

	/** "country:ca|postal_code:V6B|locality:...|administrative_area:BC" as Google filters by it; null passes all. */
	private boolean inComponents(Place p, String components) {
		if (components == null) {
			return true;
		}
		for (String filter : components.split("\\|")) {
			int colon = filter.indexOf(':');
			String name = colon < 0 ? "" : filter.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = colon < 0 ? filter.trim() : filter.substring(colon + 1).trim();
			boolean in = name.equals("country") ? value.equalsIgnoreCase("CA") || value.equalsIgnoreCase("Canada")
					: name.equals("postal_code") ? p.postal.replace(" ", "").toUpperCase(Locale.ROOT).startsWith(
							value.replace(" ", "").toUpperCase(Locale.ROOT))
					: name.equals("locality") ? words(p.city).equals(words(value))
					: name.equals("administrative_area") ? value.equalsIgnoreCase(p.province)
							|| value.equalsIgnoreCase(provinces.get(p.province))
					: true;
			if (!in) {
				return false;
			}
		}
		return true;
	}

	// ---- the JSON of a place

	private String formattedAddress(Place p) {
		StringBuilder address = new StringBuilder();
		if (p.street != null) {
			address.append(p.number).append(' ').append(p.street).append(", ");
		}
		address.append(p.city).append(", ").append(p.province);
		if (!p.is("locality")) {
			address.append(' ').append(p.postal);
		}
		return address.append(", Canada").toString();
	}

	private List<Object> addressComponents(Place p) {
		List<Object> list = new ArrayList<Object>();
		if (p.street != null) {
			list.add(component(p.number, p.number, "street_number"));
			list.add(component(longForm(p.street), p.street, "route"));
		}
		list.add(component(p.city, p.city, "locality", "political"));
		list.add(component(provinces.get(p.province), p.province, "administrative_area_level_1", "political"));
		list.add(component("Canada", "CA", "country", "political"));
		list.add(component(p.postal, p.postal, "postal_code"));
		return list;
	}

	private static Map<String, Object> component(String longName, String shortName, String... types) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("long_name", longName);
		c.put("short_name", shortName);
		c.put("types", Arrays.asList(types));
		return c;
	}

	private static Map<String, Object> location(double lat, double lng) {
		Map<String, Object> location = new LinkedHashMap<String, Object>();
		location.put("lat", Math.round(lat * 1e7) / 1e7);
		location.put("lng", Math.round(lng * 1e7) / 1e7);
		return location;
	}

	private static Map<String, Object> bounds(double south, double west, double north, double east) {
		Map<String, Object> bounds = new LinkedHashMap<String, Object>();
		bounds.put("northeast", location(north, east));
		bounds.put("southwest", location(south, west));
		return bounds;
	}

	private Map<String, Object> geometry(Place p) {
		double half = p.is("locality") ? 0.12 : 0.0014;
		double halfLng = half / Math.cos(Math.toRadians(p.lat));
		Map<String, Object> geometry = new LinkedHashMap<String, Object>();
		geometry.put("location", location(p.lat, p.lng));
		geometry.put("location_type", p.street != null ? "ROOFTOP" : "APPROXIMATE");
		geometry.put("viewport", bounds(p.lat - half, p.lng - halfLng, p.lat + half, p.lng + halfLng));
		return geometry;
	}

	private Map<String, Object> geocodeResult(Place p, boolean partial) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("address_components", addressComponents(p));
		result.put("formatted_address", formattedAddress(p));
		result.put("geometry", geometry(p));
		result.put("place_id", p.id);
		result.put("types", p.types);
		if (partial) {
			result.put("partial_match", true);
		}
		return result;
	}

	private static Map<String, Object> status(String status) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", status);
		return answer;
	}

	private static Map<String, Object> answer(String name, List<?> list) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put(name, list);
		answer.put("status", list.isEmpty() ? "ZERO_RESULTS" : "OK");
		return answer;
	}

	// ---- geocoding: ?address=TEXT (and/or components=...) or ?latlng=LAT,LNG

	private Map<String, Object> geocode(Exchange exchange) {
		String address = exchange.param("address");
		String latlng = exchange.param("latlng");
		String components = exchange.param("components");
		List<Object> results = new ArrayList<Object>();
		// Google's result_type and location_type filters for reverse geocoding are ignored in this
		// stub. Up to five known places come back, nearest first, each at its own coordinates
		// rather than at the point asked for.
		if (latlng != null) {
			double[] point = latLng(latlng);
			if (point == null) {
				return status("INVALID_REQUEST");
			}
			for (Place p : near(point[0], point[1])) {
				if (results.size() < 5) {
					results.add(geocodeResult(p, false));
				}
			}
		} else if (address != null && !address.trim().isEmpty() || components != null) {
			boolean some = address != null && !address.trim().isEmpty();
			List<Place> found = some ? match(address, false, true) : places;
			boolean partial = some && !found.isEmpty() && count(found.get(0).words, words(address), false, false)
					< words(address).size();
			for (Place p : found) {
				if (inComponents(p, components) && results.size() < 10) {
					results.add(geocodeResult(p, partial));
				}
			}
		} else {
			return status("INVALID_REQUEST");
		}
		return answer("results", results);
	}

	/** "lat,lng" within the earth's ranges, or null. */
	private static double[] latLng(String text) {
		Matcher m = LAT_LNG.matcher(text);
		if (!m.matches()) {
			return null;
		}
		double lat = Double.parseDouble(m.group(1));
		double lng = Double.parseDouble(m.group(2));
		return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
	}

	// ---- places: autocomplete and details

	private Map<String, Object> autocomplete(Exchange exchange) {
		String input = exchange.param("input");
		if (input == null || input.trim().isEmpty()) {
			return status("INVALID_REQUEST");
		}
		final double[] origin = exchange.param("location") == null ? null : latLng(exchange.param("location"));
		double radius = number(exchange.param("radius"), -1);
		if (exchange.param("location") != null && origin == null || radius == -2) {
			return status("INVALID_REQUEST");
		}
		boolean strict = exchange.param("strictbounds") != null && origin != null && radius >= 0;
		String type = exchange.param("types") != null ? exchange.param("types") : exchange.param("type");
		List<Place> found = new ArrayList<Place>();
		for (Place p : match(input, true, false)) {
			if (inComponents(p, exchange.param("components")) && ofType(p, type)
					&& (!strict || distance(EARTH_RADIUS, origin[0], origin[1], p.lat, p.lng) <= radius)) {
				found.add(p);
			}
		}
		if (origin != null) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return Double.compare(distance(EARTH_RADIUS, origin[0], origin[1], a.lat, a.lng),
							distance(EARTH_RADIUS, origin[0], origin[1], b.lat, b.lng));
				}
			});
		}
		List<Object> predictions = new ArrayList<Object>();
		for (Place p : found.subList(0, Math.min(5, found.size()))) {
			String main = p.street != null && p.name.equals(p.number + " " + p.street) ? p.number + " " + longForm(p.street) : p.name;
			StringBuilder secondary = new StringBuilder();
			if (p.street != null && !main.startsWith(p.number + " ")) {
				secondary.append(longForm(p.street)).append(", ");
			}
			if (!p.city.equals(main)) {
				secondary.append(p.city).append(", ");
			}
			secondary.append(p.province).append(", Canada");
			Map<String, Object> formatting = new LinkedHashMap<String, Object>();
			formatting.put("main_text", main);
			formatting.put("secondary_text", secondary.toString());
			Map<String, Object> prediction = new LinkedHashMap<String, Object>();
			prediction.put("description", main + ", " + secondary);
			prediction.put("place_id", p.id);
			prediction.put("structured_formatting", formatting);
			prediction.put("types", p.types);
			predictions.add(prediction);
		}
		return answer("predictions", predictions);
	}

	/** Google's type filters: a place type, or the collections geocode, address, establishment, (cities), (regions). */
	private static boolean ofType(Place p, String type) {
		if (type == null || type.isEmpty()) {
			return true;
		}
		if (type.equals("geocode")) {
			return p.is("street_address") || p.is("locality");
		} else if (type.equals("address")) {
			return p.street != null;
		} else if (type.equals("(cities)") || type.equals("(regions)")) {
			return p.is("locality");
		}
		return p.is(type);
	}

	/** A number parameter; absent: the default; not a number: -2. */
	private static double number(String text, double otherwise) {
		if (text == null) {
			return otherwise;
		}
		try {
			double value = Double.parseDouble(text);
			return value >= 0 ? value : -2;
		} catch (NumberFormatException e) {
			return -2;
		}
	}

	/**
	 * Any fields parameter is ignored, so the same few fields always come back. Google returns
	 * only the fields that were asked for.
	 */
	private Map<String, Object> details(Exchange exchange) {
		String id = exchange.param("place_id") != null ? exchange.param("place_id") : exchange.param("placeid");
		if (id == null || id.isEmpty()) {
			return status("INVALID_REQUEST");
		}
		Place p = byId(id);
		if (p == null) {
			return status("NOT_FOUND");
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("place_id", p.id);
		result.put("name", p.name);
		result.put("formatted_address", formattedAddress(p));
		result.put("geometry", geometry(p));
		result.put("address_components", addressComponents(p));
		result.put("types", p.types);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", result);
		answer.put("status", "OK");
		return answer;
	}

	// ---- directions

	private Map<String, Object> directions(Exchange exchange) {
		String origin = exchange.param("origin");
		String destination = exchange.param("destination");
		String mode = exchange.param("mode") == null ? "driving" : exchange.param("mode").toLowerCase(Locale.ROOT);
		// Transit here is just a 35 km/h trip over the same made-up streets, with none of the
		// transit_details (vehicles, lines, stops) that Google gives for transit steps.
		double kmh = mode.equals("driving") ? 0 : mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15
				: mode.equals("transit") ? 35 : -1;
		boolean highways = true;
		// tolls, ferries and indoor are accepted but change nothing here. Avoiding highways only
		// lowers the speed used for long streets, while Google would pick other roads.
		if (exchange.param("avoid") != null) {
			for (String avoid : exchange.param("avoid").split("\\|")) {
				if (!AVOID.contains(avoid)) {
					return status("INVALID_REQUEST");
				}
				highways &= !avoid.equals("highways");
			}
		}
		if (origin == null || origin.trim().isEmpty() || destination == null || destination.trim().isEmpty() || kmh < 0) {
			return status("INVALID_REQUEST");
		}
		List<String> stops = new ArrayList<String>();
		stops.add(origin);
		if (exchange.param("waypoints") != null && !exchange.param("waypoints").isEmpty()) {
			for (String waypoint : exchange.param("waypoints").split("\\|")) {
				// A leading optimize:true entry is dropped and the stops keep the order they were
				// given, so waypoint_order below is always 0, 1, 2 and so on. Google reorders the
				// waypoints when asked to optimize.
				if (!waypoint.startsWith("optimize:")) {
					// A via: waypoint becomes a full stop with its own leg here. Google routes
					// through it without splitting the leg and lists it in via_waypoint, which
					// stays empty in this stub.
					stops.add(waypoint.startsWith("via:") ? waypoint.substring(4) : waypoint);
				}
			}
		}
		stops.add(destination);
		List<Point> points = new ArrayList<Point>();
		List<Object> geocoded = new ArrayList<Object>();
		boolean found = true;
		boolean reached = true;
		for (String stop : stops) {
			Point point = point(stop);
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			status.put("geocoder_status", point != null ? "OK" : "ZERO_RESULTS");
			if (point != null && point.geocoded != null) {
				status.put("place_id", point.geocoded.id);
				status.put("types", point.geocoded.types);
			}
			geocoded.add(status);
			found &= point != null;
			reached &= point == null || point.place != null;
			points.add(point);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("geocoded_waypoints", geocoded);
		List<Object> routes = new ArrayList<Object>();
		answer.put("routes", routes);
		answer.put("status", !found ? "NOT_FOUND" : !reached ? "ZERO_RESULTS" : "OK");
		if (!found || !reached) {
			return answer;
		}
		String travelMode = mode.toUpperCase(Locale.ROOT);
		List<Object> legs = new ArrayList<Object>();
		List<double[]> path = new ArrayList<double[]>();
		String longestRoad = null;
		long longest = -1;
		for (int i = 0; i + 1 < points.size(); i++) {
			Point from = points.get(i);
			Point to = points.get(i + 1);
			List<Object> steps = new ArrayList<Object>();
			long legMeters = 0;
			long legSeconds = 0;
			List<List<double[]>> streets = streets(from, to);
			double previousHeading = 0;
			for (int s = 0; s < streets.size(); s++) {
				List<double[]> street = streets.get(s);
				long meters = Math.round(length(street));
				double speed = kmh > 0 ? kmh : meters < 2000 ? 35 : meters < 20000 ? 60 : highways ? 95 : 70;
				long seconds = Math.round(meters / (speed / 3.6));
				double heading = bearing(street.get(0), street.get(street.size() - 1));
				String road = s == 0 ? (from.at ? from.place.street : null)
						: s == streets.size() - 1 && to.at ? to.place.street : null;
				String instruction;
				String maneuver;
				if (s == 0) {
					instruction = "Head " + DIRECTIONS[(int) Math.round(heading / 45) % 8] + (road != null ? " on <b>" + road + "</b>" : "");
					maneuver = "straight";
				} else {
					double turn = (heading - previousHeading + 540) % 360 - 180;
					String side = turn < 0 ? "left" : "right";
					maneuver = Math.abs(turn) < 20 ? "straight" : Math.abs(turn) < 60 ? "turn-slight-" + side
							: Math.abs(turn) < 150 ? "turn-" + side : "uturn-" + side;
					instruction = maneuver.equals("straight") ? "Continue straight"
							: maneuver.startsWith("uturn") ? "Make a U-turn" : "Turn " + maneuver.substring(5).replace('-', ' ');
					if (road != null) {
						instruction += " onto <b>" + road + "</b>";
					} else if (!to.place.city.equals(from.place.city)) {
						instruction += " toward <b>" + to.place.city + "</b>";
					}
				}
				previousHeading = heading;
				if (meters > longest) {
					longest = meters;
					longestRoad = road;
				}
				Map<String, Object> step = new LinkedHashMap<String, Object>();
				step.put("html_instructions", instruction);
				step.put("distance", measure(distanceText(meters), meters));
				step.put("duration", measure(durationText(seconds), seconds));
				step.put("start_location", location(street.get(0)[0], street.get(0)[1]));
				step.put("end_location", location(street.get(street.size() - 1)[0], street.get(street.size() - 1)[1]));
				step.put("polyline", polyline(street));
				step.put("travel_mode", travelMode);
				step.put("maneuver", maneuver);
				steps.add(step);
				legMeters += meters;
				legSeconds += seconds;
				path.addAll(path.isEmpty() ? street : street.subList(1, street.size()));
			}
			Map<String, Object> leg = new LinkedHashMap<String, Object>();
			leg.put("distance", measure(distanceText(legMeters), legMeters));
			leg.put("duration", measure(durationText(legSeconds), legSeconds));
			leg.put("start_address", from.address);
			leg.put("end_address", to.address);
			leg.put("start_location", location(from.lat, from.lng));
			leg.put("end_location", location(to.lat, to.lng));
			leg.put("steps", steps);
			leg.put("via_waypoint", new ArrayList<Object>());
			legs.add(leg);
		}
		double south = 90;
		double west = 180;
		double north = -90;
		double east = -180;
		for (double[] p : path) {
			south = Math.min(south, p[0]);
			north = Math.max(north, p[0]);
			west = Math.min(west, p[1]);
			east = Math.max(east, p[1]);
		}
		String fromCity = points.get(0).place.city;
		String toCity = points.get(points.size() - 1).place.city;
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < points.size() - 2; i++) {
			order.add(i);
		}
		// Only one route is ever returned, even when alternatives=true is asked for, in which case
		// Google may give several.
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("summary", longestRoad != null ? longestRoad : fromCity.equals(toCity) ? fromCity : fromCity + " to " + toCity);
		route.put("bounds", bounds(south, west, north, east));
		route.put("copyrights", "Stand-in map data");
		route.put("legs", legs);
		route.put("overview_polyline", polyline(path));
		route.put("warnings", new ArrayList<Object>());
		route.put("waypoint_order", order);
		routes.add(route);
		return answer;
	}

	/**
	 * A point of a route ("lat,lng", "place_id:ID" or an address), or null when it names nothing known. Its place is
	 * the nearest within REACH (none: no road leads there); its address that place's when near it, else its town's.
	 */
	private Point point(String text) {
		Point point = new Point();
		double[] latLng = latLng(text);
		if (latLng != null) {
			point.lat = latLng[0];
			point.lng = latLng[1];
			List<Place> near = near(point.lat, point.lng);
			point.place = near.isEmpty() ? null : near.get(0);
			point.at = point.place != null && distance(EARTH_RADIUS, point.lat, point.lng, point.place.lat, point.place.lng) <= AT;
			if (point.place != null && !point.at) {
				point.address = point.place.city + ", " + point.place.province + ", Canada";
			}
		} else {
			point.geocoded = text.startsWith("place_id:") ? byId(text.substring(9)) : first(match(text, false, false));
			if (point.geocoded == null) {
				return null;
			}
			point.place = point.geocoded;
			point.at = true;
			point.lat = point.place.lat;
			point.lng = point.place.lng;
		}
		if (point.place != null && point.address == null) {
			point.address = formattedAddress(point.place);
		}
		return point;
	}

	private static Place first(List<Place> places) {
		return places.isEmpty() ? null : places.get(0);
	}

	/**
	 * The streets from one point to the next: half the way north or south, all of it east or west, the rest north or
	 * south (those that would be shorter than a metre left out), each as points along it.
	 */
	private static List<List<double[]>> streets(Point from, Point to) {
		double middle = (from.lat + to.lat) / 2;
		double[][] corners = {{from.lat, from.lng}, {middle, from.lng}, {middle, to.lng}, {to.lat, to.lng}};
		List<List<double[]>> streets = new ArrayList<List<double[]>>();
		for (int i = 0; i < 3; i++) {
			double[] a = corners[i];
			double[] b = corners[i + 1];
			if (distance(EARTH_RADIUS, a[0], a[1], b[0], b[1]) < 1) {
				continue;
			}
			List<double[]> street = new ArrayList<double[]>();
			for (int k = 0; k <= 8; k++) {
				street.add(new double[] {a[0] + (b[0] - a[0]) * k / 8, a[1] + (b[1] - a[1]) * k / 8});
			}
			streets.add(street);
		}
		if (streets.isEmpty()) {
			List<double[]> here = new ArrayList<double[]>();
			here.add(corners[0]);
			here.add(corners[3]);
			streets.add(here);
		}
		return streets;
	}

	private static double length(List<double[]> points) {
		double meters = 0;
		for (int i = 1; i < points.size(); i++) {
			meters += distance(EARTH_RADIUS, points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
		}
		return meters;
	}

	/** Initial bearing from a to b, degrees clockwise from north in [0, 360). */
	private static double bearing(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]);
		double lat2 = Math.toRadians(b[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	private static Map<String, Object> measure(String text, long value) {
		Map<String, Object> measure = new LinkedHashMap<String, Object>();
		measure.put("text", text);
		measure.put("value", value);
		return measure;
	}

	private static String distanceText(long meters) {
		return meters < 1000 ? meters + " m" : meters < 100000 ? String.format(Locale.ROOT, "%.1f km", meters / 1000.0)
				: Math.round(meters / 1000.0) + " km";
	}

	private static String durationText(long seconds) {
		long minutes = Math.max(1, Math.round(seconds / 60.0));
		long hours = minutes / 60;
		if (hours == 0) {
			return minutes + (minutes == 1 ? " min" : " mins");
		}
		long days = hours / 24;
		if (days > 0) {
			hours %= 24;
			return days + (days == 1 ? " day" : " days") + (hours == 0 ? "" : " " + hours + (hours == 1 ? " hour" : " hours"));
		}
		minutes %= 60;
		return hours + (hours == 1 ? " hour" : " hours") + (minutes == 0 ? "" : " " + minutes + (minutes == 1 ? " min" : " mins"));
	}

	/** {"points": the points in Google's encoded polyline format}. */
	private static Map<String, Object> polyline(List<double[]> points) {
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5);
			long lng = Math.round(p[1] * 1e5);
			encode(encoded, lat - lastLat);
			encode(encoded, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		Map<String, Object> polyline = new LinkedHashMap<String, Object>();
		polyline.put("points", encoded.toString());
		return polyline;
	}

	private static void encode(StringBuilder encoded, long delta) {
		long value = delta < 0 ? ~(delta << 1) : delta << 1;
		while (value >= 0x20) {
			encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		encoded.append((char) (value + 63));
	}

	// ---- static maps: a plain placeholder of the size asked for, a marker dot at its centre

	private void staticMap(Exchange exchange) throws IOException {
		Matcher size = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(String.valueOf(exchange.param("size")));
		// center and zoom are only checked for presence. Markers and paths are never drawn and the
		// centre is not used, so the image is a blank field with a dot in its middle instead of
		// Google's map.
		boolean placed = exchange.param("center") != null && exchange.param("zoom") != null
				|| exchange.param("markers") != null || exchange.param("path") != null;
		if (!size.matches() || !placed) {
			exchange.text(400, "text/plain", "The Google Maps Platform server rejected your request. Invalid request. "
					+ (placed ? "Invalid 'size' parameter." : "Missing the 'center' and 'zoom' parameters or the 'markers'."));
			return;
		}
		int scale = "2".equals(exchange.param("scale")) ? 2 : 1;
		int width = Math.max(1, Math.min(640, Integer.parseInt(size.group(1)))) * scale;
		int height = Math.max(1, Math.min(640, Integer.parseInt(size.group(2)))) * scale;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int radius = 6 * scale;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int dx = x - width / 2;
				int dy = y - height / 2;
				int d = dx * dx + dy * dy;
				image.setRGB(x, y, d <= radius * radius ? 0xD32F2F : d <= (radius + scale) * (radius + scale) ? 0x7F0000 : 0xE8E4D8);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.send(200, "image/png", png.toByteArray());
	}
}
