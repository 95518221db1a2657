package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.DeliveryLocation;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body asking the delivery providers for quotes for the given address and items.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeliveryQuotationRequest {
    private DeliveryLocation address;
    private List<CheckoutItem> purchases;
}
