/*
 * Declares the injection entry points for the sign-in, sign-up and two account recovery
 * activities, plus a nested Factory whose build2 method returns a component instance.
 */
package app.di;

import io.jalrivik.basic.activity.RecoverAccountActivity;
import io.jalrivik.basic.activity.RecoverAccountV2Activity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.SignUpActivity;

public interface AuthComponent {
  void injectSignIn(SignInActivity injectTarget);
  void injectSignUp(SignUpActivity injectTarget);
  void injectRecoverAccountV2(RecoverAccountV2Activity injectTarget);
  void injectRecoverAccount(RecoverAccountActivity injectTarget);

  interface Factory {
    AuthComponent build2();
  }
}
