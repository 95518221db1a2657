package io.jalrivik.basic.jobs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * The host's http: URL connection as Android has it (OkHttp's): a POST or PUT sends what was
 * written to its output stream whatever setDoOutput said, where the JVM's own connection refuses
 * the body. The request goes out when the response is first asked for.
 */
final class AndroidUrlConnection extends HttpURLConnection {

    /** Opens these connections for http: URLs; other protocols keep the JVM's handlers. */
    static final class Factory implements java.net.URLStreamHandlerFactory {
        private final OkHttpClient client = new OkHttpClient();

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if (!"http".equals(protocol)) {
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(URL url) {
                    return new AndroidUrlConnection(url, client);
                }
            };
        }
    }

    private final OkHttpClient client;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private Response response;
    private byte[] responseBody;

    private AndroidUrlConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    /** Nothing to do until the response is asked for (the request properties stay readable). */
    @Override
    public void connect() {
    }

    @Override
    public OutputStream getOutputStream() {
        return body;
    }

    private Response response() throws IOException {
        if (response == null) {
            Request.Builder request = new Request.Builder().url(url.toString());
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                for (String value : header.getValue()) {
                    request.addHeader(header.getKey(), value);
                }
            }
            String type = getRequestProperty("Content-Type");
            RequestBody requestBody = HttpMethod.permitsRequestBody(method)
                    ? RequestBody.create(type == null ? null : MediaType.parse(type), body.toByteArray()) : null;
            request.method(method, requestBody);
            response = client.newBuilder()
                    .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build().newCall(request.build()).execute();
            responseBody = response.body() == null ? new byte[0] : response.body().bytes();
            responseCode = response.code();
            responseMessage = response.message();
        }
        return response;
    }

    @Override
    public int getResponseCode() throws IOException {
        return response().code();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response().code() >= 400) {
            throw new java.io.FileNotFoundException(url.toString());
        }
        return new ByteArrayInputStream(responseBody);
    }

    @Override
    public InputStream getErrorStream() {
        return response != null && (response.code() < 200 || response.code() > 299) ? new ByteArrayInputStream(responseBody) : null;
    }

    @Override
    public String getHeaderField(String name) {
        try {
            return response().header(name);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            return response().headers().toMultimap();
        } catch (IOException e) {
            return java.util.Collections.emptyMap();
        }
    }

    @Override
    public void disconnect() {
        if (response != null) {
            response.close();
        }
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
