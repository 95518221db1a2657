package io.jalrivik.basic.activity;

import service.VerificationService;

public final class EmailVerificationConfirmActivityInjector {
    public static void injectMembers(EmailVerificationConfirmActivity instance, VerificationService verificationService) {
        instance.verificationService = verificationService;
    }
}
