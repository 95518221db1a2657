/*
 * Wraps the checkout and promo-code endpoints: cart quotes, order placement, payment completion,
 * payment initialization for two gateways, delivery quotations, purchase and rewards calls, and
 * promo reservation and cancellation. Each method builds its request from its arguments and calls
 * CheckoutApi or PromoCodeApi. Failures are rewritten in two steps, first through errorMapper and
 * then through authErrorMapper, in most methods with a per-operation handler built from the
 * Context. The methods share only final injected collaborators, so they need no call order and
 * keep no state between calls.
 */
package app.data.source;

import android.content.Context;

import app.network.PromoCodeApi;
import app.network.CheckoutApi;

import com.annimon.stream.function.BiFunction;

import app.errors.AppException;
import app.errors.CheckoutErrorMapper;
import app.errors.PaymentErrorMapper;
import app.errors.PromoErrorMapper;
import app.errors.RewardErrors;

import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.PromoCodeReserveLineItem;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.request.DeliveryQuotationRequest;
import io.jalrivik.basic.rest.request.GetUserRewardsLaterRequest;
import io.jalrivik.basic.rest.request.PayCorpPaymentInitializeRequest;
import io.jalrivik.basic.rest.request.PgwPaymentInitRequest;
import io.jalrivik.basic.rest.request.PromoCodeReserveRequest;
import io.jalrivik.basic.rest.response.AddRewardsLaterResponse;
import io.jalrivik.basic.rest.response.AprivaInitResponse;
import io.jalrivik.basic.rest.response.CartQuoteResponse;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.DeliveryQuotationResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PayCorpPaymentInitializeResponse;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;
import io.jalrivik.basic.rest.response.PromoCodeCallBackSuccessResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;
import io.reactivex.Single;

import java.util.List;

import app.errorhandling.ErrorMapper;

/**
 * Remote data source for checkout and payments.
 * Handles API calls and error mapping.
 */
public class CheckoutRemoteDataSource {

    private final Context context;
    private final CheckoutApi checkoutApi;
    private final PromoCodeApi promoApi;
    private final ErrorMapper errorMapper;
    /**
     * Applied after errorMapper on every call here, taking that mapper's output as its input.
     */
    private final ErrorMapper authErrorMapper;

    public CheckoutRemoteDataSource(Context context, CheckoutApi checkoutApi,
                                     PromoCodeApi promoApi,
                                     ErrorMapper errorMapper,
                                     ErrorMapper authErrorMapper) {
        this.context = context;
        this.checkoutApi = checkoutApi;
        this.promoApi = promoApi;
        this.errorMapper = errorMapper;
        this.authErrorMapper = authErrorMapper;
    }

