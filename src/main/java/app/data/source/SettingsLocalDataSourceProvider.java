/*
 * Dagger factory for SettingsLocalDataSource. Each get() reads the Context provider once and
 * returns a new source through newInstance(), while create() just wraps the provider.
 */
package app.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for {@link SettingsLocalDataSource}.
 */
public final class SettingsLocalDataSourceProvider implements Factory<SettingsLocalDataSource> {
  private final Provider<Context> contextProvider;

  public SettingsLocalDataSourceProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsLocalDataSource get() {
    return newInstance(contextProvider.get());
  }

  public static SettingsLocalDataSourceProvider create(Provider<Context> contextProvider) {
    return new SettingsLocalDataSourceProvider(contextProvider);
  }

  /**
   * Builds the source from a plain Context without going through any Provider.
   */
  public static SettingsLocalDataSource newInstance(Context context) {
    return new SettingsLocalDataSource(context);
  }
}
