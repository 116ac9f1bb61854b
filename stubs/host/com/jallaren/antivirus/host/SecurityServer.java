// Stand-in for the update and account server (a remote HTTP service): a small HTTP server of this
// machine. It decodes each request with the app's Codec, reads its Command and answers from its own
// state with a Codec-encoded XML reply; the database file it offers is fetched by GET.
// Start: main() (see README), or start(port)/stop() in tests.
package com.jallaren.antivirus.host;

import com.jallaren.antivirus.Codec;
import com.jallaren.antivirus.common.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityServer implements HttpHandler {
	/** The newest virus database: its date, file name and content (the engine's JVDB format). */
	public String dbDate = "2012-06-01";

	public String dbName = "jvdb_update.db";

	public byte[] database = ("JVDB\nEICAR-Test-File=58354f2150254041505b345c505a58353428505e293743"
			+ "4329377d2445494341522d5354414e444152442d414e544956495255532d544553542d46494c452124482b"
			+ "482a\nTest.Update.B=" + hex("JALLAREN-UPDATE-TEST-SIGNATURE") + "\n").getBytes();

	public String clientVersion = AppConfig.version;

	public String prompt = "Protection is on.";

	public List<String> messages = new ArrayList<String>(List.of("Welcome."));

	public String pricePackages = "Month:10;Year:100";

	/** UID given to each IMEI. */
	private final Map<String, String> uids = new HashMap<String, String>();

	private HttpServer http;

	public static void main(String[] args) throws IOException {
		int port = new URL(AppConfig.serverUrl).getPort();
		System.out.println("Server at " + new SecurityServer().start(port));
	}

	/** Starts on the loopback address (port 0: any free one); returns the server address. */
	public String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> request = new HashMap<String, String>();
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(
					new String(Codec.decode(exchange.getRequestBody().readAllBytes()), "UTF-8"));
			while (m.find()) {
				request.put(m.group(1), m.group(2));
			}
			body = Codec.encode(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>"
					+ answer(request) + "</Response>").getBytes("UTF-8"));
		} else if (exchange.getRequestURI().getPath().equals("/" + dbName)) {
			body = database;
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The reply's elements for one request: one case a command (account commands go here too). */
	private String answer(Map<String, String> request) {
		String command = request.get("Command");
		StringBuilder reply = new StringBuilder();
		switch (Integer.parseInt(command)) {
		case 11: // the newest database, when the client's is older
			put(reply, "Command", command);
			if (request.get("VirusVersion").compareTo(dbDate) < 0) {
				put(reply, "AVDBDate", dbDate);
				put(reply, "AVDBName", dbName);
				put(reply, "AVDBSize", "" + database.length);
				put(reply, "DownloadUrl", url() + dbName);
			}
			break;
		case 15:
			put(reply, "Command", command);
			put(reply, "AVDBDate", dbDate);
			putMessages(reply, messages);
			break;
		case 16:
			put(reply, "Command", command);
			put(reply, "ClientVersion", clientVersion);
			break;
		case 19:
			put(reply, "Command", command);
			put(reply, "Prompt", prompt);
			putMessages(reply, messages);
			break;
		case 2: // licence: always refused
			put(reply, "Command", command);
			put(reply, "Code", "-1");
			putMessages(reply, List.of("The serial number " + request.get("SerialNumber")
					+ " is not valid."));
			break;
		case 31: // device info: answered with server info
			putServerInfo(reply, request);
			break;
		case 32: // billing: the packages on sale, none paid
			putServerInfo(reply, request);
			put(reply, "PricePackage", pricePackages);
			put(reply, "PayStatus", "0");
			break;
		case 33: // billing: every order unpaid
			putServerInfo(reply, request);
			put(reply, "OrderNum", request.get("OrderNum"));
			put(reply, "PayStatus", "0");
			break;
		default:
			put(reply, "Command", command);
			put(reply, "Code", "-1");
		}
		return reply.toString();
	}

	private void putServerInfo(StringBuilder reply, Map<String, String> request) {
		String imei = request.get("IMEI");
		if (!uids.containsKey(imei)) {
			uids.put(imei, "" + (1000 + uids.size()));
		}
		put(reply, "Command", "-1");
		put(reply, "UID", uids.get(imei));
		put(reply, "UserType", "0");
		put(reply, "LevelName", "Free");
		put(reply, "Balance", "0");
		put(reply, "IsExpired", "1");
		put(reply, "RegStatus", "0");
		put(reply, "NextConnectInterval", "24");
	}

	private static void putMessages(StringBuilder reply, List<String> list) {
		put(reply, "MessageCount", "" + list.size());
		for (int i = 0; i < list.size(); i++) {
			put(reply, "Message" + (i + 1), list.get(i));
		}
	}

	private static void put(StringBuilder reply, String name, String value) {
		reply.append('<').append(name).append('>').append(value).append("</").append(name)
				.append(">\n");
	}

	private static String hex(String s) {
		StringBuilder hex = new StringBuilder();
		for (byte b : s.getBytes()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
