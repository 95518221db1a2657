/*
 * Assigns the given BusinessService to the businessService field of a BusinessStoresActivity.
 */
package io.jalrivik.basic.activity;

import app.service.BusinessService;

public final class BusinessStoresActivityInjector {
    public static void injectMembers(BusinessStoresActivity instance, BusinessService businessService) {
        instance.businessService = businessService;
    }
}
