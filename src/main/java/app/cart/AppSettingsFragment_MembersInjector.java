/*
 * Injects an AccountRepository into AppSettingsFragment's package-private apiService field.
 * injectMembers takes one instance from the provider per call and assigns it through the static
 * injectApiService, which can also be called on its own with a ready instance.
 */
package app.cart;

import app.service.AccountRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppSettingsFragment_MembersInjector implements MembersInjector<AppSettingsFragment> {
  private final Provider<AccountRepository> apiServiceProvider;

  public AppSettingsFragment_MembersInjector(Provider<AccountRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AppSettingsFragment> create(Provider<AccountRepository> apiServiceProvider) {
    return new AppSettingsFragment_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(AppSettingsFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(AppSettingsFragment instance, AccountRepository apiService) {
    instance.apiService = apiService;
  }
}
