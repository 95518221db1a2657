/*
 * Dagger Factory for ErrorMapper that returns the module's no-op mapper: get goes through the
 * static provideRepository, which calls provideNoOpRepository and fails with NullPointerException
 * on a null result.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.errorhandling.ErrorMapper;

public final class RepositoryModule_ProvideFactory implements Factory<ErrorMapper> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ErrorMapper get() {
    return provideRepository(module);
  }

  public static RepositoryModule_ProvideFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvideFactory(module);
  }

  /**
   * Despite its name, this calls provideNoOpRepository and never provideRepository(Context).
   */
  public static ErrorMapper provideRepository(RepositoryModule instance) {
    return Preconditions.checkNotNull(instance.provideNoOpRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
