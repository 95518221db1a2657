package io.jalrivik.basic.jobs;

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

    /** A top-level field of the business, as JSON text (e.g. "true", "\"EXPIRED\"", "[...]"). */
    public static void field(String name, String json) {
        undo.push(Host.backend().business.setBusinessField(name, json));
    }

    /** Publishes a new version of the terms, which every user has yet to accept. */
    public static void newTermsVersion() {
        undo.push(Host.backend().business.publishNewTerms());
    }

    /** A store-front configuration of the business (storeFrontConfigurations.configs). */
    public static void storeFrontConfig(String name, String value) {
        undo.push(Host.backend().business.addBusinessConfig(true, name, value));
    }

    /** An app configuration of the business (orderHeadConfigs). */
    public static void appConfig(String name, String value) {
        undo.push(Host.backend().business.addBusinessConfig(false, name, value));
    }

    /** Puts back everything set since the last restore, newest first. */
    public static void restore() {
        while (!undo.isEmpty()) {
            undo.pop().run();
        }
    }
}
