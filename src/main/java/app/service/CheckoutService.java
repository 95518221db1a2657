/*
 * Gives the app one entry point for checkout, payment and promo-code calls, each returning an
 * RxJava result from the injected repository. For promo codes, it turns the cart quote into line
 * items and frees any pending reservation before asking for a new one. Errors from freeing the old
 * reservation are swallowed so the new request still goes ahead. Add-rewards-later checks for a
 * customer id before calling the repository.
 */
package app.service;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import app.util.PaymentGateway;

import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.PromoCodeReserveLineItem;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.response.AddRewardsLaterResponse;
import io.jalrivik.basic.rest.response.AprivaInitResponse;
import io.jalrivik.basic.rest.response.CartQuoteResponse;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.DeliveryQuotationResponse;
import io.jalrivik.basic.rest.response.PayCorpPaymentInitializeResponse;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import app.errors.RewardErrors;

import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

/**
 * Thin layer over app.consumer.CheckoutService. Only promo-code reservation and add-rewards-later add
 * logic of their own; the other methods return the repository result unchanged.
 */
public class CheckoutService {

  /**
   * Used only to build the localized error for a missing customer id.
   */
  private final Context context;
  private final app.consumer.CheckoutService checkoutRepository;

  public CheckoutService(Context context, app.consumer.CheckoutService checkoutRepository) {
    this.context = context;
    this.checkoutRepository = checkoutRepository;
  }

  public void saveCartItem(PaymentGateway paymentGateway, String restaurantId, String currencySymbol, String orderId) {
    checkoutRepository.recordPurchase(paymentGateway, restaurantId, currencySymbol, orderId);
  }

  public Single<CartQuoteResponse> getCartQuote(CheckoutRequest response) {
    return checkoutRepository.getCartQuote(response);
  }

  public Single<CheckoutResponse> checkout(CheckoutRequest response) {
    return checkoutRepository.submitCheckout(response);
  }

  public Single<PaymentCompleteResponse> getPaymentResult(String id) {
    return checkoutRepository.getPaymentResult(id);
  }

  public Single<DeliveryQuotationResponse> getDeliveryQuote(List<CheckoutItem> orderItems, DeliveryLocation location) {
    return checkoutRepository.getDeliveryQuotation(orderItems, location);
  }

  public Single<PayCorpPaymentInitializeResponse> initPayCorp(String currencySymbol, double amount) {
    return checkoutRepository.initPayCorpPayment(currencySymbol, amount);
  }

  public Single<AprivaInitResponse> initApriva(String currencySymbol, double amount) {
    return checkoutRepository.initAprivaPayment(currencySymbol, amount);
  }

  /**
   * Each cached purchase for the gateway and restaurant is passed in turn to savePurchase; an
   * empty cache does nothing.
   */
  public void removeCartItems(PaymentGateway paymentGateway, String restaurantId) {
    Stream.of(checkoutRepository.getCachedPurchases(paymentGateway, restaurantId))
        .forEach(checkoutRepository::savePurchase);
  }

  public Single<PurchaseHistory> getPurchaseHistory(String customerId) {
    return checkoutRepository.getPurchaseHistory(customerId);
  }

  /**
   * Example: with a pending item present, its reservation is released first and then the new line
   * items are reserved; with none, the items are reserved directly.
   */
  public Single<PromoCodeReserveResponse> reservePromoCode(String customerId, CartQuoteResponse quoteResponse) {
    List<PromoCodeReserveLineItem> lineItems = toLineItems(quoteResponse);
    return checkoutRepository.getPendingPromoCodeItems()
        .map(item -> reserveWithFallback(customerId, lineItems, item))
        .orElseGet(() -> fallbackReserve(customerId, lineItems));
  }

  public Single<AddRewardsLaterResponse> addRewardsLater(String customerId) {
    // TextUtils.isEmpty is true for both null and "", so either returns an error Single without
    // touching the repository.
    if (TextUtils.isEmpty(customerId))
      return Single.error(RewardErrors.orderIdRequiredError(context));
    return checkoutRepository.getAddRewardsLater(customerId);
  }

  private List<PromoCodeReserveLineItem> toLineItems(CartQuoteResponse quoteResponse) {
    // A null quote or null entry list gives an empty list, so the reservation request is still
    // made, with no line items.
    if (quoteResponse == null || quoteResponse.getPurchaseEntries() == null)
      return Collections.emptyList();
    return Stream.of(quoteResponse.getPurchaseEntries())
        .map(PromoCodeReserveLineItem::from).collect(Collectors.toList());
  }

  private Single<PromoCodeReserveResponse> fallbackReserve(String customerId, List<PromoCodeReserveLineItem> items) {
    return checkoutRepository.reservePromoCode(customerId, items);
  }

  private Single<PromoCodeReserveResponse> reserveWithFallback(String customerId, List<PromoCodeReserveLineItem> items, PromoCodeSaveItem item) {
    // andThen subscribes to the reservation only after the release completes, and because release
    // errors become completion, a failed release never blocks the new reservation.
    return releaseReservation(item).andThen(checkoutRepository.reservePromoCode(customerId, items));
  }

  private Completable releaseReservation(PromoCodeSaveItem item) {
    // Only completion matters here; ignoreElement drops whatever value the callback returns.
    return checkoutRepository.getPromoCodeCallback(item.getPromoReservationId())
        .ignoreElement()
        .onErrorResumeNext(CheckoutService::ignoreError);
  }

  /**
   * The throwable is not inspected: every failure, whatever its type, maps to the same
   * Completable.complete() result.
   */
  private static CompletableSource ignoreError(Throwable throwable) {
    return Completable.complete();
  }
}
