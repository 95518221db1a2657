package io.jalrivik.basic.activity;

import app.consumer.ConsumerAccountService;

public final class SignOutActivityInjector implements z7.a_2<SignOutActivity> {
    public static void injectMembers(SignOutActivity instance,
            ConsumerAccountService consumerAccountService) {
        instance.signOutService = consumerAccountService;
    }
}
