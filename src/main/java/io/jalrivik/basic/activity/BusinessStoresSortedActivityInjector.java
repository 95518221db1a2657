/*
 * Assigns the given BusinessService to the storeService field of a BusinessStoresSortedActivity.
 */
package io.jalrivik.basic.activity;

import app.service.BusinessService;

public final class BusinessStoresSortedActivityInjector {
    public static void injectMembers(BusinessStoresSortedActivity instance,
            BusinessService businessService) {
        instance.storeService = businessService;
    }
}
