package standin;

import com.google.gson.JsonElement;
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
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server (stubs/server) for the hosts the code names. It listens on the address of the system property
 * stub.address (127.0.0.1 by default), HTTP on port 80 and HTTPS on port 443; the JVM's hosts file (stubs/hosts)
 * points every named host there. Each part's handler answers its own requests from its data in stubs/server/data.
 */
public final class StandInServer {

	private static final Handler[] HANDLERS = {
			new ClubHandler(), new RoadsideHandler(), new InsuranceHandler(), new MapsHandler(), new TripsHandler(),
			new RewardsHandler(), new GoogleHandler()
	};

	private static HttpServer http;
	private static HttpsServer https;

	private StandInServer() {
	}

	/** Starts the server once in this JVM; later calls (from any class loader) find it running. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stub.running") != null) {
			return;
		}
		String address = System.getProperty("stub.address", "127.0.0.1");
		HttpHandler dispatch = new HttpHandler() {
			@Override
			public void handle(HttpExchange httpExchange) throws IOException {
				dispatch(httpExchange);
			}
		};
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", dispatch);
		http.setExecutor(Executors.newCachedThreadPool());
		https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", dispatch);
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
		System.setProperty("stub.running", address);
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
			System.clearProperty("stub.running");
		}
	}

	/** The key pair the build made (javax.net.ssl.trustStore), on Conscrypt: Robolectric puts Conscrypt first. */
	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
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

	private static void dispatch(HttpExchange httpExchange) throws IOException {
		try {
			Exchange exchange = new Exchange(httpExchange);
			for (Handler handler : HANDLERS) {
				if (handler.handle(exchange)) {
					return;
				}
			}
			exchange.text(404, "text/plain", "no stand-in for " + exchange.host() + exchange.path());
		} catch (Exception e) {
			e.printStackTrace();
			byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			httpExchange.sendResponseHeaders(500, message.length);
			httpExchange.getResponseBody().write(message);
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
}