    /**
     * Sends the request to checkBill and maps failures with the checkout handler. checkout() sends
     * the same request type but uses the order handler.
     */
    public Single<CartQuoteResponse> getCartQuote(String accountId, CheckoutRequest checkoutRequest) {
        final BiFunction<Throwable, ErrorResponse, AppException> handleError = CheckoutErrorMapper.checkoutErrorMapper(context);
        // The first step always ends in an error, so the second step receives errorMapper's
        // result, not the raw throwable, together with the checkout handler.
        return checkoutApi.checkBill(accountId, checkoutRequest)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Single<CheckoutResponse> checkout(String accountId, CheckoutRequest checkoutRequest) {
        // The handler is created eagerly on each call, before subscription, even when the request
        // later succeeds.
        BiFunction<Throwable, ErrorResponse, AppException> handleError =
                CheckoutErrorMapper.orderErrorMapper(context);
        return checkoutApi.checkout(accountId, checkoutRequest)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    /**
     * Takes only a token, with no account id, and maps failures with the payment handler.
     */
    public Single<PaymentCompleteResponse> completePayment(String token) {
        final BiFunction<Throwable, ErrorResponse, AppException> handleError = PaymentErrorMapper.mapper(context);
        return checkoutApi.fetchPaymentComplete(token)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    /**
     * Combines the cart items and the delivery address into one quotation request. Failures use
     * the unsupported-location handler.
     */
    public Single<DeliveryQuotationResponse> getDeliveryQuotation(String accountId,
            List<CheckoutItem> items, DeliveryLocation address) {
        DeliveryQuotationRequest deliveryQuotationRequest = DeliveryQuotationRequest
                .builder()
                .address(address)
                .purchases(items).build();

        BiFunction<Throwable, ErrorResponse, AppException> handleError = CheckoutErrorMapper
                .unsupportedLocationMapper(context);
        return checkoutApi.getDeliveryQuotation(accountId, deliveryQuotationRequest)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Single<PurchaseHistory> getPurchaseHistory(String token, String id) {
        // No operation-specific handler is used here. The lambda ignores the ErrorResponse and
        // builds an internal-error AppException from the throwable.
        BiFunction<Throwable, ErrorResponse, AppException> handleError = (throwable, errorResponse) ->
                AppException.fromInternalError(throwable, context);
        // Calls checkoutApi.deletePurchase with the token and id and returns its PurchaseHistory
        // result.
        return checkoutApi.deletePurchase(token, id)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Single<AddRewardsLaterResponse> getRewardsLater(String token, String customerId) {
        BiFunction<Throwable, ErrorResponse, AppException> handleError =
                RewardErrors.rewardErrorMapper(context);
        // The customer id is the request's single constructor argument. Failures use the reward
        // handler.
        GetUserRewardsLaterRequest request = new GetUserRewardsLaterRequest(customerId);
        return checkoutApi.syncRewardsCustomer(token, request)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Single<PayCorpPaymentInitializeResponse> initPayCorpPayment(String token, String checkoutId, double amount) {
        BiFunction<Throwable, ErrorResponse, AppException> handleError = PaymentErrorMapper.transactionMapper(context);
        // amount is passed to the request as the given double, and this method neither rounds nor
        // converts it.
        PayCorpPaymentInitializeRequest payCorpPaymentInitializeRequest = new PayCorpPaymentInitializeRequest(amount);
        return checkoutApi.initPayCorpPayment(token, checkoutId, payCorpPaymentInitializeRequest)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    /**
     * Builds the promo request from the code, purchase amount and line items. It is sent under
     * discountAuthId to PromoCodeApi rather than CheckoutApi, and failures use the promo handler.
     */
    public Single<PromoCodeReserveResponse> reservePromoCode(String discountAuthId, String promoCode, double purchaseAmount, List<PromoCodeReserveLineItem> promoCodeReserveLineItemList) {
        BiFunction<Throwable, ErrorResponse, AppException> handleError = PromoErrorMapper.promoErrorMapper(context);
        PromoCodeReserveRequest promoCodeReserveRequest = PromoCodeReserveRequest.builder()
                .promoCode(promoCode)
                .amount(purchaseAmount)
                .lineItems(promoCodeReserveLineItemList).build();
        return promoApi.reservePromoCode(discountAuthId, promoCodeReserveRequest)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Single<PromoCodeCallBackSuccessResponse> getPromoCodeCallback(
            String discountAuthId, String reservationId) {
        // The second error step calls mapError without a handler, so no ErrorResponse-specific
        // handling applies to this cancellation call.
        return promoApi.cancelPromoReservation(discountAuthId, reservationId)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapError(e)));
    }

    public Single<AprivaInitResponse> initPgwPayment(String token, String checkoutId, double amount, String redirectUrl) {
        // The redirect URL goes into the request alongside the amount. The handler below, like the
        // one in getPurchaseHistory, ignores the ErrorResponse and reports an internal error.
        PgwPaymentInitRequest paymentResource = PgwPaymentInitRequest.builder()
                .amount(amount)
                .redirectUrl(redirectUrl)
                .build();
        BiFunction<Throwable, ErrorResponse, AppException> handleError = (throwable, errorResponse) ->
                AppException.fromInternalError(throwable, context);
        return checkoutApi.initPgwPayment(token, checkoutId, paymentResource)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }
}
