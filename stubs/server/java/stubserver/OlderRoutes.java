/*
 * Stand-in for the older family's backend endpoints (UbeeClient, ServiceUrls), not the real
 * service: OAuth tokens, the .conf files and the retail routes (retails, images, maps, SVG plans,
 * areas) read from data/older/ by path. A retail call carries access_token; one this server did
 * not issue gets 401, and a missing file the served not_found error. A retail call without
 * access_token is the newer family's and falls through to the other routes.
 */
package stubserver;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class OlderRoutes {

	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	static void register(StubServer server) {
		OlderRoutes routes = new OlderRoutes();
		server.route("POST", "/api/v1/oauth/token", (s, request, groups) -> routes.token(request));
		server.route("GET", "/mobile-api-scan/config/v0\\.1\\.3/(ads|ads_banner|location-service|batch)\\.conf",
				(s, request, groups) -> s.file(200, "older" + request.path));
		server.route("GET", "/api/v1/retails.*", (s, request, groups) -> routes.retails(s, request));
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
