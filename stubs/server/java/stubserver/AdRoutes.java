/*
 * Stand-in for the ad server (ad serving is not rebuilt): POST /api/v1/ads answers the ad of the
 * requested "type" from data/ads/<type>.json, with "{{server}}" replaced by this server's URL so that
 * the impression, click and back-to-app URLs come back here (routes.txt answers them; the server
 * records them). A type without a file gets the no-fill error body.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AdRoutes {

	private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([a-z_]+)\"");

	private AdRoutes() {
	}

	static void register(StubServer server) {
		server.route("POST", "/api/v1/ads", (s, request, groups) -> ad(s, request));
	}

	private static StubServer.Response ad(StubServer server, StubServer.Request request) throws IOException {
		Matcher type = TYPE.matcher(request.bodyText());
		StubServer.Response file = type.find() ? server.file(200, "ads/" + type.group(1) + ".json") : null;
		if (file == null || file.status != 200) {
			return server.file(404, "errors/no_ad_available.json");
		}
		String json = new String(file.body, StandardCharsets.UTF_8).replace("{{server}}", server.getUrl());
		return StubServer.Response.json(200, json);
	}
}
