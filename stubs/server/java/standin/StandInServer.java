package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server (stubs/server) for the hosts the code names. It listens on the address of the system property
 * stub.address (127.0.0.1 by default), HTTP on port 80 and HTTPS on port 443 with the key pair the build made
 * (javax.net.ssl.trustStore, target/stand-in.p12 by default); the JVM's hosts file (stubs/hosts) points every named host
 * there. Each part's handler answers its own requests from its data in stubs/server/data (stub.data).
 * Run alone: java -cp ... standin.StandInServer (stops on Ctrl-C).
 */
public final class StandInServer {

	private static final Handler[] HANDLERS = {
			new ClubHandler(), new RoadsideHandler(), new InsuranceHandler(), new MapsHandler(), new TripsHandler(),
			new RewardsHandler(), new GoogleHandler()
	};
	/** Set while the server runs. Robolectric loads this class once per sandbox, so the JVM's properties say it. */
	private static final String RUNNING = "stub.running";

	private static HttpServer http;
	private static HttpsServer https;

	private StandInServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				StandInServer.stop();
			}
		});
		String address = System.getProperty(RUNNING);
		System.out.println("stand-in server on http://" + address + ":80 and https://" + address + ":443 (Ctrl-C stops it)");
	}

	/** Starts the server once in this JVM; later calls (from any class loader) find it running. */
	public static void start() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) != null) {
				return;
			}
			String address = System.getProperty("stub.address", "127.0.0.1");
			HttpHandler dispatch = new HttpHandler() {
				@Override
				public void handle(HttpExchange httpExchange) throws IOException {
					dispatch(httpExchange);
				}
			};
			HttpServer plain = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer secure = null;
			try {
				secure = HttpsServer.create(new InetSocketAddress(address, 443), 0);
				secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			} catch (Exception e) {
				plain.stop(0); // nothing is left bound: a later start() may try again
				if (secure != null) {
					secure.stop(0);
				}
				throw e;
			}
			http = plain;
			https = secure;
			http.createContext("/", dispatch);
			http.setExecutor(threads());
			https.createContext("/", dispatch);
			https.setExecutor(threads());
			http.start();
			https.start();
			System.setProperty(RUNNING, address);
		}
	}

	/** Stops the server if this class loader started it (a later start() in this JVM then starts it again). */
	public static void stop() {
		synchronized (System.getProperties()) {
			if (http != null) {
				http.stop(0);
				https.stop(0);
				http = null;
				https = null;
				System.clearProperty(RUNNING);
			}
		}
	}

	/** Daemon threads: a JVM that is done does not wait for them (the servers' own dispatcher threads do keep it). */
	private static ExecutorService threads() {
		return Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "stand-in");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/** The key pair the build made, on Conscrypt: Robolectric puts Conscrypt first and the JDK's TLS then fails. */
	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12"));
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Asks each handler in turn; none: 404; a handler that fails: 500 with the error (printed too). */
	private static void dispatch(HttpExchange httpExchange) {
		try {
			Exchange exchange = new Exchange(httpExchange);
			for (Handler handler : HANDLERS) {
				if (handler.handle(exchange)) {
					return;
				}
			}
			exchange.text(404, "text/plain", "no stand-in for " + exchange.method() + " " + exchange.host() + exchange.path());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				httpExchange.sendResponseHeaders(500, message.length);
				httpExchange.getResponseBody().write(message);
			} catch (IOException | RuntimeException answered) {
				// the handler had begun its answer: the client sees it cut short
			}
		} finally {
			httpExchange.close();
		}
	}

	/** A data file of stubs/server/data, read fresh: each handler keeps what it changes in memory. */
	public static JsonElement data(String name) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(System.getProperty("stub.data", "stubs/server/data") + "/" + name),
				StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(reader);
		} finally {
			reader.close();
		}
	}

	// ---- small helpers the handlers share --------------------------------------------------------------------------

	/** Great-circle distance (haversine) on a sphere of this radius, in the radius's unit (metres or km). */
	static double distance(double radius, double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * radius * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** A string member of a JSON object, or "" when the object, the member or its value is missing. */
	static String text(JsonElement object, String name) {
		JsonElement value = object == null ? null : object.getAsJsonObject().get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	static boolean contains(JsonArray array, String value) {
		for (JsonElement element : array) {
			if (element.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "0");
		return answer;
	}

	static JsonObject error(String status, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.addProperty("message", message);
		return answer;
	}

	static String join(String separator, Iterable<String> parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(joined.length() == 0 ? "" : separator).append(part);
		}
		return joined.toString();
	}

	static void html(Exchange exchange, int status, String title, String body) throws IOException {
		exchange.text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
