package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.text;

/**
 * Stand-in server (stubs/server): club app, insurance. Two services, kept in memory while the server runs:
 * <ul>
 * <li>The claim upload service at upload-service.example. Its gateway /svc/gateway takes form posts named by apiName:
 * submitClaim (json = the claim) registers the claim and answers {status, claimID}; getUploadedFileLength (fileName,
 * claimID) answers {status, length} with the bytes stored so far; sentClaimInfoToAMA (claimID) hands the claim on
 * once each file it names has arrived (whole, where the claim states its size). /svc/upload takes a file's bytes as a
 * (chunked) post with the headers claimID, fileName and type (image, video, audio) and stores them under that name,
 * as far as they arrived where the connection broke. The app resumes a file that was cut short by asking its length
 * first and then sending the rest: an upload after a length question adds to what is stored, any other upload of a
 * name starts it again. Status "0" is success.</li>
 * <li>The insurance policy service at www.motorclub.example/insurance/, called with the Bearer token of the club's
 * OAuth sign-in (ClubHandler issues it): user (the signed-in member and the policy holder linked to it),
 * auto|home/policy_holder (POST first_name, last_name, birth_date dd/MM/yyyy, policy_number: links the holder whose
 * name, birth date and policy of that kind match, and answers its policy_holder_id, none for no match),
 * auto|home/policies (the linked holder's policies with their vehicles or home locations) and
 * auto|home/policies/NUMBER (a policy's summary: vehicles with drivers, coverages and endorsements, or home
 * locations with their risk details and floaters). The holders and their policies are in data/insurance.json.</li>
 * </ul>
 */
public class InsuranceHandler implements Handler {

	private static final String UPLOAD_HOST = "upload-service.example";
	private static final String POLICY_HOST = "www.motorclub.example";
	private static final String POLICY_PATH = "/insurance/";

	private JsonObject data;
	private int nextClaimId;
	private final Map<String, Claim> claims = new HashMap<String, Claim>();
	/** Signed-in member (membership number) -> the id of the policy holder verified for it. */
	private final Map<String, String> holders = new HashMap<String, String>();

	/** A submitted claim: what the app sent, the files it names (with the size it states, or 0), the bytes under each name. */
	private static final class Claim {
		final JsonObject json;
		final Map<String, Long> named = new LinkedHashMap<String, Long>();
		final Map<String, ByteArrayOutputStream> files = new LinkedHashMap<String, ByteArrayOutputStream>();
		/** The names whose length was asked for: their next upload is the rest of the file. */
		final Set<String> resuming = new HashSet<String>();

