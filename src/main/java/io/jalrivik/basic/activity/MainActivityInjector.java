/*
 * Assigns the given ConsumerAccountService to the sessionManager field of a MainActivity, with no
 * null check.
 */
package io.jalrivik.basic.activity;

import app.consumer.ConsumerAccountService;

public final class MainActivityInjector {
    public static void injectMembers(MainActivity instance, ConsumerAccountService consumerAccountService) {
        instance.sessionManager = consumerAccountService;
    }
}
