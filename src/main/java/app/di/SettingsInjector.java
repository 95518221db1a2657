/*
 * Injection contract for the starter, sign-in, sign-up and account settings screens plus the
 * settings fragment; AppComponentImpl.SettingsInjectorImpl implements each method by copying its
 * cached services into the target's fields.
 */
package app.di;

import app.cart.AppSettingsFragment;

import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.SignUpActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.activity.settings.AccountDetailsActivity;
import io.jalrivik.basic.activity.settings.ChangePasswordActivity;
import io.jalrivik.basic.activity.settings.DeleteAccountActivity;

public interface SettingsInjector {
  void injectStarter(StarterActivity starterActivity);

  void injectSignIn(SignInActivity signInActivity);

  void injectSignUp(SignUpActivity signUpActivity);

  void injectDeleteAccount(DeleteAccountActivity deleteAccountActivity);

  void injectAccountDetails(AccountDetailsActivity accountDetailsActivity);

  void injectChangePassword(ChangePasswordActivity changePasswordActivity);

  void injectPreference(AppSettingsFragment preferenceFragment);

  /**
   * AppComponentImpl.profileInjector returns this factory; each build gives a fresh injector whose
   * cached wrappers start empty.
   */
  interface Factory {
    SettingsInjector build();
  }


}
