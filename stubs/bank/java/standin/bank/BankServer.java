/*
 * Stand-in for the bank's HTTPS endpoint: the JSON POST that the app's EncryptedRequestService
 * sends to its REST URL setting ({"requestId","service","version","data","ticket"}, data in
 * Base64), answered with {"requestId","response"} where response is the Base64 of the encrypted
 * reply from Bank.serve. It listens on the loopback address only, with the server certificate in
 * stubs/bank/keys/server.p12, issued for localhost and 127.0.0.1 by the CA in res/raw/ssl_key.
 * Runs on its own with: mvn -q test-compile exec:java@bank [-Dbank.port=8443]
 */
package standin.bank;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BankServer {

	private static final char[] STORE_PASSWORD = "standin".toCharArray();

	/** The request as the app's rest/GenericRequest is written by Gson. */
	static class Frame {
		Long requestId;
		int service;
		String data, ticket;
	}

	private final HttpsServer server;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final Gson gson = new Gson();

	/** Starts serving the bank on the loopback address; port 0 picks a free one. */
	public BankServer(Bank bank, int port) throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(bank.dir, "keys/server.p12"))) {
			store.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(threads);
		server.createContext("/", exchange -> {
			try {
				handle(bank, exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	private void handle(Bank bank, HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "POST only");
			return;
		}
		Frame request;
		try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			request = gson.fromJson(in, Frame.class);
		} catch (RuntimeException e) {
			send(exchange, 400, "not a request: " + e.getMessage());
			return;
		}
		if (request == null || request.requestId == null || request.data == null) {
			send(exchange, 400, "not a request");
			return;
		}
		try {
			byte[] reply = bank.serve(request.service, request.ticket, Base64.getDecoder().decode(request.data));
			Map<String, Object> response = new LinkedHashMap<>();
			response.put("requestId", request.requestId);
			response.put("response", Base64.getEncoder().encodeToString(reply));
			send(exchange, 200, gson.toJson(response));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			send(exchange, 403, e.getMessage());
		}
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The address to put in the app's REST URL setting. */
	public String url() {
		InetSocketAddress a = server.getAddress();
		return "https://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	/** Arguments: port (default 0, a free one), then the folder of bank.json and keys/ (default stubs/bank). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BankServer server = new BankServer(new Bank(new File(args.length > 1 ? args[1] : "stubs/bank")), port);
		System.out.println("Stand-in bank at " + server.url() + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}
}
