/*
 * Dagger factory that builds a new LocalCartDataSource from the Context provider's current value
 * on each get(). create() wraps the provider, and newInstance() constructs the source directly
 * from a Context.
 */
package app.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for {@link LocalCartDataSource}.
 */
public final class LocalCartDataSourceProvider implements Factory<LocalCartDataSource> {
  private final Provider<Context> contextProvider;

  public LocalCartDataSourceProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalCartDataSource get() {
    return newInstance(contextProvider.get());
  }

  public static LocalCartDataSourceProvider create(Provider<Context> contextProvider) {
    return new LocalCartDataSourceProvider(contextProvider);
  }

  public static LocalCartDataSource newInstance(Context context) {
    return new LocalCartDataSource(context);
  }
}
