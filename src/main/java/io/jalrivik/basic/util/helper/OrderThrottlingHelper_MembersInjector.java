package io.jalrivik.basic.util.helper;

import app.service.BusinessService;

import z7.a_2;

/**
 * Assigns the package-private businessStoreViewModel field, which is why this injector lives in
 * the same package.
 */
public final class OrderThrottlingHelper_MembersInjector implements a_2<OrderThrottlingHelper> {
    private final wa.a_2<BusinessService> businessStoreViewModelProvider;

    public OrderThrottlingHelper_MembersInjector(wa.a_2<BusinessService> businessStoreViewModelProvider) {
        this.businessStoreViewModelProvider = businessStoreViewModelProvider;
    }

    public static a_2<OrderThrottlingHelper> create(wa.a_2<BusinessService> businessStoreViewModelProvider) {
        return new OrderThrottlingHelper_MembersInjector(businessStoreViewModelProvider);
    }

    public static void injectBusinessStoreViewModel(OrderThrottlingHelper instance,
                                                    BusinessService businessStoreViewModel) {
        instance.businessStoreViewModel = businessStoreViewModel;

    }

    @Override
    public void injectMembers(OrderThrottlingHelper instance) {
        // The provider is read each time injectMembers runs.
        injectBusinessStoreViewModel(instance, businessStoreViewModelProvider.get());
    }
}
