package io.jalrivik.basic.jobs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The merchant's settings for the business on the backend stand-in, as its owner would set them in
 * the back office (verification, terms version, store-front and app configurations). A test sets
 * what its job needs before the app loads the business, and restore() (in @After) puts the seed
 * back.
 */
public final class BusinessSetup {

    private static final Deque<Runnable> undo = new ArrayDeque<>();

    private BusinessSetup() {
    }

    private static JsonObject business() {
        return Host.backend().business.business();
    }

    /** A top-level field of the business, e.g. consumerEmailVerificationEnabled. */
    public static void field(String name, Object value) {
        JsonObject business = business();
        JsonElement old = business.get(name);
        business.add(name, value instanceof JsonElement ? (JsonElement) value
                : value instanceof Boolean ? new JsonPrimitive((Boolean) value)
                : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(String.valueOf(value)));
        undo.push(() -> {
            if (old == null) {
                business.remove(name);
            } else {
                business.add(name, old);
            }
        });
    }

    /** Publishes a new version of the terms, which every user has yet to accept. */
    public static void newTermsVersion() {
        JsonObject seed = Host.backend().seed;
        JsonElement old = seed.get("termsVersion");
        seed.addProperty("termsVersion", Host.backend().business.termsVersion() + 1);
        undo.push(() -> seed.add("termsVersion", old));
    }

    /** A store-front configuration of the business (storeFrontConfigurations.configs). */
    public static void storeFrontConfig(String name, String value) {
        config(business().getAsJsonObject("storeFrontConfigurations").getAsJsonArray("configs"), name, value);
    }

    /** An app configuration of the business (orderHeadConfigs). */
    public static void appConfig(String name, String value) {
        config(business().getAsJsonArray("orderHeadConfigs"), name, value);
    }

    private static void config(JsonArray configs, String name, String value) {
        JsonObject config = new JsonObject();
        config.addProperty("name", name);
        config.addProperty("value", value);
        configs.add(config);
        undo.push(() -> configs.remove(config));
    }

    /** Puts back everything set since the last restore, newest first. */
    public static void restore() {
        while (!undo.isEmpty()) {
            undo.pop().run();
        }
    }
}
