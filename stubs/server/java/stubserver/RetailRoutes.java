/*
 * Stand-in for the backend's retail endpoints of the newer family (not the real service): a retail's
 * image, thumbnail, maps, SVG plans and areas are read from data/api/v1/retails/<id>/ by path; a
 * retail without data/api/v1/retails/<id>.json gets the served retail.not_found error, a missing map
 * plan retail_map.not_found. POST /api/v1/retails takes an uploaded retail ({"retail":{...}}, needing
 * a name), keeps it, and lists the bodies under GET /api/v1/retails/uploaded ({"uploads":[...]}).
 */
package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

final class RetailRoutes {

	private static final Pattern NAMED_RETAIL = Pattern.compile("(?s)\\{\\s*\"retail\"\\s*:\\s*\\{.*\"name\"\\s*:\\s*\"[^\"]+\".*");

	private final List<String> uploaded = new CopyOnWriteArrayList<>();

	static void register(StubServer server) {
		RetailRoutes routes = new RetailRoutes();
		server.route("POST", "/api/v1/retails", (s, request, groups) -> routes.upload(request));
		server.route("GET", "/api/v1/retails/uploaded", (s, request, groups) -> StubServer.Response.json(200,
				"{\"uploads\":[" + String.join(",", routes.uploaded) + "]}"));
		server.route("GET", "/api/v1/retails/([^/]+)(/.*)?", (s, request, groups) -> routes.retail(s, groups.group(1), request.path));
	}

	private StubServer.Response upload(StubServer.Request request) {
		String body = request.bodyText();
		if (!NAMED_RETAIL.matcher(body).matches()) {
			return StubServer.Response.error(422, "retail.invalid#1");
		}
		uploaded.add(body);
		return StubServer.Response.json(201, body);
	}

	private StubServer.Response retail(StubServer server, String id, String path) throws IOException {
		if (server.file(200, "api/v1/retails/" + id + ".json").status != 200) {
			return StubServer.Response.error(404, "retail.not_found#1");
		}
		for (String ext : new String[] { "", ".json", ".png", ".svg" }) {
			StubServer.Response file = server.file(200, path.substring(1) + ext);
			if (file.status == 200) {
				return file;
			}
		}
		return path.contains("/retail_maps/") ? StubServer.Response.error(404, "retail_map.not_found#1") : null;
	}
}
