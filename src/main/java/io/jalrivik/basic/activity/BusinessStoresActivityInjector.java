package io.jalrivik.basic.activity;

import app.service.BusinessService;

public final class BusinessStoresActivityInjector implements z7.a_2<BusinessStoresActivity> {
    public static void injectMembers(BusinessStoresActivity instance, BusinessService businessService) {
        instance.businessService = businessService;
    }
}
