package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.distance;
import static standin.StandInServer.join;
import static standin.StandInServer.text;

/**
 * Stand-in server (stubs/server): the rewards module's back end at rewards-api.example/api/NAME (form fields), in the
 * module's JSON: {"status":0,"message":""} and the fields of its beans. Every answer is computed from the request and
 * data/rewards.json (offer types, categories, partners with their locations, offers with their types 1 in-store,
 * 2 online, 3 by phone, their keywords and their dates in days from today): search filters (type, offer types,
 * categories, keyword, radius around a point), sorts (az, za, new, nm = nearest) and pages; distances are great-circle
 * km. Favourites are kept in memory per membership number (else tracking id) while the server runs.
 */
public class RewardsHandler implements Handler {

	private static final String HOST = "rewards-api.example";
	private static final String PATH = "/api/";
	private static final double EARTH_RADIUS_KM = 6371.0088;

	private JsonObject data;
	private final Map<String, JsonObject> partners = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> offers = new LinkedHashMap<String, JsonObject>();
	/** Member -> favourites ("1:" + offer id or "2:" + partner id), oldest first. */
	private final Map<String, LinkedHashSet<String>> favourites = new HashMap<String, LinkedHashSet<String>>();

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		if (!HOST.equals(exchange.host()) || !exchange.path().startsWith(PATH)) {
			return false;
		}
		String name = exchange.path().substring(PATH.length());
		JsonObject answer;
		synchronized (this) {
			load();
			if (!"YOUR_ACCESS_TOKEN".equals(exchange.param("access_token"))) {
				answer = error("Access denied");
			} else if (name.equals("GetHomeScreen")) {
				answer = homeScreen();
			} else if (name.equals("GetOfferTypes")) {
				answer = ok();
				answer.add("offer_types", data.get("offer_types"));
			} else if (name.equals("GetCategories")) {
				answer = categories(exchange);
			} else if (name.equals("SearchOffers")) {
				answer = searchOffers(exchange);
			} else if (name.equals("GetOfferKeywords")) {
				answer = keywords();
			} else if (name.equals("GetOfferDetails")) {
				answer = offerDetails(exchange);
			} else if (name.equals("GetAllPartner")) {
				answer = allPartners(exchange.param("type"));
			} else if (name.equals("GetPartnerDetails")) {
				answer = partnerDetails(exchange);
			} else if (name.equals("MembershipFavourites")) {
				answer = setFavourite(exchange);
			} else if (name.equals("SearchMembershipFavourites")) {
				answer = searchFavourites(exchange);
			} else {
				exchange.text(404, "text/plain", "no such request: " + name);
				return true;
			}
		}
		exchange.json(answer);
		return true;
	}

	private void load() throws IOException {
		if (data != null) {
			return;
		}
		data = StandInServer.data("rewards.json").getAsJsonObject();
		for (JsonElement partner : data.getAsJsonArray("partners")) {
			partners.put(text(partner, "id"), partner.getAsJsonObject());
		}
		for (JsonElement offer : data.getAsJsonArray("offers")) {
			offers.put(text(offer, "id"), offer.getAsJsonObject());
		}
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		answer.addProperty("message", "");
		return answer;
	}

	private static JsonObject error(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 1);
		answer.addProperty("message", message);
		return answer;
	}

	// ---- offers -------------------------------------------------------------------------------------------------

	private JsonObject partnerOf(JsonObject offer) {
		return partners.get(text(offer, "partner"));
	}

	private static boolean hasType(JsonObject offer, int type) {
		for (JsonElement t : offer.getAsJsonArray("types")) {
			if (t.getAsInt() == type) {
				return true;
			}
		}
		return false;
	}

	private static boolean isOnline(JsonObject offer) {
		return hasType(offer, 2) || hasType(offer, 3);
	}

	/** In-store offers are found at their partner's locations. */
	private JsonArray locationsOf(JsonObject offer) {
		return hasType(offer, 1) ? partnerOf(offer).getAsJsonArray("locations") : new JsonArray();
	}

	/** The search "type": online, instore, or any other value (all). */
	private static boolean ofFunction(JsonObject offer, String function) {
		if (function.equals("online")) {
			return isOnline(offer);
		}
		if (function.equals("instore")) {
			return hasType(offer, 1);
		}
		return true;
	}

	/** The values of a JSON array sent as a field (["1","2"] or [1,2]); empty for "" or no field. */
	private static List<String> list(String field) {
		List<String> values = new ArrayList<String>();
		if (field.startsWith("[")) {
			for (JsonElement value : JsonParser.parseString(field).getAsJsonArray()) {
				values.add(value.getAsString());
			}
		}
		return values;
	}

	private boolean matches(JsonObject offer, String keyword) {
		if (keyword.isEmpty()) {
			return true;
		}
		String word = keyword.toLowerCase(Locale.ROOT);
		StringBuilder all = new StringBuilder(text(partnerOf(offer), "name")).append('\n')
				.append(text(offer, "short_description")).append('\n').append(text(offer, "description"));
		for (JsonElement k : offer.getAsJsonArray("keywords")) {
			all.append('\n').append(k.getAsString());
		}
		return all.toString().toLowerCase(Locale.ROOT).contains(word);
	}

	private static String date(JsonObject offer, String days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, offer.get(days).getAsInt());
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
	}

	private static String km(double km) {
		return String.format(Locale.US, "%.2f", km);
	}

	/** A point sent as latitude and longitude, or null. */
	private static double[] point(Exchange exchange) {
		try {
			return new double[]{Double.parseDouble(exchange.trimmed("latitude")), Double.parseDouble(exchange.trimmed("longitude"))};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The radius sent (km), or 0 for none. */
	private static double radius(Exchange exchange) {
		try {
			return Double.parseDouble(exchange.trimmed("radius"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The member whose favourites a request reads or changes, or "" for none. */
	private static String member(Exchange exchange) {
		String number = exchange.trimmed("membership_number");
		return number.isEmpty() ? exchange.trimmed("tracking_id") : number;
	}

	private boolean isFavourite(String member, String key) {
		Set<String> saved = favourites.get(member);
		return saved != null && saved.contains(key);
	}

	/** One found offer: the offer, its locations kept for the answer (nearest first) and its distance. */
	private static final class Found {
		JsonObject offer;
		List<JsonObject> locations = new ArrayList<JsonObject>();
		double distance = Double.MAX_VALUE;
	}

	/**
	 * The offers of a search: of the function, the offer types and categories asked for, with the keyword; with a point,
	 * each offer's locations get their distance, and with a radius too only offers with a location that near stay (with
	 * the locations that near).
	 */
	private List<Found> find(String function, List<String> types, List<String> categories, String keyword, double[] at,
							 double radius) {
		List<Found> found = new ArrayList<Found>();
		for (JsonObject offer : offers.values()) {
			if (!ofFunction(offer, function) || !matches(offer, keyword)
					|| (!categories.isEmpty() && !categories.contains(text(offer, "category")))) {
				continue;
			}
			if (!types.isEmpty()) {
				boolean any = false;
				for (String type : types) {
					any |= hasType(offer, Integer.parseInt(type));
				}
				if (!any) {
					continue;
				}
			}
			Found item = new Found();
			item.offer = offer;
			for (JsonElement location : locationsOf(offer)) {
				JsonObject copy = location.getAsJsonObject().deepCopy();
				if (at != null) {
					double d = distance(EARTH_RADIUS_KM, at[0], at[1], copy.get("latitude").getAsDouble(), copy.get("longitude").getAsDouble());
					if (radius > 0 && d > radius) {
						continue;
					}
					copy.addProperty("dist", d);
					item.distance = Math.min(item.distance, d);
				}
				item.locations.add(copy);
			}
			if (at != null && radius > 0 && item.locations.isEmpty()) {
				continue;
			}
			Collections.sort(item.locations, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return a.has("dist") ? Double.compare(a.get("dist").getAsDouble(), b.get("dist").getAsDouble()) : 0;
				}
			});
			found.add(item);
		}
		return found;
	}

	private void sort(List<Found> found, String sort, final boolean located) {
		final String order = sort.equals("nm") && !located ? "az" : sort;
		Collections.sort(found, new Comparator<Found>() {
			@Override
			public int compare(Found a, Found b) {
				if (order.equals("nm")) {
					return Double.compare(a.distance, b.distance);
				}
				if (order.equals("new")) {
					return Integer.compare(b.offer.get("start_days").getAsInt(), a.offer.get("start_days").getAsInt());
				}
				int byName = (text(partnerOf(a.offer), "name") + " " + text(a.offer, "short_description"))
						.compareToIgnoreCase(text(partnerOf(b.offer), "name") + " " + text(b.offer, "short_description"));
				return order.equals("za") ? -byName : byName;
			}
		});
	}

	/** The page of a list asked for (count a page, page_number from 1) with the paging fields. */
	private static <T> List<T> page(List<T> all, Exchange exchange, JsonObject answer) {
		int count = 20;
		int number = 1;
		try {
			count = Math.max(1, Integer.parseInt(exchange.trimmed("count")));
			number = Math.max(1, Integer.parseInt(exchange.trimmed("page_number")));
		} catch (NumberFormatException e) {
			// the defaults
		}
		int pages = (all.size() + count - 1) / count;
		answer.addProperty("current_page", String.valueOf(number));
		answer.addProperty("next_page", number < pages ? String.valueOf(number + 1) : "");
		answer.addProperty("previous_page", number - 1);
		answer.addProperty("pages", pages);
		int from = Math.min(all.size(), (number - 1) * count);
		return all.subList(from, Math.min(all.size(), from + count));
	}

	private JsonObject offerJson(Found item, String member, boolean allLocations) {
		JsonObject offer = item.offer;
		JsonObject partner = partnerOf(offer);
		JsonObject json = new JsonObject();
		json.addProperty("offer_id", text(offer, "id"));
		json.addProperty("partner_name", text(partner, "name"));
		json.addProperty("partner_image", text(partner, "image"));
		json.addProperty("offer_startDate", date(offer, "start_days"));
		json.addProperty("offer_endDate", date(offer, "end_days"));
		json.addProperty("offer_description", text(offer, "description"));
		json.addProperty("offer_short_description", text(offer, "short_description"));
		json.addProperty("partner_website", text(partner, "website"));
		json.addProperty("partner_class", text(offer, "partner_class"));
		json.addProperty("url_suffix", text(offer, "url_suffix"));
		json.addProperty("category_code", text(offer, "category"));
		json.addProperty("offer_url", text(offer, "offer_url"));
		json.addProperty("phone_number", text(offer, "phone_number"));
		json.addProperty("phone_type", text(offer, "phone_type"));
		json.addProperty("favourite", isFavourite(member, "1:" + text(offer, "id")) ? "1" : "0");
		StringBuilder types = new StringBuilder();
		for (JsonElement type : offer.getAsJsonArray("types")) {
			types.append(types.length() == 0 ? "" : " , ").append(type.getAsString());
		}
		json.addProperty("offer_type", types.toString());
		json.addProperty("dist", item.distance == Double.MAX_VALUE ? "" : km(item.distance));
		JsonArray locations = new JsonArray();
		for (JsonObject location : item.locations) {
			JsonObject point = new JsonObject();
			point.addProperty("latitude", location.get("latitude").getAsString());
			point.addProperty("longitude", location.get("longitude").getAsString());
			locations.add(point);
			if (!allLocations) {
				break;
			}
		}
		json.add("locations", locations);
		json.addProperty("latitude", locations.size() == 0 ? "" : text(locations.get(0), "latitude"));
		json.addProperty("longitude", locations.size() == 0 ? "" : text(locations.get(0), "longitude"));
		return json;
	}

	private JsonObject searchOffers(Exchange exchange) {
		double[] at = point(exchange);
		List<Found> found = find(exchange.trimmed("type"), list(exchange.trimmed("offer_type")),
				list(exchange.trimmed("category_code")), exchange.trimmed("keyword"), at, radius(exchange));
		sort(found, exchange.trimmed("sort"), at != null);
		JsonObject answer = ok();
		Set<String> codes = new LinkedHashSet<String>();
		for (Found item : found) {
			codes.add(text(item.offer, "category"));
		}
		JsonArray categoryCodes = new JsonArray();
		for (String code : codes) {
			categoryCodes.add(code);
		}
		answer.add("category_codes", categoryCodes);
		JsonArray list = new JsonArray();
		for (Found item : page(found, exchange, answer)) {
			list.add(offerJson(item, member(exchange), "1".equals(exchange.trimmed("show_all_locations"))));
		}
		answer.add("offers", list);
		return answer;
	}

	private JsonObject categories(Exchange exchange) {
		List<String> none = Collections.emptyList();
		Set<String> codes = new LinkedHashSet<String>();
		for (Found item : find(exchange.trimmed("type"), none, none, "", point(exchange), radius(exchange))) {
			codes.add(text(item.offer, "category"));
		}
		JsonArray categories = new JsonArray();
		for (JsonElement category : data.getAsJsonArray("categories")) {
			if (codes.contains(text(category, "code"))) {
				categories.add(category);
			}
		}
		JsonObject answer = ok();
		answer.add("categories", categories);
		return answer;
	}

	/** Per offer type, the offers' keywords and the partners that have such offers, each a comma-separated list. */
	private JsonObject keywords() {
		String[] names = {"InStore", "Online", "Phone"};
		JsonObject keywords = new JsonObject();
		JsonObject partnerNames = new JsonObject();
		for (int type = 1; type <= 3; type++) {
			Set<String> words = new LinkedHashSet<String>();
			Set<String> partnerSet = new LinkedHashSet<String>();
			for (JsonObject offer : offers.values()) {
				if (hasType(offer, type)) {
					for (JsonElement k : offer.getAsJsonArray("keywords")) {
						words.add(k.getAsString());
					}
					partnerSet.add(text(partnerOf(offer), "name"));
				}
			}
			keywords.addProperty(names[type - 1], join(",", words));
			partnerNames.addProperty(names[type - 1], join(",", partnerSet));
		}
		JsonObject answer = ok();
		answer.addProperty("last_sync_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
		answer.add("keywords", keywords);
		answer.add("partners", partnerNames);
		return answer;
	}

	/** A home carousel item of an offer. */
	private JsonObject carousel(JsonObject offer, int position) {
		JsonObject partner = partnerOf(offer);
		JsonObject json = new JsonObject();
		json.addProperty("carousel_offer_id", offer.get("id").getAsInt());
		json.addProperty("position", position);
		json.addProperty("partner_name", text(partner, "name"));
		json.addProperty("partner_image_url", text(partner, "image"));
		json.addProperty("offer_name", text(offer, "short_description"));
		json.addProperty("offer_title", text(offer, "short_description"));
		json.addProperty("offer_shortDescription", text(offer, "short_description"));
		json.addProperty("offer_description", text(offer, "description"));
		json.addProperty("offer_termAndCondition", text(offer, "restriction"));
		json.addProperty("offer_iconImage_url", text(partner, "icon"));
		json.addProperty("offer_url", text(offer, "offer_url"));
		json.addProperty("partner_website", text(partner, "website"));
		json.addProperty("partner_class", text(offer, "partner_class"));
		json.addProperty("url_suffix", text(offer, "url_suffix"));
		json.addProperty("category_code", text(offer, "category"));
		json.addProperty("type", hasType(offer, 1) && !isOnline(offer) ? "instore" : "online");
		return json;
	}

	private JsonObject homeScreen() {
		JsonObject answer = ok();
		String[] carousels = {"featured", "online", "instore"};
		String[] fields = {"featuredOffers", "onlineOffers", "instoreOffers"};
		for (int i = 0; i < carousels.length; i++) {
			JsonArray items = new JsonArray();
			for (JsonObject offer : offers.values()) {
				if (text(offer, "home").equals(carousels[i])) {
					items.add(carousel(offer, items.size() + 1));
				}
			}
			answer.add(fields[i], items);
		}
		JsonArray spotlights = new JsonArray();
		for (JsonElement spotlight : data.getAsJsonArray("spotlights")) {
			JsonObject item = spotlight.getAsJsonObject().deepCopy();
			item.addProperty("position", spotlights.size() + 1);
			spotlights.add(item);
		}
		answer.add("spotlights", spotlights);
		return answer;
	}

	private JsonObject offerDetails(Exchange exchange) {
		JsonObject offer = offers.get(exchange.trimmed("id"));
		if (offer == null) {
			return error("Offer not found");
		}
		JsonObject partner = partnerOf(offer);
		double[] at = point(exchange);
		double radius = radius(exchange);
		JsonArray locations = new JsonArray();
		for (JsonElement location : locationsOf(offer)) {
			JsonObject copy = location.getAsJsonObject().deepCopy();
			copy.addProperty("latitude", text(location, "latitude"));
			copy.addProperty("longitude", text(location, "longitude"));
			if (at != null) {
				double d = distance(EARTH_RADIUS_KM, at[0], at[1], location.getAsJsonObject().get("latitude").getAsDouble(),
						location.getAsJsonObject().get("longitude").getAsDouble());
				if (radius > 0 && d > radius) {
					continue;
				}
				copy.addProperty("dist", km(d));
			} else {
				copy.addProperty("dist", "");
			}
			copy.addProperty("offer_id", text(offer, "id"));
			copy.addProperty("partner_name", text(partner, "name"));
			copy.addProperty("offer_short_description", text(offer, "short_description"));
			copy.addProperty("category_code", text(offer, "category"));
			locations.add(copy);
		}
		JsonObject answer = ok();
		answer.addProperty("offer_id", offer.get("id").getAsInt());
		answer.addProperty("partner_name", text(partner, "name"));
		answer.addProperty("partner_image", text(partner, "image"));
		answer.addProperty("partner_description", text(partner, "description"));
		answer.addProperty("partner_website", text(partner, "website"));
		answer.addProperty("offer_startDate", date(offer, "start_days"));
		answer.addProperty("offer_endDate", date(offer, "end_days"));
		answer.addProperty("offer_description", text(offer, "description"));
		answer.addProperty("offer_short_description", text(offer, "short_description"));
		answer.addProperty("restriction", text(offer, "restriction"));
		answer.addProperty("url_suffix", text(offer, "url_suffix"));
		answer.addProperty("partner_class", Integer.parseInt(text(offer, "partner_class")));
		answer.addProperty("offer_url", text(offer, "offer_url"));
		answer.addProperty("category_code", text(offer, "category"));
		answer.addProperty("phone_number", text(offer, "phone_number"));
		answer.addProperty("phone_type", text(offer, "phone_type"));
		answer.addProperty("favourite", isFavourite(member(exchange), "1:" + text(offer, "id")) ? "1" : "0");
		answer.add("locations", locations);
		return answer;
	}

	// ---- partners -----------------------------------------------------------------------------------------------

	private JsonObject allPartners(String type) {
		JsonArray list = new JsonArray();
		for (JsonObject partner : partners.values()) {
			for (JsonObject offer : offers.values()) {
				if (partnerOf(offer) == partner && ofFunction(offer, type == null ? "all" : type)) {
					JsonObject item = new JsonObject();
					item.addProperty("id", text(partner, "id"));
					item.addProperty("partner_name", text(partner, "name"));
					list.add(item);
					break;
				}
			}
		}
		JsonObject answer = ok();
		answer.add("partners", list);
		return answer;
	}

	private JsonObject partnerDetails(Exchange exchange) {
		JsonObject partner = partners.get(exchange.trimmed("partner_id"));
		if (partner == null) {
			return error("Partner not found");
		}
		String member = member(exchange);
		JsonArray partnerOffers = new JsonArray();
		for (JsonObject offer : offers.values()) {
			if (partnerOf(offer) != partner) {
				continue;
			}
			Found item = new Found();
			item.offer = offer;
			for (JsonElement location : locationsOf(offer)) {
				item.locations.add(location.getAsJsonObject());
			}
			JsonObject json = offerJson(item, member, false);
			json.remove("favourite");
			json.addProperty("offer_favourite", isFavourite(member, "1:" + text(offer, "id")) ? "1" : "0");
			json.addProperty("online", hasType(offer, 1) ? "0" : "1");
			partnerOffers.add(json);
		}
		JsonObject answer = ok();
		answer.addProperty("partner_name", text(partner, "name"));
		answer.addProperty("partner_description", text(partner, "description"));
		answer.addProperty("partner_image", text(partner, "image"));
		answer.addProperty("partner_icon", text(partner, "icon"));
		answer.addProperty("partner_website", text(partner, "website"));
		answer.addProperty("partner_favourite", isFavourite(member, "2:" + text(partner, "id")) ? "1" : "0");
		answer.add("partnerOffers", partnerOffers);
		return answer;
	}

	// ---- favourites ---------------------------------------------------------------------------------------------

	/** type 1 offer, 2 partner; status 1 adds, 0 removes. */
	private JsonObject setFavourite(Exchange exchange) {
		String member = member(exchange);
		String type = exchange.trimmed("type");
		String id = exchange.trimmed("favouriteId");
		String status = exchange.trimmed("status");
		if (member.isEmpty()) {
			return error("No member to keep favourites for");
		}
		if (!(type.equals("1") && offers.containsKey(id)) && !(type.equals("2") && partners.containsKey(id))) {
			return error("Unknown favourite");
		}
		if (!status.equals("0") && !status.equals("1")) {
			return error("Unknown status");
		}
		LinkedHashSet<String> saved = favourites.get(member);
		if (saved == null) {
			saved = new LinkedHashSet<String>();
			favourites.put(member, saved);
		}
		saved.remove(type + ":" + id);
		if (status.equals("1")) {
			saved.add(type + ":" + id);
		}
		JsonObject answer = ok();
		answer.addProperty("favourite_status", status);
		answer.addProperty("favouriteId", id);
		answer.addProperty("type", type);
		return answer;
	}

	/** One favourite as the list shows it, with its distance (or none) and its place in the saved order. */
	private static final class Favourite {
		JsonObject json;
		double distance = Double.MAX_VALUE;
		int added;
		String name;
		String start;
	}

	private JsonObject searchFavourites(Exchange exchange) {
		String member = member(exchange);
		String view = exchange.trimmed("type");
		final String sort = exchange.trimmed("sort");
		double[] at = point(exchange);
		double radius = radius(exchange);
		List<Favourite> list = new ArrayList<Favourite>();
		List<String> saved = favourites.containsKey(member) ? new ArrayList<String>(favourites.get(member)) : new ArrayList<String>();
		for (int i = 0; i < saved.size(); i++) {
			String[] key = saved.get(i).split(":");
			Favourite favourite = new Favourite();
			favourite.added = i;
			JsonObject json = new JsonObject();
			if (key[0].equals("2")) {
				if (view.equals("offer")) {
					continue;
				}
				JsonObject partner = partners.get(key[1]);
				json.addProperty("offer_id", "");
				json.addProperty("partner_id", key[1]);
				json.addProperty("partner_name", text(partner, "name"));
				json.addProperty("partner_image", text(partner, "image"));
				json.addProperty("partner_description", text(partner, "description"));
				json.addProperty("offer_short_description", text(partner, "description"));
				json.addProperty("offer_startDate", "");
				json.addProperty("offer_endDate", "");
				json.addProperty("partner_class", "1");
				json.addProperty("url_suffix", "");
				json.addProperty("category_code", "");
				json.addProperty("offer_url", "");
				json.addProperty("phone_number", "");
				json.addProperty("phone_type", "");
				json.addProperty("partner_website", text(partner, "website"));
				json.addProperty("data_type", "partner");
				favourite.start = "";
				for (JsonElement location : partner.getAsJsonArray("locations")) {
					favourite.distance = nearer(favourite.distance, at, location);
				}
			} else {
				if (view.equals("partner")) {
					continue;
				}
				JsonObject offer = offers.get(key[1]);
				JsonObject partner = partnerOf(offer);
				json.addProperty("offer_id", key[1]);
				json.addProperty("partner_id", text(partner, "id"));
				json.addProperty("partner_name", text(partner, "name"));
				json.addProperty("partner_image", text(partner, "image"));
				json.addProperty("partner_description", text(partner, "description"));
				json.addProperty("offer_short_description", text(offer, "short_description"));
				json.addProperty("offer_startDate", date(offer, "start_days"));
				json.addProperty("offer_endDate", date(offer, "end_days"));
				json.addProperty("partner_class", text(offer, "partner_class"));
				json.addProperty("url_suffix", text(offer, "url_suffix"));
				json.addProperty("category_code", text(offer, "category"));
				json.addProperty("offer_url", text(offer, "offer_url"));
				json.addProperty("phone_number", text(offer, "phone_number"));
				json.addProperty("phone_type", text(offer, "phone_type"));
				json.addProperty("partner_website", text(partner, "website"));
				json.addProperty("data_type", hasType(offer, 1) ? "" : "online");
				favourite.start = date(offer, "start_days");
				for (JsonElement location : locationsOf(offer)) {
					favourite.distance = nearer(favourite.distance, at, location);
				}
			}
			if (at != null && radius > 0 && favourite.distance > radius) {
				continue;
			}
			favourite.json = json;
			favourite.name = text(json, "partner_name") + " " + text(json, "offer_short_description");
			list.add(favourite);
		}
		Collections.sort(list, new Comparator<Favourite>() {
			@Override
			public int compare(Favourite a, Favourite b) {
				if (sort.equals("nm")) {
					return Double.compare(a.distance, b.distance);
				}
				if (sort.equals("new")) {
					return b.added - a.added;
				}
				int byName = a.name.compareToIgnoreCase(b.name);
				return sort.equals("za") ? -byName : byName;
			}
		});
		JsonObject answer = ok();
		JsonArray items = new JsonArray();
		for (Favourite favourite : page(list, exchange, answer)) {
			items.add(favourite.json);
		}
		answer.add("offers", items);
		return answer;
	}

	private static double nearer(double distance, double[] at, JsonElement location) {
		if (at == null) {
			return distance;
		}
		return Math.min(distance, distance(EARTH_RADIUS_KM, at[0], at[1], location.getAsJsonObject().get("latitude").getAsDouble(),
				location.getAsJsonObject().get("longitude").getAsDouble()));
	}
}
