/*
 * Stand-in for the app's REST backend: one request as the stand-in received it (method, decoded
 * path, query, headers, body), with the path parameters of the route that took it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Call {
    public final String method;
    public final String path;
    public final String body;
    public final Map<String, String> query = new LinkedHashMap<>();
    /** Header names in any case. */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    Map<String, String> params = new LinkedHashMap<>();

    Call(HttpExchange exchange, String body) {
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.body = body;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), header.getValue().isEmpty() ? "" : header.getValue().get(0));
        }
    }

    /** A path parameter of the route, e.g. "storeId". */
    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The body as JSON; a missing or unreadable body is a 400. */
    public JsonElement json() {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element == null || element.isJsonNull()) {
                throw new IllegalStateException("empty");
            }
            return element;
        } catch (RuntimeException e) {
            throw new Reply.Failure(Reply.error(400, "E4000", "A JSON body is required"));
        }
    }

    public JsonObject object() {
        JsonElement element = json();
        if (!element.isJsonObject()) {
            throw new Reply.Failure(Reply.error(400, "E4000", "A JSON object is required"));
        }
        return element.getAsJsonObject();
    }

    /** The bearer token of the Authorization header, or null. */
    public String bearer() {
        String value = header("Authorization");
        if (value == null || !value.startsWith("Bearer ")) {
            return null;
        }
        String token = value.substring("Bearer ".length()).trim();
        return token.isEmpty() || token.equals("null") ? null : token;
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : " " + query);
    }
}
