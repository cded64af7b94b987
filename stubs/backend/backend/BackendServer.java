/*
 * Backend replacement (test scope): a small stand-in for the app's server, written for this
 * project from the way the app calls it. It answers the ashx handlers (GET /handlers/<path>.ashx
 * ?signature=...&reqParam=p0@@@@p1...@@@@android@@@@time; signatures are not checked), the SOAP 1.1
 * services (POST /handlers/service/<Name>.asmx, namespace http://tempuri.org/), the pictures under
 * /upload/ (uploaded ones, else a solid-colour PNG made in memory) and the client/*.aspx pages (a
 * plain HTML page). Data lives in memory (Store), loaded fresh from seed.json at each start:
 * system property backend.seed, default stubs/backend/seed.json. Binds 127.0.0.1.
 * Manual run: main(port).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackendServer {

	/** which methods each asmx service has */
	private static final Map<String, String> SERVICES = Map.of(
			"districttopicservice", "PublishDistrictTopic PublishDistrictForecast DiscussDistrictTopic",
			"albumservice", "PublishAlbum",
			"albumtopicservice", "DiscussAlbumTopic",
			"discuzservice", "DiscussArticle",
			"securityservice", "UserInfoSync");

	private static final int[] COLOURS = { 0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0, 0xF44336, 0x009688, 0x795548, 0x3F51B5 };

	private final HttpServer server;
	private final ServerSocket front;
	private final Store store;

	private BackendServer(HttpServer server, ServerSocket front, Store store) {
		this.server = server;
		this.front = front;
		this.store = store;
	}

	/**
	 * port 0 = a free port. The JDK server refuses request paths that start with "//" (as in
	 * "http://host//client/..."), so the port is a small front that fixes the request line and
	 * relays the connection (one request each: replies say Connection: close) to the server.
	 */
	public static BackendServer start(int port) throws IOException {
		String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
		Store store = new Store(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		ServerSocket front = new ServerSocket();
		front.setReuseAddress(true); // tests restart it on the same port
		front.bind(new InetSocketAddress(local, port), 50);
		BackendServer backend = new BackendServer(http, front, store);
		http.createContext("/", backend::handle);
		http.start();
		Thread accept = new Thread(() -> {
			while (!front.isClosed()) {
				try {
					Socket client = front.accept();
					Thread relay = new Thread(() -> backend.relay(client), "backend-relay");
					relay.setDaemon(true);
					relay.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "backend-front");
		accept.setDaemon(true);
		accept.start();
		return backend;
	}

	public int getPort() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend: http://127.0.0.1:" + backend.getPort() + "/  (Ctrl-C stops it)");
	}

	/** request line with "//..." made "/...", then both directions copied as they are */
	private void relay(Socket client) {
		try (Socket c = client; Socket s = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				line.write(b);
				if (b == '\n') {
					break;
				}
			}
			String l = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ )/{2,}", "$1/");
			OutputStream up = s.getOutputStream();
			up.write(l.getBytes(StandardCharsets.ISO_8859_1));
			Thread copy = new Thread(() -> {
				try {
					in.transferTo(up);
					s.shutdownOutput();
				} catch (IOException e) {
					// a side closed
				}
			}, "backend-relay-up");
			copy.setDaemon(true);
			copy.start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// a side closed
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = (uri.getPath() == null ? "" : uri.getPath()).replaceAll("/{2,}", "/");
			String lower = path.toLowerCase(Locale.ROOT);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
			Map<String, String> query = query(uri.getRawQuery());

			if (lower.startsWith("/upload/")) {
				image(ex, lower.substring("/upload/".length()));
			} else if (lower.startsWith("/handlers/service/") && lower.endsWith(".asmx")) {
				soap(ex, lower.substring("/handlers/service/".length(), lower.length() - ".asmx".length()), base);
			} else if (lower.startsWith("/handlers/") && lower.endsWith(".ashx")) {
				String name = lower.substring("/handlers/".length(), lower.length() - ".ashx".length());
				String reply;
				synchronized (store) {
					reply = store.handle(name, reqParam(query.get("reqParam")), base);
				}
				if (reply == null) {
					send(ex, 404, "text/plain; charset=utf-8", "false|no such handler: " + path);
				} else {
					send(ex, 200, "text/plain; charset=utf-8", reply);
				}
			} else if (lower.startsWith("/client/")) {
				String html;
				synchronized (store) {
					html = page(lower.substring("/client/".length()), query);
				}
				send(ex, 200, "text/html; charset=utf-8", html);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "false|not found: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "false|" + e);
		} finally {
			ex.close();
		}
	}

	/** the parameters of reqParam without the trailing "android" and time */
	static List<String> reqParam(String raw) {
		List<String> params = new ArrayList<String>();
		if (raw == null) {
			return params;
		}
		if (!raw.contains("@@@@")) {
			raw = decode(raw); // the whole value was encoded once more (e.g. by RequestParams)
		}
		for (String part : raw.split("@@@@", -1)) {
			params.add(decode(part));
		}
		int n = params.size();
		if (n >= 2 && params.get(n - 2).equals("android")) {
			params = params.subList(0, n - 2);
		}
		return params;
	}

	/** raw query -> raw (still encoded) values; names decoded */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return q;
	}

	/** lenient URL decoding: "+" is a space, bad "%" escapes stay as they are, UTF-8 */
	static String decode(String s) {
		if (s == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	// ------------------------------------------------------------------ SOAP 1.1

	private void soap(HttpExchange ex, String service, String base) throws IOException {
		String method = "";
		Map<String, String> args = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = first(first(envelope, "Body"), null);
			method = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					args.put(n.getLocalName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			fault(ex, "soap:Client", "bad SOAP request: " + e.getMessage());
			return;
		}
		String methods = SERVICES.get(service);
		String result = null;
		if (methods != null && (" " + methods + " ").contains(" " + method + " ")) {
			synchronized (store) {
				result = store.soap(method, args, base);
			}
		}
		if (result == null) {
			fault(ex, "soap:Client", "no method " + method + " in " + service + ".asmx");
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + xml(result)
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
	}

	private void fault(HttpExchange ex, String code, String message) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + xml(message) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>");
	}

	/** the first element child (with that local name, when given) */
	private static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element " + (localName == null ? "" : localName));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ pictures and pages

	/** an uploaded picture ("x_big.jpg" = "x.jpg"), else a solid-colour PNG for any picture name */
	private void image(HttpExchange ex, String name) throws IOException {
		byte[] bytes;
		synchronized (store) {
			bytes = store.uploads.get(name);
			if (bytes == null) {
				bytes = store.uploads.get(name.replace("_big.", "."));
			}
		}
		if (bytes != null) {
			boolean png = bytes[0] == (byte) 0x89;
			send(ex, 200, png ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg", bytes);
		} else if (name.matches(".+\\.(png|jpg|jpeg|gif)")) {
			int size = name.contains("_big.") ? 160 : 64;
			send(ex, 200, "image/png", png(size, size, COLOURS[Math.abs(name.replace("_big.", ".").hashCode() % COLOURS.length)]));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "false|no such file: " + name);
		}
	}

	/** a plain small page: the article of articleId, its comments (discuz.aspx), or a list of article links */
	private String page(String name, Map<String, String> query) {
		String id = decode(query.getOrDefault("articleId", ""));
		StringBuilder body = new StringBuilder();
		String title = name;
		String[] item = id.isEmpty() ? null : store.item(id);
		if (item != null) {
			title = item[0];
			body.append("<h3>").append(xml(item[0])).append("</h3><p>").append(xml(item[1])).append("</p>");
			if (name.startsWith("discuz")) {
				for (String c : store.articleComments(id)) {
					body.append("<p>").append(xml(c)).append("</p>");
				}
			}
		} else {
			body.append("<h3>").append(xml(name)).append("</h3>");
			for (String[] a : store.articleLinks(decode(query.getOrDefault("tag", "")), decode(query.getOrDefault("classId", "")))) {
				body.append("<p><a href=\"article.aspx?articleId=").append(a[0]).append("\">").append(xml(a[1])).append("</a></p>");
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	/** a w x h PNG of one colour (truecolour, 8 bit) */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
