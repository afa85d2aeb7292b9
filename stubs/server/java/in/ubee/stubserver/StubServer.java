package in.ubee.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Ubee backend: an HTTP server on 127.0.0.1 that answers the SDK's endpoints
 * from the files under stubs/server/data/ and records every request it gets ("METHOD path?query
 * body") so that a test can read back what reached it. Run: StubServer [port] [data dir].
 */
public final class StubServer {

    private final HttpServer http;
    private final File data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static StubServer shared;

    /**
     * One server for the whole test run, on a free port, answering from stubs/server/data.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start(0, new File("stubs/server/data"));
        }
        return shared;
    }

    public static StubServer start(int port, File data) throws IOException {
        return new StubServer(port, data);
    }

    private StubServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OlderRoutes.register(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Stub server on " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public File getData() {
        return data;
    }

    public HttpServer getHttp() {
        return http;
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Reads the request body and records the request.
     */
    String record(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text);
        return text;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
