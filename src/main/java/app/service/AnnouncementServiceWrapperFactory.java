/*
 * Supplies AnnouncementService instances to Dagger. get() reads the
 * app.consumer.AnnouncementService provider and wraps that value through the static provide(). The
 * wrapper here and the class it wraps share a simple name and differ only by package.
 */
package app.service;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A new AnnouncementService on every get(), over the repository the provider gives at that call.
 */
public final class AnnouncementServiceWrapperFactory implements Factory<AnnouncementService> {
  private final Provider<app.consumer.AnnouncementService> announcementRepositoryProvider;

  public AnnouncementServiceWrapperFactory(
      Provider<app.consumer.AnnouncementService> announcementRepositoryProvider) {
    this.announcementRepositoryProvider = announcementRepositoryProvider;
  }

  public static AnnouncementServiceWrapperFactory create(
      Provider<app.consumer.AnnouncementService> announcementRepositoryProvider) {
    return new AnnouncementServiceWrapperFactory(announcementRepositoryProvider);
  }

  public static AnnouncementService provide(app.consumer.AnnouncementService announcementRepository) {
    return new AnnouncementService(announcementRepository);
  }

  @Override
  public AnnouncementService get() {
    // The provider is asked on every call, so no repository is held between calls.
    return provide(announcementRepositoryProvider.get());
  }
}
