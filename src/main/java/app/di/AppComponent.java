package app.di;

import android.content.Context;

/**
 * The application's object graph (AppComponentImpl), built once from the application Context. Each
 * accessor returns a factory of a per-screen graph.
 */
public interface AppComponent {
  MobileVerificationComponent.Factory verifyMobileInjector();

  SettingsInjector.Factory profileInjector();

  EmailVerificationInjector.Factory verifyEmailInjector();

  FragmentComponent.Factory cartInjector();

  ActivityComponent.Factory orderInjector();

  AuthComponent.Factory signInInjector();

  ActivityComponent2.Factory authInjector();

  MainComponent.Factory main2Injector();

  SignOutInjector.Factory logoutInjector();

  RewardsFragmentComponent.Factory sessionInjector();

  /**
   * Takes the Context the graph is built from (the application).
   */
  interface Builder {
    Builder setContext(Context context);

    AppComponent build();
  }
}
