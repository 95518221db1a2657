/*
 * Builds AccountRepository objects for Dagger: get() takes a Context and a ConsumerAccountService
 * from the two providers and hands them to the static provide(), which calls the constructor.
 * Nothing is cached here.
 */
package app.service;

import android.content.Context;

import app.consumer.ConsumerAccountService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A new AccountRepository on every get(), from the providers' values at that call.
 */
public final class AccountRepositoryFactory implements Factory<AccountRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ConsumerAccountService> accountServiceProvider;

  public AccountRepositoryFactory(Provider<Context> contextProvider,
      Provider<ConsumerAccountService> accountServiceProvider) {
    this.contextProvider = contextProvider;
    this.accountServiceProvider = accountServiceProvider;
  }

  public static AccountRepositoryFactory create(Provider<Context> contextProvider,
      Provider<ConsumerAccountService> accountServiceProvider) {
    return new AccountRepositoryFactory(contextProvider, accountServiceProvider);
  }

  /**
   * Lets a caller that already holds plain values build the repository without going through
   * providers.
   */
  public static AccountRepository provide(Context context, ConsumerAccountService accountService) {
    return new AccountRepository(context, accountService);
  }

  @Override
  public AccountRepository get() {
    // Both providers are read at each call, not at construction, and the Context is passed first
    // to match the constructor's argument order.
    return provide(contextProvider.get(), accountServiceProvider.get());
  }
}
