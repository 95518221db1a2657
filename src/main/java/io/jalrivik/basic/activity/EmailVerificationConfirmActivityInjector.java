/*
 * Assigns the given EmailVerificationService to the verificationService field of an
 * EmailVerificationConfirmActivity, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.EmailVerificationService;

public final class EmailVerificationConfirmActivityInjector {
    public static void injectMembers(EmailVerificationConfirmActivity instance, EmailVerificationService verificationService) {
        instance.verificationService = verificationService;
    }
}
