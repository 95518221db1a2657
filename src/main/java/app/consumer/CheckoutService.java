/*
 * Drives cart quoting, checkout, payment setup and promo-code reservation against the remote
 * checkout source. Each call uses the selected business id from settings. Successful checkouts and
 * reservations write follow-up data into the local cart store: the last delivery location and the
 * reserved promo code. Payment retry items live in the same store; recordPurchase replaces them
 * wholesale, while savePurchase updates one.
 */
package app.consumer;

import com.annimon.stream.Optional;

import app.data.source.CheckoutRemoteDataSource;
import app.data.source.LocalCartDataSource;
import app.data.source.SettingsLocalDataSource;

import app.util.AppConstants;
import app.util.PaymentGateway;
import app.util.PaymentRetryAdditionalDetails;
import app.util.PaymentRetryItem;

import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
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
import io.jalrivik.basic.rest.response.PromoCodeCallBackSuccessResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import java.util.List;

import io.reactivex.Single;

public class CheckoutService {

    /**
     * Local cart store, which holds delivery cache, promo codes, retry items and the cart total.
     */
    private final LocalCartDataSource checkoutStore;
    private final CheckoutRemoteDataSource checkoutApi;
    /**
     * Settings source used only to read the selected business id.
     */
    private final SettingsLocalDataSource sessionManager;

    public CheckoutService(LocalCartDataSource checkoutStore, CheckoutRemoteDataSource checkoutApi,
                           SettingsLocalDataSource sessionManager) {
        this.checkoutStore = checkoutStore;
        this.checkoutApi = checkoutApi;
        this.sessionManager = sessionManager;
    }

    /**
     * The response is unused; caching depends only on the request that was sent.
     */
    private void onCheckoutComplete(CheckoutRequest request, CheckoutResponse result) {
        cacheDeliveryLocation(request);
    }

    private void onPromoCodeReserved(String promoCode, PromoCodeReserveResponse result) {
        savePromoCodeItem(promoCode, result);
    }

    /**
     * The comparison uses the enum's name(), so the collection method must be that exact string,
     * and a null value throws. DELIVER requests must carry deliveryInfo; only a null address is
     * skipped. The location replaces the stored one under its tag: removed, then added.
     */
    private void cacheDeliveryLocation(CheckoutRequest request) {
        if (request.getCollectionMethod().equals(CheckoutRequest.CollectionMethod.DELIVER.name())) {
            DeliveryLocation latestLocation = request.getDeliveryInfo().getDeliveryAddress();
            if (latestLocation != null) {
                DeliveryLocationCache cachedLocation = new DeliveryLocationCache(latestLocation,
                        "LAST_DELIVERY_LOCATION", request.getDeliveryInfo().getDeliveryArea());
                checkoutStore.removeDeliveryLocation(cachedLocation);
                checkoutStore.saveDeliveryCache(cachedLocation);
            }
        }
    }

    /**
     * Pairs the code the user typed with the transaction id from the reservation response.
     */
    private void savePromoCodeItem(String promoCode, PromoCodeReserveResponse response) {
        PromoCodeSaveItem item = new PromoCodeSaveItem(promoCode, response.getTransactionId());
        checkoutStore.savePromoCode(item);
    }

