/*
 * Stand-in for the app's REST backend: an answer (status, JSON body, headers). Failures carry the
 * error body that the app's error mappers read: {code, message, httpStatusCode}.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    /** Thrown by a route to answer at once with an error. */
    public static final class Failure extends RuntimeException {
        public final Reply reply;

        public Failure(Reply reply) {
            super(reply.status + " " + reply.body, null, false, false);
            this.reply = reply;
        }
    }

    final int status;
    final JsonElement body;
    String contentType = "application/json; charset=utf-8";
    final Map<String, String> headers = new LinkedHashMap<>();
    /** A body that is not JSON (a picture), sent as it is. */
    byte[] raw;
    /** No answer at all: the connection is closed (see dropped()). */
    boolean dropped;

    private Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    /** 200 with the object as JSON (a JsonElement as it is). */
    public static Reply ok(Object body) {
        return of(200, body);
    }

    public static Reply of(int status, Object body) {
        JsonElement json = body == null ? null
                : body instanceof JsonElement ? (JsonElement) body : Backend.GSON.toJsonTree(body);
        return new Reply(status, json);
    }

    /** A status with no body. */
    public static Reply empty(int status) {
        return new Reply(status, null);
    }

    /** An HTML page. */
    public static Reply html(String page) {
        Reply reply = new Reply(200, new JsonPrimitive(page));
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    public static Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("httpStatusCode", String.valueOf(status));
        return new Reply(status, body);
    }

    /** The error as a Failure to throw. */
    public static Failure fail(int status, String code, String message) {
        return new Failure(error(status, code, message));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Raw bytes of this content type (a picture). */
    public static Reply bytes(byte[] body, String contentType) {
        Reply reply = new Reply(200, null);
        reply.raw = body;
        reply.contentType = contentType;
        return reply;
    }

    /** No answer: the connection closes unanswered, as when it is lost (a test's network failure). */
    public static Reply dropped() {
        Reply reply = new Reply(0, null);
        reply.dropped = true;
        return reply;
    }
}
