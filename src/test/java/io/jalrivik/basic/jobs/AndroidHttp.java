/*
 * Replaces the JVM's http connection with one that buffers the request body in memory and sends
 * the whole exchange through java.net.http.HttpClient the first time any part of the response is
 * asked for. getOutputStream returns that buffer. The response code, body, error stream and header
 * getters all go through execute, which sends once and keeps the response and its headers on the
 * instance. Once the response is read, no more body may be written, and later getters reuse what
 * was stored. Only http is taken over; the factory leaves every other protocol to the JVM.
 */
package io.jalrivik.basic.jobs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The host's part: the device's HttpURLConnection for http URLs, as Android's own (OkHttp-backed)
 * behaves, where the JVM's differs. On Android a POST or PUT takes a request body from
 * getOutputStream() after connect() whether or not doOutput was set, and nothing is sent until the
 * response is read; the JVM's connection refuses the body ("doOutput=false"). Installed once per
 * JVM by AppRunner; https and other protocols stay the JVM's.
 */
final class AndroidHttp extends HttpURLConnection {

    /** Headers that the JVM's client sets itself. */
    private static final Set<String> RESTRICTED = new HashSet<>(Arrays.asList(
            "connection", "content-length", "date", "expect", "from", "host", "upgrade", "via", "warning"));

    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
     * second call; this flag, read and set under the class lock in install, prevents that.
     */
    private static boolean installed;

    /**
     * Null until getOutputStream is first called; execute then sends an empty body.
     */
    private ByteArrayOutputStream body;
    /**
     * Null until a send succeeds; non-null means the request has gone out and is never sent again.
     */
    private HttpResponse<byte[]> response;
    /**
     * headerKeys and headerValues are parallel lists with one entry per header value, in the order
     * received; getHeaderFieldKey(n) and getHeaderField(n) read index n - 1.
     */
    private final List<String> headerKeys = new ArrayList<>();
    private final List<String> headerValues = new ArrayList<>();
    /**
     * Case-insensitive, so getHeaderField("content-type") finds a header sent as "Content-Type".
     */
    private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private AndroidHttp(URL url) {
        super(url);
    }

    /** Makes http URLs open Android's kind of connection, once per JVM. */
    static synchronized void install() {
        if (installed) {
            return;
        }
        // Both openConnection variants ignore any proxy and return a new AndroidHttp.
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new AndroidHttp(url);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) {
                return new AndroidHttp(url);
            }

