/*
 * Assigns the given AuthService to the accountService field of a RecoverAccountActivity.
 */
package io.jalrivik.basic.activity;

import app.service.AuthService;

public final class RecoverAccountActivityInjector {
    public static void injectMembers(RecoverAccountActivity instance, AuthService authService) {
        instance.accountService = authService;
    }
}
