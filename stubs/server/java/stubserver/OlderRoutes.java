/*
 * Stand-in for the older family's backend endpoints (UbeeClient, ServiceUrls), not the real
 * service: OAuth tokens, the .conf files and the retail routes (retails, images, maps, SVG plans,
 * areas) read from data/older/ by path, ad_for with its banner and impression (data/older/ads/) and
 * the JSON locate. A retail call carries access_token; one this server did
 * not issue gets 401, and a missing file the served not_found error. A retail call without
 * access_token is the newer family's and falls through to the other routes.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;

final class OlderRoutes {

	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	static void register(StubServer server) {
		OlderRoutes routes = new OlderRoutes();
		server.route("POST", "/api/v1/oauth/token", (s, request, groups) -> routes.token(request));
		server.route("GET", "/mobile-api-scan/config/v0\\.1\\.3/(ads|ads_banner|location-service|batch)\\.conf",
				(s, request, groups) -> s.file(200, "older" + request.path));
		server.route("GET", "/api/v1/retails.*", (s, request, groups) -> routes.retails(s, request));
		server.route("POST", "/v1/location/locate", (s, request, groups) -> routes.locate(s, request));
		server.route("POST", "/api/v1/ad_for", (s, request, groups) -> routes.adFor(s, request));
	}

	/**
	 * An ad of the requested type (data/older/api/v1/ad_for/TYPE.json), its image and impression
	 * URLs on this server.
	 */
	private StubServer.Response adFor(StubServer server, StubServer.Request request) throws IOException {
		if (!tokens.contains(request.param("access_token"))) {
			return StubServer.Response.error(401, "application.access_denied");
		}
		Matcher type = Pattern.compile("\"type\"\\s*:\\s*\"(\\w+)\"").matcher(request.bodyText());
		StubServer.Response ad = server.file(200, "older/api/v1/ad_for/" + (type.find() ? type.group(1) : "none") + ".json");
		if (ad.status != 200) {
			return StubServer.Response.json(200, "{\"errors\":[\"advertisement.no_ad_available\"]}");
		}
		return StubServer.Response.json(200, new String(ad.body, StandardCharsets.UTF_8).replace("${server}", server.getUrl()));
	}

	/**
	 * The older JSON locate (a body with "measures"): the fix of the first access point of the scan
	 * that data/older/v1/location/access_points.txt lists.
	 */
	private StubServer.Response locate(StubServer server, StubServer.Request request) throws IOException {
		String body = request.bodyText();
		if (!body.contains("\"measures\"")) {
			return null;
		}
		String points = new String(server.file(200, "older/v1/location/access_points.txt").body, StandardCharsets.UTF_8);
		for (String line : points.split("\n")) {
			String[] entry = line.trim().split("\\s+", 2);
			if (entry.length == 2 && !entry[0].startsWith("#") && body.contains("\"bssid\":\"" + entry[0] + "\"")) {
				return StubServer.Response.json(200, entry[1]);
			}
		}
		return StubServer.Response.error(200, "location.unable_to_locate");
	}

	private StubServer.Response token(StubServer.Request request) {
		if (!request.bodyText().contains("\"client_secret\"")) {
			return StubServer.Response.error(401, "application.access_denied");
		}
		String token = "token-" + tokens.size() + "-" + System.nanoTime();
		tokens.add(token);
		return StubServer.Response.json(200, "{\"access_token\":\"" + token + "\",\"expires_in\":3600}");
	}

	private StubServer.Response retails(StubServer server, StubServer.Request request) throws IOException {
		String token = request.param("access_token");
		if (token == null) {
			return null;
		}
		if (!tokens.contains(token)) {
			return StubServer.Response.error(401, "application.access_denied");
		}
		for (String ext : new String[] { "", ".json", ".svg", ".png" }) {
			StubServer.Response file = server.file(200, "older" + request.path + ext);
			if (file.status == 200) {
				return file;
			}
		}
		return StubServer.Response.error(404, request.path.contains("/retail_maps/") ? "retail_map.not_found" : "retail.not_found");
	}
}
