/*
 * Assigns the given ConsumerAccountService to the signOutService field of a SignOutActivity.
 */
package io.jalrivik.basic.activity;

import app.consumer.ConsumerAccountService;

public final class SignOutActivityInjector {
    public static void injectMembers(SignOutActivity instance,
            ConsumerAccountService consumerAccountService) {
        instance.signOutService = consumerAccountService;
    }
}
