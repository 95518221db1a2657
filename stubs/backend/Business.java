/*
 * Stand-in for the app's REST backend: the business, its stores and their catalogue, from the
 * seed. Details answer for the business or any of its stores; the catalogue answers 204 when it is
 * unchanged since the If-Modified-Since date that the app sends (the date of its last sync).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Business {

    private final Backend backend;
    /** When the catalogue last changed, whole seconds (HTTP dates carry no more). */
    private volatile ZonedDateTime catalogueModified = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
    /** Each user's preferred store, by user id. */
    final Map<String, String> preferredStores = new ConcurrentHashMap<>();
    /**
     * The business's integrity policy: when set, a verdict must also recognise the device
     * (MEETS_DEVICE_INTEGRITY), which no local token does. Off by default; test code sets it.
     */
    public volatile boolean requireDeviceIntegrity;

    Business(Backend backend) {
        this.backend = backend;
        backend.route("GET", "/business/{id}/details", call -> Reply.ok(details(call.param("id"))));
        backend.route("GET", "/business/{businessId}/stores/details", this::stores);
        backend.route("POST", "/business/{businessId}/stores/{storeId}/preferred", this::prefer);
        backend.route("GET", "/business/{storeId}/categories/all", this::catalogue);
        backend.route("POST", "/business/security/order-ahead/{businessId}/validate-integrity", this::integrity);
    }

    /** The business, as the seed holds it. */
    public JsonObject business() {
        return backend.seed.getAsJsonObject("business");
    }

    public String businessId() {
        return Accounts.text(business(), "businessId");
    }

    /** The business's stores. */
    public JsonArray stores() {
        return backend.seed.getAsJsonArray("stores");
    }

    /** The store (or the business) with this id, or null. */
    public JsonObject store(String id) {
        if (id == null) {
            return null;
        }
        if (id.equals(businessId())) {
            return business();
        }
        for (JsonElement store : stores()) {
            if (id.equals(Accounts.text(store.getAsJsonObject(), "businessId"))) {
                return store.getAsJsonObject();
            }
        }
        return null;
    }

    /** The store with this id; else a 404 with the unknown-business code. */
    public JsonObject requireStore(String id) {
        JsonObject store = store(id);
        if (store == null) {
            throw Reply.fail(404, "E2101", "No business or store with id " + id);
        }
        return store;
    }

    /** The current version of the business's terms and conditions. */
    public int termsVersion() {
        JsonElement version = backend.seed.get("termsVersion");
        return version == null ? 1 : version.getAsInt();
    }

    /** Marks the catalogue as changed now, so the next conditional fetch gets it whole. */
    public void catalogueChanged() {
        catalogueModified = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    private JsonObject details(String id) {
        JsonObject store = requireStore(id);
        if ("EXPIRED".equals(Accounts.text(store, "subscriptionStatus"))) {
            throw Reply.fail(403, "E2103", "The business's subscription has expired");
        }
        return Backend.copy(store).getAsJsonObject();
    }

    private Reply stores(Call call) {
        requireStore(call.param("businessId"));
        JsonObject answer = new JsonObject();
        answer.add("storedSummaries", Backend.copy(stores()));
        Accounts.User user = backend.accounts.userOf(call.bearer());
        String preferred = user == null ? null : preferredStores.get(user.id);
        if (preferred != null) {
            answer.add("preferredBusiness", Backend.copy(store(preferred)));
        }
        return Reply.ok(answer);
    }

    private Reply prefer(Call call) {
        requireStore(call.param("businessId"));
        JsonObject store = requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.userOf(call.bearer());
        if (user != null) {
            preferredStores.put(user.id, call.param("storeId"));
        }
        JsonObject answer = new JsonObject();
        answer.add("storedSummaries", Backend.copy(stores()));
        answer.add("preferredBusiness", Backend.copy(store));
        return Reply.ok(answer);
    }

    /**
     * Reads the integrity token's verdict: it passes when it was requested by this business's app
     * (package name) with a nonce that the app made for itself ("package::time", Base64), within
     * the last ten minutes. Nothing else can be checked without Google's keys.
     */
    private Reply integrity(Call call) {
        requireStore(call.param("businessId"));
        boolean passed = false;
        try {
            JsonObject verdict = JsonParser.parseString(new String(Base64.getUrlDecoder()
                    .decode(Accounts.text(call.object(), "token")), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject request = verdict.getAsJsonObject("requestDetails");
            String appPackage = Accounts.text(backend.seed, "appPackageName");
            String nonce = new String(Base64.getUrlDecoder().decode(Accounts.text(request, "nonce")), StandardCharsets.UTF_8);
            long age = System.currentTimeMillis() - Long.parseLong(Accounts.text(request, "timestampMillis"));
            passed = appPackage.equals(Accounts.text(request, "requestPackageName"))
                    && nonce.startsWith(appPackage + "::") && age >= 0 && age < 600_000
                    && (!requireDeviceIntegrity || verdict.getAsJsonObject("deviceIntegrity")
                            .getAsJsonArray("deviceRecognitionVerdict").toString().contains("MEETS_DEVICE_INTEGRITY"));
        } catch (RuntimeException e) {
            // not a token of the app's own
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("integrityCheckPassed", passed);
        return Reply.ok(answer);
    }

    private Reply catalogue(Call call) {
        requireStore(call.param("storeId"));
        String since = call.header("If-Modified-Since");
        ZonedDateTime modified = catalogueModified;
        if (since != null) {
            try {
                ZonedDateTime sinceDate = ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME);
                if (!modified.isAfter(sinceDate)) {
                    return Reply.empty(204);
                }
            } catch (DateTimeParseException e) {
                // An unreadable date asks for the whole catalogue.
            }
        }
        JsonObject catalogue = Backend.copy(backend.seed.getAsJsonObject("catalogue")).getAsJsonObject();
        catalogue.addProperty("lastSyncDate", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
        return Reply.ok(backend.catalogue.withImageUrls(catalogue)).header("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
    }

    /*
     * The merchant's back office, for test code: each change returns the Runnable that undoes it.
     * Values are JSON text, so callers in another class loader share no Gson types with the
     * stand-in.
     */

    /** Sets a top-level field of the business (JSON text, e.g. "true" or "[{...}]"). */
    public Runnable setBusinessField(String name, String json) {
        JsonObject business = business();
        JsonElement old = business.get(name);
        business.add(name, JsonParser.parseString(json));
        return () -> {
            if (old == null) {
                business.remove(name);
            } else {
                business.add(name, old);
            }
        };
    }

    /** Sets a top-level field of a store (JSON text), e.g. its "deliverySettings". */
    public Runnable setStoreField(String storeId, String name, String json) {
        JsonObject store = requireStore(storeId);
        JsonElement old = store.get(name);
        store.add(name, JsonParser.parseString(json));
        return () -> {
            if (old == null) {
                store.remove(name);
            } else {
                store.add(name, old);
            }
        };
    }

    /** Adds a configuration {name, value} to the business's store-front or app configurations. */
    public Runnable addBusinessConfig(boolean storeFront, String name, String value) {
        JsonArray configs = storeFront
                ? business().getAsJsonObject("storeFrontConfigurations").getAsJsonArray("configs")
                : business().getAsJsonArray("orderHeadConfigs");
        JsonObject config = new JsonObject();
        config.addProperty("name", name);
        config.addProperty("value", value);
        configs.add(config);
        return () -> configs.remove(config);
    }

    /** Publishes a new version of the terms, which every user has yet to accept. */
    public Runnable publishNewTerms() {
        JsonElement old = backend.seed.get("termsVersion");
        backend.seed.addProperty("termsVersion", termsVersion() + 1);
        return () -> backend.seed.add("termsVersion", old);
    }
}
