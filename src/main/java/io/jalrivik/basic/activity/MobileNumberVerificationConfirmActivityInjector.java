/*
 * Assigns the given SessionManager to the verificationService field of a
 * MobileNumberVerificationConfirmActivity, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.SessionManager;

public final class MobileNumberVerificationConfirmActivityInjector {
    public static void injectMembers(MobileNumberVerificationConfirmActivity instance,
            SessionManager sessionManager) {
        instance.verificationService = sessionManager;
    }
}
