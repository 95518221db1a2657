/*
 * Provides three independent static setters, each storing one dependency in a SignInActivity
 * field: an AccountRepository goes into termsService, a consumer AuthService into appHelper, and
 * an app.service AuthService into signInService.
 */
package io.jalrivik.basic.activity;

import app.service.AccountRepository;
import app.service.AuthService;

public final class SignInActivityInjector {
    public static void injectSessionHelper(SignInActivity instance,
            AccountRepository accountRepository) {
        instance.termsService = accountRepository;
    }

    /**
     * This setter takes the consumer AuthService, which is a different type from the imported
     * app.service one, so the full name is written out.
     */
    public static void injectPreferencesManager(SignInActivity instance,
            app.consumer.AuthService authService) {
        instance.appHelper = authService;
    }

    public static void injectUserSession(SignInActivity instance, AuthService authService) {
        instance.signInService = authService;
    }
}
