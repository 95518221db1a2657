/*
 * Supplies EmailVerificationService to Dagger. get() reads a Context and a ConsumerAccountService
 * from the providers. The static provide() passes them to the constructor in that order, so
 * callers holding plain values can also build the service without providers.
 */
package app.service;

import android.content.Context;

import app.consumer.ConsumerAccountService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A new EmailVerificationService on every get(), from the providers' values at that call.
 */
public final class EmailVerificationServiceFactory implements Factory<EmailVerificationService> {
  private final Provider<Context> contextProvider;

  private final Provider<ConsumerAccountService> accountServiceProvider;

  public EmailVerificationServiceFactory(Provider<Context> contextProvider,
      Provider<ConsumerAccountService> accountServiceProvider) {
    this.contextProvider = contextProvider;
    this.accountServiceProvider = accountServiceProvider;
  }

  public static EmailVerificationServiceFactory create(Provider<Context> contextProvider,
      Provider<ConsumerAccountService> accountServiceProvider) {
    return new EmailVerificationServiceFactory(contextProvider, accountServiceProvider);
  }

  public static EmailVerificationService provide(Context context,
      ConsumerAccountService accountService) {
    return new EmailVerificationService(context, accountService);
  }

  @Override
  public EmailVerificationService get() {
    // The providers are queried at each call rather than at construction. Each call returns a new
    // service over whatever instances they give.
    return provide(contextProvider.get(), accountServiceProvider.get());
  }
}
