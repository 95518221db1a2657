package io.jalrivik.basic.activity;

import service.VerificationService;

public final class EmailVerificationConfirmActivityInjector implements z7.a_2<EmailVerificationConfirmActivity> {
    public static void injectMembers(EmailVerificationConfirmActivity instance, VerificationService verificationService) {
        instance.verificationService = verificationService;
    }
}
