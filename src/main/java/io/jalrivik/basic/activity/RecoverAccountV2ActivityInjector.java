/*
 * Assigns the given AuthService to the accountService field of a RecoverAccountV2Activity, with no
 * null check.
 */
package io.jalrivik.basic.activity;

import app.service.AuthService;

public final class RecoverAccountV2ActivityInjector {

    public static void injectMembers(RecoverAccountV2Activity instance, AuthService authService) {
        instance.accountService = authService;
    }
}
