package io.jalrivik.basic.activity;

import app.consumer.ConsumerAccountService;

public final class MainActivityInjector implements z7.a_2<MainActivity> {
    public static void injectMembers(MainActivity instance, ConsumerAccountService consumerAccountService) {
        instance.sessionManager = consumerAccountService;
    }
}
