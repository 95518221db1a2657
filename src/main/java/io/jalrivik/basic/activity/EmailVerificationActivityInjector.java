package io.jalrivik.basic.activity;

import service.VerificationService;

public final class EmailVerificationActivityInjector
        implements z7.a_2<EmailVerificationActivity> {
    public static void injectMembers(EmailVerificationActivity instance, VerificationService verificationService) {
        instance.verificationService = verificationService;
    }
}
