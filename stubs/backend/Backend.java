/*
 * Stand-in for the app's REST backend (the services host in app.util.AppConstants), not the real
 * service: a small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from seed.json
 * beside it. Each part of the API lives in its own class (Accounts, Business, ...), which registers
 * its routes here. Codes that the real service would send by email or SMS are printed on its output.
 *
 * Run by itself: java -cp <classes and gson> backend.Backend [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** A route's work: the call in, the reply out (or a Reply.Failure thrown). */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.names = new ArrayList<>();
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{([A-Za-z]+)\\}").matcher(template);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().create();

    private static Backend running;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final List<Call> received = Collections.synchronizedList(new ArrayList<>());

    public final JsonObject seed;
    public final Accounts accounts;
    public final Business business;
    public final Catalogue catalogue;
    public final Consumers consumers;
    public final PromoCodes promoCodes;
    public final Purchases purchases;
    public final Rewards rewards;
    public final Notifications notifications;
    public final Payments payments;

    private Backend(int port) throws IOException {
        seed = loadSeed();
        accounts = new Accounts(this);
        business = new Business(this);
        catalogue = new Catalogue(this);
        consumers = new Consumers(this);
        promoCodes = new PromoCodes(this);
        purchases = new Purchases(this);
        rewards = new Rewards(this);
        notifications = new Notifications(this);
        payments = new Payments(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the stand-in on the port (0: a free one), once per process. */
    public static synchronized Backend start(int port) {
        if (running == null) {
            try {
                running = new Backend(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in: can't listen on port " + port, e);
            }
        }
        return running;
    }

    /** The running stand-in, or null. */
    public static synchronized Backend get() {
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on " + backend.url()
                + " (point the app at it with -Dapp.services.url=" + backend.url() + ")");
    }

    /** Registers a route; {name} in the template matches one path segment. */
    void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** The calls received so far, oldest first. */
    public List<Call> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last call whose method and path match (e.g. "GET", "/business/.../details"), or null. */
    public Call lastCall(String method, String pathRegex) {
        List<Call> calls = received();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            if (call.method.equals(method) && call.path.matches(pathRegex)) {
                return call;
            }
        }
        return null;
    }

    /** What the real service would send to the user by email or SMS. */
    void deliver(String channel, String to, String text) {
        inbox.add(new String[] {to, text});
        System.out.println("[backend] " + channel + " to " + to + ": " + text);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Call call = null;
        try {
            call = new Call(exchange, readBody(exchange.getRequestBody()));
            received.add(call);
            reply = dispatch(call);
        } catch (Reply.Failure failure) {
            reply = failure.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "E5000", "Internal error: " + e);
        }
        if (reply.dropped) {
            exchange.close();
            return;
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + reply.status);
        byte[] bytes = reply.raw != null ? reply.raw : reply.body == null ? new byte[0]
                : (reply.body.isJsonPrimitive() ? reply.body.getAsString() : GSON.toJson(reply.body))
                        .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        boolean empty = bytes.length == 0 || reply.status == 204 || reply.status == 304;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(call.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                params.put(route.names.get(i), m.group(i + 1));
            }
            call.params = params;
            return route.handler.handle(call);
        }
        return pathKnown ? Reply.error(405, "E4050", "Method not allowed")
                : Reply.error(404, "E4040", "No such resource: " + call.path);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("backend/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A deep copy, so that answers never share state with the seed or each other. */
    static JsonElement copy(JsonElement element) {
        return element == null ? null : element.deepCopy();
    }

    /** What was delivered by email or SMS, oldest first: {to, text}. */
    private final List<String[]> inbox = Collections.synchronizedList(new ArrayList<>());

    /** The text last delivered to this address or number, or null (what the user received). */
    public String lastDelivered(String to) {
        synchronized (inbox) {
            for (int i = inbox.size() - 1; i >= 0; i--) {
                if (inbox.get(i)[0].equalsIgnoreCase(to)) {
                    return inbox.get(i)[1];
                }
            }
        }
        return null;
    }
}
