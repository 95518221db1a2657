/*
 * Dagger factory for BusinessService. get() takes the settings source and the store API from their
 * providers on every call and passes them to newInstance, which builds a new service. create()
 * only stores the two providers.
 */
package app.consumer;

import app.data.source.SettingsLocalDataSource;
import app.data.source.StoreApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BusinessServiceFactory implements Factory<BusinessService> {
  private final Provider<SettingsLocalDataSource> businessStoreProvider;

  private final Provider<StoreApi> businessApiProvider;

  public BusinessServiceFactory(Provider<SettingsLocalDataSource> businessStoreProvider,
      Provider<StoreApi> businessApiProvider) {
    this.businessStoreProvider = businessStoreProvider;
    this.businessApiProvider = businessApiProvider;
  }

  @Override
  public BusinessService get() {
    // Settings come first, then the API, as the constructor expects.
    return newInstance(businessStoreProvider.get(), businessApiProvider.get());
  }

  public static BusinessServiceFactory create(Provider<SettingsLocalDataSource> businessStoreProvider,
      Provider<StoreApi> businessApiProvider) {
    return new BusinessServiceFactory(businessStoreProvider, businessApiProvider);
  }

  public static BusinessService newInstance(SettingsLocalDataSource businessStore,
      StoreApi businessApi) {
    return new BusinessService(businessStore, businessApi);
  }
}
