/*
 * Dagger factory for ConsumerAccountService. Each get() draws the session store, the consumer API
 * and the settings source from their providers and hands them to newInstance, which builds a new
 * service. create() only stores the providers. The session store is a SessionManager and settings
 * is a SettingsLocalDataSource, despite the parameter names.
 */
package app.consumer;

import app.data.source.ConsumerApi;
import app.data.source.SessionManager;
import app.data.source.SettingsLocalDataSource;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConsumerAccountServiceFactory implements Factory<ConsumerAccountService> {
  private final Provider<SessionManager> accountStoreProvider;

  private final Provider<ConsumerApi> consumerApiProvider;

  private final Provider<SettingsLocalDataSource> sessionManagerProvider;

  public ConsumerAccountServiceFactory(Provider<SessionManager> accountStoreProvider,
      Provider<ConsumerApi> consumerApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.consumerApiProvider = consumerApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ConsumerAccountService get() {
    // Argument order is session store, API, then settings, as in the constructor.
    return newInstance(accountStoreProvider.get(), consumerApiProvider.get(), sessionManagerProvider.get());
  }

  public static ConsumerAccountServiceFactory create(Provider<SessionManager> accountStoreProvider,
      Provider<ConsumerApi> consumerApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    return new ConsumerAccountServiceFactory(accountStoreProvider, consumerApiProvider, sessionManagerProvider);
  }

  public static ConsumerAccountService newInstance(SessionManager accountStore,
      ConsumerApi consumerApi, SettingsLocalDataSource sessionManager) {
    return new ConsumerAccountService(accountStore, consumerApi, sessionManager);
  }
}
