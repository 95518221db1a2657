package app.consumer;

import app.data.source.SettingsLocalDataSource;
import app.data.source.StoreApi;

import a8.b_2;
import wa.a_2;

/**
 * Each get() builds a new BusinessService from the two providers; instances are not shared.
 */
public final class BusinessServiceFactory implements b_2<BusinessService> {
  private final a_2<SettingsLocalDataSource> businessStoreProvider;

  private final a_2<StoreApi> businessApiProvider;

  public BusinessServiceFactory(a_2<SettingsLocalDataSource> businessStoreProvider,
      a_2<StoreApi> businessApiProvider) {
    this.businessStoreProvider = businessStoreProvider;
    this.businessApiProvider = businessApiProvider;
  }

  @Override
  public BusinessService get() {
    return newInstance(businessStoreProvider.get(), businessApiProvider.get());
  }

  public static BusinessServiceFactory create(a_2<SettingsLocalDataSource> businessStoreProvider,
      a_2<StoreApi> businessApiProvider) {
    return new BusinessServiceFactory(businessStoreProvider, businessApiProvider);
  }

  /**
   * Direct construction. The argument order is store first, then API, matching the constructor.
   */
  public static BusinessService newInstance(SettingsLocalDataSource businessStore,
      StoreApi businessApi) {
    return new BusinessService(businessStore, businessApi);
  }
}
