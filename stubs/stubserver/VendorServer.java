// Stand-in for the vendor's servers (SMS gateway, taxi order database, road-traffic and update files),
// which cannot be reached here. One local HTTP server, reached through Java's proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=its port), answering by path whatever host was asked for.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendorServer implements HttpHandler {
	private final File dataDir;
	// last code sent to each number, as the handset would show it
	private final Map<String, String> sms = new HashMap<String, String>();
	// table name -> rows
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	public VendorServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on a free port and points this JVM's HTTP proxy setting at it; returns the port. */
	public static int startAsProxy() throws IOException {
		int port = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new VendorServer(new File(System.getProperty("stubs.data", "stubs/data"))));
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("vendor stand-in on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		synchronized (this) {
			if (path.equals("/YZM_http.jsp")) {
				reply(exchange, 200, sendSms(query));
			} else if (path.equals("/sms") && sms.containsKey(query.get("tel"))) {
				reply(exchange, 200, sms.get(query.get("tel")));
			} else if (path.equals("/qstaxi/insertdb.php")) {
				reply(exchange, 200, insert(query));
			} else if (path.equals("/qstaxi/selectdb.php")) {
				reply(exchange, 200, select(query));
			} else if (path.equals("/qstaxi/updatedb.php")) {
				reply(exchange, 200, update(query));
			} else {
				serveFile(exchange, path);
			}
		}
	}

	private String sendSms(Map<String, String> query) {
		String tel = query.get("tel"), code = query.get("yzm");
		if (tel == null || !tel.matches("\\d{11}") || code == null || code.length() == 0) {
			return "ERROR";
		}
		sms.put(tel, code);
		System.out.println("SMS to " + tel + ": 验证码 " + code);
		return "QSCX_BACK";
	}

	private List<Map<String, String>> table(Map<String, String> query) {
		String name = String.valueOf(query.get("t"));
		name = name.substring(name.lastIndexOf('.') + 1);
		if (!tables.containsKey(name)) {
			tables.put(name, new ArrayList<Map<String, String>>());
		}
		return tables.get(name);
	}

	private String insert(Map<String, String> query) {
		Map<String, String> row = new LinkedHashMap<String, String>(query);
		row.remove("t");
		row.put("Car_No", "");
		table(query).add(row);
		System.out.println("order " + row);
		return "1";
	}

	private List<Map<String, String>> matching(Map<String, String> query) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(query)) {
			if (query.get("v") != null && query.get("v").equals(row.get(query.get("k")))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private String select(Map<String, String> query) {
		StringBuilder json = new StringBuilder("[");
		for (Map<String, String> row : matching(query)) {
			json.append(json.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, String> column : row.entrySet()) {
				json.append(first ? "" : ",").append(quote(column.getKey())).append(':').append(quote(column.getValue()));
				first = false;
			}
			json.append('}');
		}
		return json.append(']').toString();
	}

	private String update(Map<String, String> query) {
		List<Map<String, String>> rows = matching(query);
		for (Map<String, String> row : rows) {
			for (String column : new String[] { "flag", "reason", "car_no" }) {
				if (query.containsKey(column)) {
					row.put(column.equals("car_no") ? "Car_No" : column, query.get(column));
				}
			}
		}
		return rows.isEmpty() ? "0" : "1";
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(dataDir, path).getCanonicalFile();
		if (!file.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !file.isFile()) {
			reply(exchange, 404, "not found");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes("GBK"));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> parse(String rawQuery) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
