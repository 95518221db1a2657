/*
 * Assigns the given SessionManager to the verificationService field of a
 * MobileNumberVerificationActivity, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.SessionManager;

public final class MobileNumberVerificationActivityInjector {

    public static void injectMembers(MobileNumberVerificationActivity instance,
            SessionManager sessionManager) {
        instance.verificationService = sessionManager;
    }
}
