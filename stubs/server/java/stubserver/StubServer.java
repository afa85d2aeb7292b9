/*
 * Stand-in for the SDK's backend (not the real service): a JDK HTTP server on 127.0.0.1 that answers
 * each endpoint from the data files under stubs/server/data/ and keeps every request it receives
 * (uploads and posts included) so that a test or the example can read them back.
 *
 * Answers, in this order:
 *  1. Java handlers added with route(method, pathRegex, handler) (see registerHandlers); a handler
 *     that answers null passes the request on;
 *  2. data/routes.txt lines "METHOD PATH-REGEX STATUS FILE" (FILE may use $1.. from the regex);
 *  3. the data file at the request path (data/<path> or data/<path>.json);
 *  else 404 with {"errors":["request.not_found#0"]}.
 *
 * Also: Kinesis PutRecords (POST /) and the crowdsourcing logs' S3 upload (POST /crowdsourcing-logs)
 * are accepted and recorded; syslog lines sent over UDP to the
 * server's port are kept (getSyslogLines()).
 *
 * Run alone: java -cp target/test-classes stubserver.StubServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	/** A request as the server received it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String contentType;
		public final byte[] body;

		Request(String method, String path, String query, String contentType, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.contentType = contentType;
			this.body = body;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The value of a query parameter, or null. */
		public String param(String name) {
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv[0].equals(name)) {
						return kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
					}
				}
			}
			return null;
		}
	}

	/** An answer: status, content type and body. */
	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(int status, String json) {
			return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response error(int status, String error) {
			return json(status, "{\"errors\":[\"" + error + "\"]}");
		}
	}

	/** Answers the requests of one route; groups are the path regex's groups. */
	public interface Handler {
		Response handle(StubServer server, Request request, Matcher groups) throws IOException;
	}

	private static final class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, Pattern path, Handler handler) {
			this.method = method;
			this.path = path;
			this.handler = handler;
		}
	}

	private static StubServer shared;

	private final HttpServer server;
	private final File data;
	private final List<Route> routes = new CopyOnWriteArrayList<>();
	private final List<Request> requests = new CopyOnWriteArrayList<>();
	private final List<String> syslogLines = new CopyOnWriteArrayList<>();
	private final DatagramSocket syslog;

	public StubServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "StubServer");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", this::serve);
		registerHandlers();
		loadRoutesFile();
		server.start();
		syslog = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getAddress().getPort()));
		Thread receiver = new Thread(this::receiveSyslog, "StubServer syslog");
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receiveSyslog() {
		byte[] buffer = new byte[65535];
		while (!syslog.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				syslog.receive(packet);
				syslogLines.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The syslog lines received over UDP, oldest first. */
	public List<String> getSyslogLines() {
		return Collections.unmodifiableList(new ArrayList<>(syslogLines));
	}

	/** The server shared by a whole test run, started on a free port on first use. */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = new StubServer(0, new File(System.getProperty("stubserver.data", "stubs/server/data")));
		}
		return shared;
	}

	/** The Java handlers of each area's endpoints: one line each. */
	private void registerHandlers() {
		AdRoutes.register(this);
		GeofenceRoutes.register(this, data);
		OlderRoutes.register(this);
		RetailRoutes.register(this);
		NearestRetailsRoutes.register(this);
		route("POST", "/", (server, request, groups) -> Response.json(200, "{\"FailedRecordCount\":0}"));
		route("POST", "/v1/location/locate", new LocateHandler(data));
		route("POST", "/crowdsourcing-logs", (server, request, groups) -> new Response(204, "text/plain", new byte[0]));
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		syslog.close();
	}

	public void route(String method, String pathRegex, Handler handler) {
		routes.add(new Route(method, Pattern.compile(pathRegex), handler));
	}

	/** Every request received so far, oldest first. */
	public List<Request> getRequests() {
		return Collections.unmodifiableList(new ArrayList<>(requests));
	}

	/** The latest request whose path starts with the prefix, or null. */
	public Request lastRequest(String pathPrefix) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.startsWith(pathPrefix)) {
				return requests.get(i);
			}
		}
		return null;
	}

	public void clearRequests() {
		requests.clear();
	}

	/** A data file's answer, by the file's extension. */
	public Response file(int status, String relativePath) throws IOException {
		File file = new File(data, relativePath);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
			return Response.error(404, "request.not_found#0");
		}
		return new Response(status, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	private static String contentType(String name) {
		if (name.endsWith(".svg")) {
			return "image/svg+xml";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".json") || name.endsWith(".conf")) {
			return "application/json";
		}
		return "application/octet-stream";
	}

	private void loadRoutesFile() throws IOException {
		File file = new File(data, "routes.txt");
		if (!file.isFile()) {
			return;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			final String[] f = line.trim().split("\\s+");
			if (f.length < 4 || f[0].startsWith("#")) {
				continue;
			}
			route(f[0], f[1], (server, request, groups) -> {
				String target = f[3];
				for (int g = groups.groupCount(); g >= 1; g--) {
					target = target.replace("$" + g, groups.group(g) != null ? groups.group(g) : "");
				}
				return file(Integer.parseInt(f[2]), target);
			});
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
					exchange.getRequestBody().readAllBytes());
			requests.add(request);
			response = answer(request);
		} catch (Exception e) {
			response = Response.json(500, "{\"errors\":[\"server.internal_error#0\"],\"message\":\"" + e + "\"}");
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private Response answer(Request request) throws IOException {
		for (Route route : routes) {
			Matcher m = route.path.matcher(request.path);
			Response response = route.method.equals(request.method) && m.matches() ? route.handler.handle(this, request, m) : null;
			if (response != null) {
				return response;
			}
		}
		String path = request.path.startsWith("/") ? request.path.substring(1) : request.path;
		return new File(data, path).isFile() ? file(200, path) : file(200, path + ".json");
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(System.getProperty("stubserver.data", "stubs/server/data")));
		System.out.println("Stub server at " + server.getUrl());
	}
}
