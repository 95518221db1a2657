/*
 * Supplies an ErrorMapper: get() takes a Context from contextProvider and passes it to
 * RepositoryModule.provideRepository, whose non-null result is returned.
 */
package app.di;

import android.content.Context;

import app.errorhandling.ErrorMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextServiceFactory
    implements Factory<ErrorMapper> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;
  public ContextServiceFactory(RepositoryModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  public static ContextServiceFactory create(RepositoryModule module,
      Provider<Context> contextProvider) {
    return new ContextServiceFactory(module, contextProvider);
  }
  /**
   * Returns the ErrorMapper the module builds from the given Context; a null from
   * provideRepository throws a NullPointerException with the message below.
   */
  public static ErrorMapper provideContext(RepositoryModule module, Context context) {
    return Preconditions.checkNotNull(
            module.provideRepository(context),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public ErrorMapper get() {
    return provideContext(module, contextProvider.get());
  }
}