		Claim(JsonObject json) {
			this.json = json;
		}
	}

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		String host = exchange.host();
		String path = exchange.path();
		synchronized (this) {
			load();
			if (UPLOAD_HOST.equals(host) && path.equals("/svc/gateway")) {
				return gateway(exchange);
			} else if (UPLOAD_HOST.equals(host) && path.equals("/svc/upload")) {
				upload(exchange);
				return true;
			} else if (POLICY_HOST.equals(host) && path.startsWith(POLICY_PATH)) {
				return policy(exchange, path.substring(POLICY_PATH.length()));
			}
		}
		return false;
	}

	private void load() throws IOException {
		if (data == null) {
			data = StandInServer.data("insurance.json").getAsJsonObject();
			nextClaimId = data.get("firstClaimId").getAsInt();
		}
	}

	// ---- upload service --------------------------------------------------------------------------------------------

	private boolean gateway(Exchange exchange) throws IOException {
		String api = exchange.field("apiName");
		JsonObject answer;
		if (api.equals("submitClaim")) {
			answer = submitClaim(exchange.field("json"));
		} else if (api.equals("getUploadedFileLength")) {
			Claim claim = claims.get(exchange.field("claimID"));
			if (claim == null) {
				answer = status("1", "No claim " + exchange.field("claimID"));
			} else {
				ByteArrayOutputStream file = claim.files.get(exchange.field("fileName"));
				claim.resuming.add(exchange.field("fileName"));
				answer = status("0", "");
				answer.addProperty("length", String.valueOf(file == null ? 0 : file.size()));
			}
		} else if (api.equals("sentClaimInfoToAMA")) {
			answer = sendClaim(exchange.field("claimID"));
		} else {
			return false;
		}
		exchange.json(answer);
		return true;
	}

	private JsonObject submitClaim(String text) {
		JsonObject claimJson;
		try {
			claimJson = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return status("1", "The claim is not a JSON object");
		}
		if (!claimJson.has("personal_info") || !claimJson.has("lossType")) {
			return status("1", "The claim has no personal_info or lossType");
		}
		Claim claim = new Claim(claimJson);
		JsonObject details = claimJson.getAsJsonObject("accident_details");
		if (details != null) {
			addNames(claim, details.getAsJsonArray("images"), "image_name");
			addNames(claim, details.getAsJsonArray("videos"), "video_name");
			addNames(claim, details.getAsJsonArray("audios"), "audio_name");
		}
		String id = String.valueOf(nextClaimId++);
		claims.put(id, claim);
		JsonObject answer = status("0", "");
		answer.addProperty("claimID", id);
		return answer;
	}

	private static void addNames(Claim claim, JsonArray list, String key) {
		if (list != null) {
			for (JsonElement entry : list) {
				JsonElement size = entry.getAsJsonObject().get("size");
				claim.named.put(text(entry, key), size == null ? 0L : size.getAsLong());
			}
		}
	}

	private void upload(Exchange exchange) throws IOException {
		Claim claim = claims.get(header(exchange, "claimID"));
		String name = header(exchange, "fileName");
		String type = header(exchange, "type");
		if (claim == null || name.equals("") || !(type.equals("image") || type.equals("video") || type.equals("audio"))) {
			exchange.json(400, status("1", "An upload needs a known claimID, a fileName and a type (image, video or audio)"));
			return;
		}
		ByteArrayOutputStream file = claim.files.get(name);
		if (file == null || !claim.resuming.remove(name)) {
			file = new ByteArrayOutputStream();
			claim.files.put(name, file);
		}
		byte[] bytes = exchange.bytes();
		file.write(bytes, 0, bytes.length);
		if (exchange.cut()) {
			return;
		}
		JsonObject answer = status("0", "");
		answer.addProperty("length", String.valueOf(file.size()));
		exchange.json(answer);
	}

	private JsonObject sendClaim(String id) {
		Claim claim = claims.get(id);
		if (claim == null) {
			return status("1", "No claim " + id);
		}
		StringBuilder missing = new StringBuilder();
		for (Map.Entry<String, Long> name : claim.named.entrySet()) {
			ByteArrayOutputStream file = claim.files.get(name.getKey());
			if (file == null || file.size() < name.getValue()) {
				missing.append(missing.length() == 0 ? "" : ", ").append(name.getKey());
			}
		}
		if (missing.length() > 0) {
			return status("1", "Files not uploaded yet: " + missing);
		}
		JsonObject answer = status("0", "");
		answer.addProperty("claimID", id);
		answer.addProperty("files", claim.files.size());
		return answer;
	}

	// ---- policy service --------------------------------------------------------------------------------------------

	private boolean policy(Exchange exchange, String call) throws IOException {
		boolean get = exchange.method().equals("GET");
		String kind = call.startsWith("auto/") ? "auto" : call.startsWith("home/") ? "home" : "";
		String what = kind.equals("") ? call : call.substring(5);
		boolean mine = get ? call.equals("user") || !kind.equals("") && (what.equals("policies") || what.startsWith("policies/"))
				: exchange.method().equals("POST") && !kind.equals("") && what.equals("policy_holder");
		if (!mine) {
			return false;
		}
		JsonObject member = ClubHandler.memberOfToken(bearer(exchange));
		if (member == null) {
			JsonObject denied = new JsonObject();
			denied.addProperty("error", "invalid_token");
			exchange.json(401, denied);
			return true;
		}
		String number = text(member, "member_number");
		JsonObject holder = holder(holders.get(number));
		if (call.equals("user")) {
			exchange.json(user(member, holder));
		} else if (what.equals("policy_holder")) {
			JsonObject found = verify(kind, exchange);
			if (found != null) {
				holders.put(number, text(found, "id"));
			}
			JsonObject answer = new JsonObject();
			if (found != null) {
				answer.add("policy_holder_id", found.get("id"));
			}
			exchange.json(answer);
		} else if (what.equals("policies")) {
			exchange.json(list(holder, kind));
		} else {
			JsonObject policy = find(holder, kind, what.substring("policies/".length()));
			if (policy == null) {
				JsonObject none = new JsonObject();
				none.addProperty("error", "no such policy for this policy holder");
				exchange.json(404, none);
			} else {
				exchange.json(policy);
			}
		}
		return true;
	}

	private static JsonObject user(JsonObject member, JsonObject holder) {
		JsonObject user = new JsonObject();
		user.addProperty("id", text(member, "member_number"));
		user.addProperty("member", true);
		user.addProperty("email", text(member, "email"));
		user.addProperty("type", "member");
		JsonObject profile = new JsonObject();
		profile.addProperty("membership_number", text(member, "member_number"));
		profile.addProperty("postal_code", text(member, "postal_code"));
		user.add("profile_attributes", profile);
		JsonObject verification = new JsonObject();
		if (holder != null) {
			verification.addProperty("insurance", text(holder, "id"));
		}
		user.add("verification_attributes", verification);
		JsonObject answer = new JsonObject();
		answer.add("user", user);
		return answer;
	}

	/** The holder of that name and birth date who has a policy of this kind ("auto" or "home") with that number. */
	private JsonObject verify(String kind, Exchange exchange) {
		String birthDate;
		try {
			SimpleDateFormat sent = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			sent.setLenient(false);
			birthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(sent.parse(exchange.field("birth_date")));
		} catch (ParseException e) {
			return null;
		}
		for (JsonElement entry : data.getAsJsonArray("policyHolders")) {
			JsonObject holder = entry.getAsJsonObject();
			if (text(holder, "firstName").equalsIgnoreCase(exchange.field("first_name"))
					&& text(holder, "lastName").equalsIgnoreCase(exchange.field("last_name"))
					&& text(holder, "birthDate").equals(birthDate)
					&& find(holder, kind, exchange.field("policy_number")) != null) {
				return holder;
			}
		}
		return null;
	}

	private JsonObject holder(String id) {
		if (id != null) {
			for (JsonElement entry : data.getAsJsonArray("policyHolders")) {
				if (text(entry, "id").equals(id)) {
					return entry.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject find(JsonObject holder, String kind, String number) {
		if (holder != null) {
			for (JsonElement policy : holder.getAsJsonArray(kind)) {
				if (text(policy, "policyNumber").equalsIgnoreCase(number.trim())) {
					return policy.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The holder's policies of one kind as the list shows them: vehicles by year, make and model; homes by form. */
	private static JsonArray list(JsonObject holder, String kind) {
		JsonArray answer = new JsonArray();
		if (holder == null) {
			return answer;
		}
		for (JsonElement entry : holder.getAsJsonArray(kind)) {
			JsonObject policy = entry.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.add("policyNumber", policy.get("policyNumber"));
			item.add("termExpiryDate", policy.get("termExpiryDate"));
			if (kind.equals("auto")) {
				JsonArray vehicles = new JsonArray();
				for (JsonElement vehicle : policy.getAsJsonArray("Vehicles")) {
					vehicles.add(pick(vehicle.getAsJsonObject(), "vehicleId", "year", "make", "model"));
				}
				item.add("Vehicles", vehicles);
			} else {
				JsonArray locations = new JsonArray();
				for (JsonElement location : policy.getAsJsonArray("HomeLocations")) {
					JsonObject home = pick(location.getAsJsonObject(), "locationId");
					JsonArray risks = new JsonArray();
					for (JsonElement risk : location.getAsJsonObject().getAsJsonArray("RiskLocations")) {
						risks.add(pick(risk.getAsJsonObject(), "formDesc"));
					}
					home.add("RiskLocations", risks);
					locations.add(home);
				}
				item.add("HomeLocations", locations);
			}
			answer.add(item);
		}
		return answer;
	}

	private static JsonObject pick(JsonObject from, String... names) {
		JsonObject to = new JsonObject();
		for (String name : names) {
			to.add(name, from.get(name));
		}
		return to;
	}

	// ---- helpers ---------------------------------------------------------------------------------------------------

	private static JsonObject status(String status, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.addProperty("message", message);
		return answer;
	}

	private static String bearer(Exchange exchange) {
		String authorization = exchange.header("Authorization");
		return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
	}

	private static String header(Exchange exchange, String name) {
		String value = exchange.header(name);
		return value == null ? "" : value.trim();
	}
}
