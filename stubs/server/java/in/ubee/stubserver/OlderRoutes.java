package in.ubee.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older family's endpoints (UbeeClient, ServiceUrls): OAuth tokens, the .conf files and the
 * retail routes (retails, images, maps, SVG plans, areas), read from data/older/ by path. A call
 * with a token this server did not issue gets 401; a missing file gets the served not_found error.
 */
final class OlderRoutes {

    private static final String JSON = "application/json";

    private final StubServer server;
    private final File root;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private OlderRoutes(StubServer server) {
        this.server = server;
        this.root = new File(server.getData(), "older");
    }

    static void register(StubServer server) {
        OlderRoutes routes = new OlderRoutes(server);
        server.getHttp().createContext("/api/v1/", routes::handle);
        server.getHttp().createContext("/mobile-api-scan/", routes::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = server.record(exchange);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.endsWith("/oauth/token")) {
            if (!body.contains("\"client_secret\"")) {
                StubServer.send(exchange, 401, JSON, errors("application.access_denied"));
                return;
            }
            String token = "token-" + tokens.size() + "-" + System.nanoTime();
            tokens.add(token);
            StubServer.send(exchange, 200, JSON,
                    ("{\"access_token\":\"" + token + "\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/api/v1/retails") && !tokens.contains(param(query, "access_token"))) {
            StubServer.send(exchange, 401, JSON, errors("application.access_denied"));
            return;
        }
        for (String ext : new String[] { "", ".json", ".svg", ".png" }) {
            File file = new File(root, path + ext);
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                StubServer.send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                return;
            }
        }
        StubServer.send(exchange, 404, JSON,
                errors(path.contains("/retail_maps/") ? "retail_map.not_found" : "retail.not_found"));
    }

    private static String type(String name) {
        return name.endsWith(".svg") ? "image/svg+xml" : name.endsWith(".png") ? "image/png" : JSON;
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static byte[] errors(String code) {
        return ("{\"errors\":[\"" + code + "\"]}").getBytes(StandardCharsets.UTF_8);
    }
}
