/*
 * Assigns the given EmailVerificationService to the verificationService field of an
 * EmailVerificationActivity, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.EmailVerificationService;

public final class EmailVerificationActivityInjector {
    public static void injectMembers(EmailVerificationActivity instance, EmailVerificationService verificationService) {
        instance.verificationService = verificationService;
    }
}
