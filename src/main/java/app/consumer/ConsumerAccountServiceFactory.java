package app.consumer;

import app.data.source.ConsumerApi;
import app.data.source.SessionManager;
import app.data.source.SettingsLocalDataSource;

import a8.b_2;
import wa.a_2;

/**
 * Provider-backed factory. Each get() pulls all three dependencies and builds a new
 * ConsumerAccountService; nothing is cached here.
 */
public final class ConsumerAccountServiceFactory implements b_2<ConsumerAccountService> {
  private final a_2<SessionManager> accountStoreProvider;

  private final a_2<ConsumerApi> consumerApiProvider;

  private final a_2<SettingsLocalDataSource> sessionManagerProvider;

  public ConsumerAccountServiceFactory(a_2<SessionManager> accountStoreProvider,
      a_2<ConsumerApi> consumerApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.consumerApiProvider = consumerApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ConsumerAccountService get() {
    return newInstance(accountStoreProvider.get(), consumerApiProvider.get(), sessionManagerProvider.get());
  }

  public static ConsumerAccountServiceFactory create(a_2<SessionManager> accountStoreProvider,
      a_2<ConsumerApi> consumerApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    return new ConsumerAccountServiceFactory(accountStoreProvider, consumerApiProvider, sessionManagerProvider);
  }

  /**
   * Static path for callers that already hold the dependencies. The argument order matches the
   * constructor: account store, API, settings.
   */
  public static ConsumerAccountService newInstance(SessionManager accountStore,
      ConsumerApi consumerApi, SettingsLocalDataSource sessionManager) {
    return new ConsumerAccountService(accountStore, consumerApi, sessionManager);
  }
}
