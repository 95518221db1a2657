package app.cart;

import app.service.AccountRepository;

import z7.MembersInjector;

/**
 * Sets the package-private apiService field directly. This must run before the fragment's
 * onCreate.
 */
public final class AppSettingsFragment_MembersInjector implements MembersInjector<AppSettingsFragment> {
  public static void injectApiService(AppSettingsFragment instance, AccountRepository apiService) {
    instance.apiService = apiService;
  }
}