            @Override
            protected int getDefaultPort() {
                // The port used for http URLs that give none.
                return 80;
            }
        };
        // Returning null for every protocol but http makes URL fall back to its built-in handlers,
        // such as the one for https.
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler : null);
        installed = true;
    }

    @Override
    public void connect() {
        // nothing is sent before the response is asked for
    }

    /**
     * Nothing to release: the instance holds only the buffered body and the response bytes.
     */
    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // A GET with doOutput set becomes a POST, as the JVM's connection does when a body is
        // written.
        if (doOutput && "GET".equals(method)) {
            method = "POST";
        }
        // GET and HEAD take no body; other methods, DELETE included, get the buffer.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            throw new ProtocolException("method does not support a request body: " + method);
        }
        // A body written after the response was read could never be sent, so it is refused.
        if (response != null) {
            throw new ProtocolException("cannot write request body after response has been read");
        }
        // Repeated calls return the same buffer, so separate writes add up to one body.
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }

    @Override
    public int getResponseCode() throws IOException {
        // Asking for the code is what sends the request.
        return execute().statusCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        // java.net.http.HttpResponse carries no reason phrase, so the message is always empty once
        // the request has been sent.
        execute();
        return "";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        int status = execute().statusCode();
        // Mirrors HttpURLConnection: 404 and 410 throw FileNotFoundException, any other status
        // from 400 up throws IOException, for example "HTTP 500 for <url>". The body stays
        // readable through getErrorStream.
        if (status >= 400) {
            throw status == 404 || status == 410 ? new FileNotFoundException(url.toString())
                    : new IOException("HTTP " + status + " for " + url);
        }
        return new ByteArrayInputStream(response.body());
    }

    @Override
    public InputStream getErrorStream() {
        // Returns null if the send fails, the status is below 400 or the body is empty; for
        // example a 422 with a JSON body gives a stream, while a 200 gives null.
        try {
            execute();
        } catch (IOException e) {
            return null;
        }
        return response.statusCode() >= 400 && response.body().length > 0
                ? new ByteArrayInputStream(response.body()) : null;
    }

    @Override
    public String getHeaderField(String name) {
        // The last value wins when a header repeats; returns null when the header is absent or the
        // send failed.
        List<String> values = getHeaderFields().get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        // Called only so that execute has run and the parallel lists are filled.
        getHeaderFields();
        // Keys are 1-based; index 0, the status line, has no key.
        return n > 0 && n <= headerKeys.size() ? headerKeys.get(n - 1) : null;
    }

    @Override
    public String getHeaderField(int n) {
        getHeaderFields();
        if (n == 0) {
            return response == null ? null : "HTTP/1.1 " + response.statusCode();
        }
        return n <= headerValues.size() ? headerValues.get(n - 1) : null;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        // A failed send gives an empty map instead of an exception, so the header getters return
        // null.
        try {
            execute();
        } catch (IOException e) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(headers);
    }

    /** Sends the request once, when the response is first asked for. */
    private HttpResponse<byte[]> execute() throws IOException {
        // The cached response is returned without sending again.
        if (response != null) {
            return response;
        }
        HttpRequest.Builder request;
        try {
            request = HttpRequest.newBuilder(url.toURI());
        } catch (URISyntaxException e) {
            // A URL that is not a valid URI fails the same way a network error would.
            throw new IOException(e);
        }
        for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
            // HttpRequest.Builder.header throws IllegalArgumentException for these restricted
            // names, so they are skipped; the check is case-insensitive through toLowerCase, and a
            // null key is skipped as well.
            if (header.getKey() == null || RESTRICTED.contains(header.getKey().toLowerCase())) {
                continue;
            }
            // Each value is added separately, so repeated request properties become repeated
            // headers.
            for (String value : header.getValue()) {
                request.header(header.getKey(), value);
            }
        }
        // A read timeout of 0 means none was set, so the request then has no timeout.
        if (getReadTimeout() > 0) {
            request.timeout(Duration.ofMillis(getReadTimeout()));
        }
        // Every method except GET, HEAD and DELETE sends a body, empty if nothing was written.
        boolean sendsBody = !"GET".equals(method) && !"HEAD".equals(method) && !"DELETE".equals(method);
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        // For example, a POST with nothing written sends an empty body, a DELETE with written
        // bytes still sends them, and a GET with none sends no body.
        request.method(method, sendsBody || bytes.length > 0
                ? HttpRequest.BodyPublishers.ofByteArray(bytes) : HttpRequest.BodyPublishers.noBody());
        try {
            // one client a request, so no pooled connection outlives the server's keep-alive
            HttpClient client = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .connectTimeout(Duration.ofMillis(Math.max(getConnectTimeout(), 1000)))
                    .build();
            // The connect timeout is never below 1000 ms: a connect timeout of 0 gives 1000. If
            // send throws IOException, response stays null, so the next getter tries again.
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        // Copies the received headers in the order HttpClient reports them; since execute fills
        // them only once per instance, the lists are never doubled.
        Map<String, List<String>> received = new LinkedHashMap<>(response.headers().map());
        for (Map.Entry<String, List<String>> header : received.entrySet()) {
            headers.put(header.getKey(), header.getValue());
            for (String value : header.getValue()) {
                headerKeys.add(header.getKey());
                headerValues.add(value);
            }
        }
        return response;
    }
}
