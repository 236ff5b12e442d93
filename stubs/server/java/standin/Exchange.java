package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server (stubs/server): one request, read whole (a chunked upload too) or as far as it arrived when its
 * connection broke (cut()), with its query and form fields parsed (form fields from a whole body sent as
 * application/x-www-form-urlencoded or with no type), and the ways to answer it.
 */
public class Exchange {

	private static final Gson GSON = new Gson();

	private final HttpExchange exchange;
	private final byte[] body;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private boolean cut;

	Exchange(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			cut = true;
		}
		body = out.toByteArray();
		parse(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		if (!cut && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parse(body());
		}
	}

	private void parse(String fields) {
		if (fields == null || fields.isEmpty()) {
			return;
		}
		for (String field : fields.split("&")) {
			int eq = field.indexOf('=');
			String name = eq < 0 ? field : field.substring(0, eq);
			String value = eq < 0 ? "" : field.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // sent as is, not URL-encoded
		}
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	/** The host the client asked for, without a port. */
	public String host() {
		String host = header("Host");
		if (host == null) {
			return "";
		}
		int colon = host.indexOf(':');
		return (colon < 0 ? host : host.substring(0, colon)).toLowerCase();
	}

	public String path() {
		return exchange.getRequestURI().getPath();
	}

	/** A request header (the name in any case), or null. */
	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** All request headers, by name (any case). */
	public Map<String, List<String>> headers() {
		return exchange.getRequestHeaders();
	}

	/** Sets a header of the answer (e.g. Location, Set-Cookie); call it before answering. */
	public void responseHeader(String name, String value) {
		exchange.getResponseHeaders().set(name, value);
	}

	/** A query or form field (URL-decoded; a form field wins over a query field of its name), or null. */
	public String param(String name) {
		return params.get(name);
	}

	/** A query or form field as it was sent, or "" for none. */
	public String field(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** A query or form field without the blanks around it, or "" for none. */
	public String trimmed(String name) {
		return field(name).trim();
	}

	public Map<String, String> params() {
		return params;
	}

	/** The raw request body (as far as it arrived, where it was cut). */
	public byte[] bytes() {
		return body;
	}

	/** Whether the connection broke before the body ended: no answer reaches the client. */
	public boolean cut() {
		return cut;
	}

	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	public void json(JsonElement json) throws IOException {
		json(200, json);
	}

	/** Answers with a bean, map or list as JSON (Gson). */
	public void json(Object bean) throws IOException {
		json(200, bean);
	}

	public void json(int status, Object bean) throws IOException {
		String json = bean instanceof JsonElement ? GSON.toJson((JsonElement) bean) : GSON.toJson(bean);
		send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	public void text(int status, String contentType, String text) throws IOException {
		send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers with these bytes (none: an empty body). */
	public void send(int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
