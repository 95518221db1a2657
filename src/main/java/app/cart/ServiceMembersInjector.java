package app.cart;

import app.service.AnnouncementService;

import z7.MembersInjector;

/**
 * Sets the package-private announcementService field of CategoryListFragment directly. It shares
 * that class's package for that access.
 */
public final class ServiceMembersInjector implements MembersInjector<CategoryListFragment> {
    public static void injectAnnouncementService(CategoryListFragment categoryListFragment,AnnouncementService announcementService){
        categoryListFragment.announcementService = announcementService;
    }
}
