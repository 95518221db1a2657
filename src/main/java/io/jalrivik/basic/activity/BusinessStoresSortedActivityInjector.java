package io.jalrivik.basic.activity;

import app.service.BusinessService;

public final class BusinessStoresSortedActivityInjector implements z7.a_2<BusinessStoresSortedActivity> {
    public static void injectMembers(BusinessStoresSortedActivity instance,
            BusinessService businessService) {
        instance.storeService = businessService;
    }
}
