package io.jalrivik.basic.activity;

import service.VerificationService;

public final class EmailVerificationActivityInjector {
    public static void injectMembers(EmailVerificationActivity instance, VerificationService verificationService) {
        instance.verificationService = verificationService;
    }
}
