package io.jalrivik.basic.activity;

import service.AuthService;

public final class RecoverAccountV2ActivityInjector implements z7.a_2<RecoverAccountV2Activity> {

    public static void injectMembers(RecoverAccountV2Activity instance, AuthService authService) {
        instance.accountService = authService;
    }
}
