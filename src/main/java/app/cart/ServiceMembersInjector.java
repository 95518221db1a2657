/*
 * Injects an AnnouncementService into CategoryListFragment's announcementService field.
 * injectMembers takes one instance from the provider per call and assigns it through the static
 * injectAnnouncementService. The field therefore must not be private and has to be reachable from
 * this package.
 */
package app.cart;

import app.service.AnnouncementService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ServiceMembersInjector implements MembersInjector<CategoryListFragment> {
    private final Provider<AnnouncementService> announcementServiceProvider;

    public ServiceMembersInjector(Provider<AnnouncementService> announcementServiceProvider) {
        this.announcementServiceProvider = announcementServiceProvider;
    }

    public static MembersInjector<CategoryListFragment> create(Provider<AnnouncementService> announcementServiceProvider) {
        return new ServiceMembersInjector(announcementServiceProvider);
    }

    @Override
    public void injectMembers(CategoryListFragment instance) {
        injectAnnouncementService(instance, announcementServiceProvider.get());
    }

    public static void injectAnnouncementService(CategoryListFragment categoryListFragment,AnnouncementService announcementService){
        categoryListFragment.announcementService = announcementService;
    }
}
