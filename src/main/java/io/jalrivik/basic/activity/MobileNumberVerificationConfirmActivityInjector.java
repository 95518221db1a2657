package io.jalrivik.basic.activity;

import app.service.SessionManager;

public final class MobileNumberVerificationConfirmActivityInjector
        implements z7.a_2<MobileNumberVerificationConfirmActivity> {
    public static void injectMembers(MobileNumberVerificationConfirmActivity instance,
            SessionManager sessionManager) {
        instance.verificationService = sessionManager;
    }
}
