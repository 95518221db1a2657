package io.jalrivik.basic.activity;

import service.AuthService;

public final class RecoverAccountActivityInjector implements z7.a_2<RecoverAccountActivity> {
    public static void injectMembers(RecoverAccountActivity instance, AuthService authService) {
        instance.accountService = authService;
    }
}
