/*
 * Injection contract for the two email verification activities; AppComponentImpl.EmailInjectorImpl
 * implements it, and its Factory builds a new one on each call.
 */
package app.di;

import io.jalrivik.basic.activity.EmailVerificationActivity;
import io.jalrivik.basic.activity.EmailVerificationConfirmActivity;

public interface EmailVerificationInjector {
  void injectEmailConfirm(EmailVerificationConfirmActivity emailVerificationConfirmActivity);

  void injectEmailVerification(EmailVerificationActivity emailVerificationActivity);

  interface Factory {
    EmailVerificationInjector build();
  }


}
