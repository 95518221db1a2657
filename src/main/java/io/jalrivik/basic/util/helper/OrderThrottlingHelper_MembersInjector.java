/*
 * Sets OrderThrottlingHelper's injected BusinessService field from a Provider. create wraps the
 * provider. injectMembers asks it for a value on each call and assigns it through the static
 * helper, which writes the package-private field directly.
 */
package io.jalrivik.basic.util.helper;

import app.service.BusinessService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderThrottlingHelper_MembersInjector implements MembersInjector<OrderThrottlingHelper> {
    private final Provider<BusinessService> businessStoreViewModelProvider;

    public OrderThrottlingHelper_MembersInjector(Provider<BusinessService> businessStoreViewModelProvider) {
        this.businessStoreViewModelProvider = businessStoreViewModelProvider;
    }

    public static MembersInjector<OrderThrottlingHelper> create(Provider<BusinessService> businessStoreViewModelProvider) {
        return new OrderThrottlingHelper_MembersInjector(businessStoreViewModelProvider);
    }

    public static void injectBusinessStoreViewModel(OrderThrottlingHelper instance,
                                                    BusinessService businessStoreViewModel) {
        instance.businessStoreViewModel = businessStoreViewModel;

    }

    @Override
    public void injectMembers(OrderThrottlingHelper instance) {
        // Whether each call gets a new BusinessService depends on the provider's scope.
        injectBusinessStoreViewModel(instance, businessStoreViewModelProvider.get());
    }
}
