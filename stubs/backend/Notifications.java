/*
 * Stand-in for the app's REST backend: the notification service. The consumer's inbox (the
 * seed's broadcast messages for the app, then what was sent to the user), and the app's topics
 * with each caller's subscriptions. A caller is the signed-in user of the bearer token, else the
 * X-System-User-Id header; the inbox of a caller with neither holds the broadcasts alone.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Notifications {

    private final Backend backend;
    private long lastMessageId = 1000;
    /** Messages sent to one user, by user id. */
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>();
    /** Each caller's subscriptions: topic id to the device push token given with it. */
    private final Map<String, Map<String, String>> subscriptions = new HashMap<>();

    Notifications(Backend backend) {
        this.backend = backend;
        backend.route("POST", "/notifications/v1/topics/notifications", this::inbox);
        backend.route("POST", "/notifications/v1/topics", this::topics);
        backend.route("POST", "/notifications/v1/topics/subscribe", this::subscribe);
        backend.route("POST", "/notifications/v1/topics/unsubscribe", this::unsubscribe);
    }

    private JsonObject seed() {
        return backend.seed.getAsJsonObject("notifications");
    }

    /**
     * Puts a message in the user's inbox, as the service does for an order's progress
     * (SALES_ORDER_*, correlationId the transaction) or a merchant's promotion (PRODUCT_PROMO,
     * CATEGORY_PROMO with the product or category id). Returns its message id.
     */
    public synchronized long send(Accounts.User user, String event, String correlationId, String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("messageId", ++lastMessageId);
        entry.addProperty("event", event);
        entry.addProperty("correlationId", correlationId);
        entry.addProperty("message", message);
        entry.addProperty("receivedDate", ZonedDateTime.now().withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")));
        inboxes.computeIfAbsent(user.id, id -> new ArrayList<>()).add(entry);
        return lastMessageId;
    }

    /** The topic ids the caller (a user's id, or a system user id) is subscribed to. */
    public synchronized List<String> subscribedTopics(String caller) {
        return new ArrayList<>(subscriptions.getOrDefault(caller, new LinkedHashMap<>()).keySet());
    }

    /** Newest first: the user's own messages, then the app's broadcasts. */
    private synchronized Reply inbox(Call call) {
        requireApp(call);
        Accounts.User user = backend.accounts.userOf(call.bearer());
        JsonArray entries = new JsonArray();
        List<JsonObject> own = user == null ? new ArrayList<>() : inboxes.getOrDefault(user.id, new ArrayList<>());
        for (int i = own.size() - 1; i >= 0; i--) {
            entries.add(own.get(i).deepCopy());
        }
        for (JsonElement broadcast : seed().getAsJsonArray("inbox")) {
            entries.add(Backend.copy(broadcast));
        }
        JsonObject answer = new JsonObject();
        answer.add("consumerInboxEntries", entries);
        return Reply.ok(answer);
    }

    private synchronized Reply topics(Call call) {
        requireApp(call);
        String caller = caller(call);
        JsonObject answer = new JsonObject();
        answer.add("topics", Backend.copy(seed().getAsJsonArray("topics")));
        answer.add("subscribeTopics", subscribed(caller));
        return Reply.ok(answer);
    }

    private synchronized Reply subscribe(Call call) {
        JsonObject body = requireApp(call);
        String caller = caller(call);
        String topicId = Accounts.text(body, "topicId");
        topic(topicId);
        subscriptions.computeIfAbsent(caller, c -> new LinkedHashMap<>()).put(topicId, Accounts.text(body, "token"));
        return Reply.ok(subscribedAnswer(caller));
    }

    private synchronized Reply unsubscribe(Call call) {
        JsonObject body = requireApp(call);
        String caller = caller(call);
        String topicId = Accounts.text(body, "topicId");
        topic(topicId);
        subscriptions.getOrDefault(caller, new LinkedHashMap<>()).remove(topicId);
        return Reply.ok(subscribedAnswer(caller));
    }

    /** The body's appId must name the business (400 E4000 otherwise). */
    private JsonObject requireApp(Call call) {
        JsonObject body = call.object();
        if (!backend.business.businessId().equals(Accounts.text(body, "appId"))) {
            throw Reply.fail(400, "E4000", "Unknown app " + Accounts.text(body, "appId"));
        }
        return body;
    }

    /** The signed-in user's id, else the system user id; a 401 (E1005) with neither. */
    private String caller(Call call) {
        Accounts.User user = backend.accounts.userOf(call.bearer());
        if (user != null) {
            return user.id;
        }
        String systemUser = call.header("X-System-User-Id");
        if (systemUser == null || systemUser.isEmpty()) {
            throw Reply.fail(401, "E1005", "Sign in to manage topics");
        }
        return systemUser;
    }

    private JsonObject topic(String topicId) {
        for (JsonElement topic : seed().getAsJsonArray("topics")) {
            if (topic.getAsJsonObject().get("id").getAsString().equals(topicId)) {
                return topic.getAsJsonObject();
            }
        }
        throw Reply.fail(404, "E4040", "No such topic: " + topicId);
    }

    private JsonArray subscribed(String caller) {
        JsonArray list = new JsonArray();
        for (String topicId : subscriptions.getOrDefault(caller, new LinkedHashMap<>()).keySet()) {
            list.add(Backend.copy(topic(topicId)));
        }
        return list;
    }

    private JsonObject subscribedAnswer(String caller) {
        JsonObject answer = new JsonObject();
        answer.add("subscribeTopics", subscribed(caller));
        return answer;
    }
}
