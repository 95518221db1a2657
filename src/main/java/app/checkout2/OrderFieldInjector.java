package app.checkout2;

import app.service.BusinessService;
import app.service.CheckoutService;

/**
 * Puts BusinessService into deliveryService and CheckoutService into deliveryQuotationService,
 * directly on the fragment's package-visible fields.
 */
public final class OrderFieldInjector implements z7.a_2<CheckoutAdditionalInfoDeliveryFragment> {

    public static void injectPrimaryField(CheckoutAdditionalInfoDeliveryFragment instance, BusinessService service) {
        instance.deliveryService = service;
    }

    public static void injectSecondaryField(CheckoutAdditionalInfoDeliveryFragment instance,
                                   CheckoutService deliveryQuotationService) {
        instance.deliveryQuotationService = deliveryQuotationService;
    }

}
