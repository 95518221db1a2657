/*
 * Declares the Retrofit calls around a purchase: quoting a cart, placing the order, deleting a
 * purchase, quoting delivery, syncing a rewards customer and starting PayCorp or PGW payments.
 * Most calls are scoped by a store id, and the calls that act on an existing purchase also carry
 * its transaction id. fetchPaymentComplete has no path, so the caller supplies the whole URL.
 */
package app.network;

import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.request.DeliveryQuotationRequest;
import io.jalrivik.basic.rest.request.GetUserRewardsLaterRequest;
import io.jalrivik.basic.rest.request.PayCorpPaymentInitializeRequest;
import io.jalrivik.basic.rest.request.PgwPaymentInitRequest;
import io.jalrivik.basic.rest.response.AddRewardsLaterResponse;
import io.jalrivik.basic.rest.response.AprivaInitResponse;
import io.jalrivik.basic.rest.response.CartQuoteResponse;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.DeliveryQuotationResponse;
import io.jalrivik.basic.rest.response.PayCorpPaymentInitializeResponse;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CheckoutApi {

    /**
     * checkBill and checkout post the same CheckoutRequest body. checkBill returns a
     * CartQuoteResponse, while checkout returns a CheckoutResponse.
     */
    @POST("/business/{storeId}/purchases/checkBill")
    Single<CartQuoteResponse> checkBill(
            @Path("storeId") String storeId,
            @Body CheckoutRequest request
    );

    @POST("/business/{storeId}/purchases")
    Single<CheckoutResponse> checkout(
            @Path("storeId") String storeId,
            @Body CheckoutRequest request
    );


    /**
     * No path is given here, so the caller must supply the complete URL through the @Url parameter.
     */
    @GET
    Single<PaymentCompleteResponse> fetchPaymentComplete(@Url String url);

    /**
     * Deletes the purchase named by transactionId and returns the resulting PurchaseHistory.
     */
    @DELETE("/business/{storeId}/purchases/{transactionId}")
    Single<PurchaseHistory> deletePurchase(
            @Path("storeId") String storeId,
            @Path("transactionId") String transactionId
    );

    /**
     * Posts the delivery details for a quotation under the store's purchases path.
     */
    @POST("/business/{storeId}/purchases/delivery/quotations")
    Single<DeliveryQuotationResponse> getDeliveryQuotation(
            @Path("storeId") String storeId,
            @Body DeliveryQuotationRequest request
    );

    /**
     * Posts a rewards-customer request against the store's purchases path and returns an
     * AddRewardsLaterResponse.
     */
    @POST("/business/{storeId}/purchases/sync-customer")
    Single<AddRewardsLaterResponse> syncRewardsCustomer(
            @Path("storeId") String storeId,
            @Body GetUserRewardsLaterRequest request
    );

    /**
     * Starts a PayCorp payment for the given transaction. It uses the same store and transaction
     * path segments as deletePurchase.
     */
    @POST("/business/{storeId}/purchases/{transactionId}/payments/paycorp/init")
    Single<PayCorpPaymentInitializeResponse> initPayCorpPayment(
            @Path("storeId") String storeId,
            @Path("transactionId") String transactionId,
            @Body PayCorpPaymentInitializeRequest request
    );
    /**
     * Starts a PGW payment for the given transaction, but its response is typed as
     * AprivaInitResponse.
     */
    @POST("/business/{storeId}/purchases/{transactionId}/payments/acme-pgw/init")
    Single<AprivaInitResponse> initPgwPayment(
            @Path("storeId") String storeId,
            @Path("transactionId") String transactionId,
            @Body PgwPaymentInitRequest request
    );
}
