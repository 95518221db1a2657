package io.jalrivik.basic.activity;

import app.service.SessionManager;

public final class MobileNumberVerificationActivityInjector
        implements z7.a_2<MobileNumberVerificationActivity> {

    public static void injectMembers(MobileNumberVerificationActivity instance,
            SessionManager sessionManager) {
        instance.verificationService = sessionManager;
    }
}
