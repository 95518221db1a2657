/*
 * Fills a CheckoutAdditionalInfoDeliveryFragment's two service fields from a pair of providers:
 * injectMembers fetches one instance from each provider and routes it through the matching static
 * setter, primary before secondary.
 */
package app.checkout;

import app.service.BusinessService;
import app.service.CheckoutService;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Puts BusinessService into deliveryService and CheckoutService into deliveryQuotationService,
 * directly on the fragment's package-visible fields.
 */
public final class OrderFieldInjector implements MembersInjector<CheckoutAdditionalInfoDeliveryFragment> {
    private final Provider<BusinessService> deliveryServiceProvider;
    private final Provider<CheckoutService> deliveryQuotationServiceProvider;

    public OrderFieldInjector(Provider<BusinessService> deliveryServiceProvider, Provider<CheckoutService> deliveryQuotationServiceProvider) {
        this.deliveryServiceProvider = deliveryServiceProvider;
        this.deliveryQuotationServiceProvider = deliveryQuotationServiceProvider;
    }

    /**
     * Only wraps the constructor and keeps no cache, so each call returns a new injector around
     * the given providers.
     */
    public static MembersInjector<CheckoutAdditionalInfoDeliveryFragment> create(Provider<BusinessService> deliveryServiceProvider, Provider<CheckoutService> deliveryQuotationServiceProvider) {
        return new OrderFieldInjector(deliveryServiceProvider, deliveryQuotationServiceProvider);
    }

    @Override
    public void injectMembers(CheckoutAdditionalInfoDeliveryFragment instance) {
        // Both providers are queried on every injectMembers call, so each fragment receives
        // whatever the providers return at that moment.
        injectPrimaryField(instance, deliveryServiceProvider.get());
        injectSecondaryField(instance, deliveryQuotationServiceProvider.get());
    }

    public static void injectPrimaryField(CheckoutAdditionalInfoDeliveryFragment instance, BusinessService service) {
        instance.deliveryService = service;
    }

    /**
     * Stores the value as given, null included, since nothing here checks it; being static, it
     * lets a caller holding the service assign the field without an injector.
     */
    public static void injectSecondaryField(CheckoutAdditionalInfoDeliveryFragment instance,
                                   CheckoutService deliveryQuotationService) {
        instance.deliveryQuotationService = deliveryQuotationService;
    }

}
