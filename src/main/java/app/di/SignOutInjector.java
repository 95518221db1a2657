package app.di;

import io.jalrivik.basic.activity.SignOutActivity;

/**
 * The sign-out screen, which gets the root ConsumerAccountService.
 */
public interface SignOutInjector {
  void inject(SignOutActivity signOutActivity);

  interface Factory {
    SignOutInjector build();
  }
}
