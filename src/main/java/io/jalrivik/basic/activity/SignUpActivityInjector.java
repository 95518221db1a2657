/*
 * Stores an AccountRepository in termsService and an AuthService in signUpService of a
 * SignUpActivity. The two setters are independent, and each only assigns, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.AccountRepository;
import app.service.AuthService;

public final class SignUpActivityInjector {
    public static void injectMembersHelper(SignUpActivity instance,
            AccountRepository accountRepository) {
        instance.termsService = accountRepository;
    }

    public static void injectMembersSession(SignUpActivity instance, AuthService authService) {
        instance.signUpService = authService;
    }
}
