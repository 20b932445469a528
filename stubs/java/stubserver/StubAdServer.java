/*
 * Stand-in for the ad servers, statistics servers and SDK back ends that the project talks to
 * (config.adserver.example, opt.adserver.example, the stats hosts, the SDK hosts in stubs/hosts).
 * It listens on port 80 of the address that stubs/hosts gives the code's own host names
 * (127.0.0.1). Answers come from
 * the data files in stubs/data (on the class path under stubs/); every other URL gets 200 with an
 * empty body. Every request is kept in a log that tests and the example read.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StubAdServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method, host, path, query, userAgent, body;

        Request(String method, String host, String path, String query, String userAgent, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.userAgent = userAgent;
            this.body = body;
        }

        public String url() {
            return "http://" + host + path + (query == null ? "" : "?" + query);
        }

        public String param(String name) {
            return params(query).get(name);
        }

        @Override
        public String toString() {
            return method + " " + url() + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static HttpServer server;
    private static final List<Request> log = new ArrayList<Request>();

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            InetAddress address = InetAddress.getByName("config.adserver.example");
            server = HttpServer.create(new InetSocketAddress(address, 80), 50);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port 80 of the stub hosts' address", e);
        }
        server.createContext("/", StubAdServer::answer);
        server.start();
    }

    /** The requests received so far, oldest first. */
    public static synchronized List<Request> log() {
        return new ArrayList<Request>(log);
    }

    public static synchronized void clearLog() {
        log.clear();
    }

    /** The logged requests whose URL contains the given text. */
    public static List<Request> requests(String urlPart) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : log()) {
            if (r.url().contains(urlPart)) found.add(r);
        }
        return found;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.endsWith(":80")) host = host.substring(0, host.length() - 3);
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), host, path, query,
                exchange.getRequestHeaders().getFirst("User-Agent"), body);
        synchronized (StubAdServer.class) {
            log.add(request);
        }
        int status = 200;
        String answer = route(request);
        if (answer == null) {
            answer = "";
        } else if (answer.startsWith("HTTP ")) {
            status = Integer.parseInt(answer.substring(5, 8));
            answer = answer.substring(8).trim();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The body for a request, or null for an empty 200. A body "HTTP nnn ..." sets the status. */
    private static String route(Request r) {
        String host = String.valueOf(r.host);
        if (host.equals("config.adserver.example") && r.path.equals("/sdk/")) {
            return data("config", r.param("app"), ".json");
        }
        if (host.equals("opt.adserver.example") && r.path.equals("/sdk/")) {
            return data("params", r.param("app"), ".json");
        }
        if (host.equals("opt.adserver.example") && r.path.equals("/internal/")) {
            return data("direct-ad", r.param("app"), ".html");
        }
        if (host.equals("ads.torroza.example") && r.path.equals("/ad")) {
            return data("torroza", r.param("tag"), ".html");
        }
        if (host.equals("api.ralbetia.example") && r.path.equals("/request")) {
            return ralbetiaPlacement(r.body);
        }
        return null;
    }

    /** The Ralbetia answer for the placement_tag of a posted request, from ralbetia.json. */
    private static String ralbetiaPlacement(String body) {
        try {
            JSONObject placements = new JSONObject(data("ralbetia", null, ".json"));
            JSONObject answer = placements.optJSONObject(new JSONObject(body).optString("placement_tag"));
            if (answer == null) return "HTTP 404";
            if (answer.has("http_status")) return "HTTP " + answer.getInt("http_status");
            return answer.toString();
        } catch (JSONException e) {
            return "HTTP 400";
        }
    }

    /** Reads stubs/NAME-VARIANT.EXT from the class path, else stubs/NAME.EXT; null when neither. */
    private static String data(String name, String variant, String ext) {
        InputStream in = null;
        if (variant != null) in = StubAdServer.class.getResourceAsStream("/stubs/" + name + "-" + variant + ext);
        if (in == null) in = StubAdServer.class.getResourceAsStream("/stubs/" + name + ext);
        if (in == null) return null;
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