    public Single<CartQuoteResponse> getCartQuote(CheckoutRequest request) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.getCartQuote(businessId, request);
    }

    /**
     * Delivery caching happens only after the remote checkout succeeds, so a failed checkout
     * leaves the previous location in place.
     */
    public Single<CheckoutResponse> submitCheckout(CheckoutRequest request) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.checkout(businessId, request)
                .doOnSuccess(result -> onCheckoutComplete(request, result));
    }

    /**
     * The item id joins the gateway enum's name() with the reference id; gateway name G and
     * reference r7 give "Gr7". The timestamp is taken when this method runs.
     */
    public void recordPurchase(PaymentGateway paymentGateway, String referenceId, String expressCheckoutToken, String amount) {
        PaymentRetryAdditionalDetails additionalDetails = PaymentRetryAdditionalDetails.builder()
                .amount(amount)
                .referenceId(referenceId)
                .time(CommonHelper.getCurrentTime())
                .token(expressCheckoutToken)
                .build();
        PaymentRetryItem item = PaymentRetryItem.builder()
                .id(paymentGateway.name() + referenceId)
                .token(expressCheckoutToken)
                .additionalDetails(additionalDetails)
                .build();
        // Replace any stored retry item with this one
        checkoutStore.clearItems();
        checkoutStore.saveItem(item);
    }

    /**
     * This is the only remote call here that sends no business id, just the transaction id.
     */
    public Single<PaymentCompleteResponse> getPaymentResult(String transactionId) {
        return checkoutApi.completePayment(transactionId);
    }

    /**
     * Filtering by gateway and token is left entirely to the cart store.
     */
    public List<PaymentRetryItem> getCachedPurchases(PaymentGateway gateway, String token) {
        return checkoutStore.getItems(gateway, token);
    }

    /**
     * Returns the store's annimon-stream Optional, which may be empty when no code is pending.
     */
    public Optional<PromoCodeSaveItem> getPendingPromoCodeItems() {
        return checkoutStore.getPromoCodeItems();
    }

    public Single<DeliveryQuotationResponse> getDeliveryQuotation(List<CheckoutItem> items, DeliveryLocation location) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.getDeliveryQuotation(businessId, items, location);
    }

    /**
     * The business id is read now; the purchase id and amount are passed through unchanged.
     */
    public Single<PayCorpPaymentInitializeResponse> initPayCorpPayment(String purchaseId, double totalAmount) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.initPayCorpPayment(businessId, purchaseId, totalAmount);
    }

    /**
     * Redirect URL example: business b1 and purchase p9 give the AppConstants base URL plus
     * "/business/b1/purchases/p9/payments/jalrivik-pgw/complete", the URL that
     * JalrivikPgwPaymentCompleteActivity watches for.
     */
    public Single<AprivaInitResponse> initAprivaPayment(String purchaseId, double totalAmount) {
        String businessId = sessionManager.getSelectedBusinessId();
        String path = String.format("/business/%s/purchases/%s/payments/jalrivik-pgw/complete", businessId, purchaseId);
        // The path already starts with '/', so a base URL ending in '/' would give '//'; a null
        // business id is formatted as "null".
        String redirectUrl = AppConstants.cloverServicesUrl.concat(path);
        return checkoutApi.initPgwPayment(businessId, purchaseId, totalAmount, redirectUrl);
    }

    /**
     * Updates a single item in place, unlike recordPurchase, which clears all items first.
     */
    public void savePurchase(PaymentRetryItem item) {
        checkoutStore.updateItem(item);
    }

    public Single<PurchaseHistory> getPurchaseHistory(String purchaseId) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.getPurchaseHistory(businessId, purchaseId);
    }

    /**
     * The total comes from the local cart at call time rather than from a parameter, so the cart
     * must be current before reserving.
     */
    public Single<PromoCodeReserveResponse> reservePromoCode(String promoCode, List<PromoCodeReserveLineItem> purchaseItems) {
        String businessId = sessionManager.getSelectedBusinessId();
        double totalAmount = checkoutStore.getCartTotal();
        return checkoutApi.reservePromoCode(businessId, promoCode, totalAmount, purchaseItems)
                .doOnSuccess(result -> onPromoCodeReserved(promoCode, result));
    }

    /**
     * Resets only the local cart; no remote call is made.
     */
    public void clearCheckoutCache() {
        checkoutStore.resetCart();
    }

    public Single<PromoCodeCallBackSuccessResponse> getPromoCodeCallback(String code) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.getPromoCodeCallback(businessId, code);
    }

    /**
     * The application id is forwarded as given, together with the selected business id.
     */
    public Single<AddRewardsLaterResponse> getAddRewardsLater(String applicationId) {
        String businessId = sessionManager.getSelectedBusinessId();
        return checkoutApi.getRewardsLater(businessId, applicationId);
    }

}
