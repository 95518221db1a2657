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

import reactive.SingleResult;

import restapi.BodyParam;
import restapi.Delete;
import restapi.Get;
import restapi.PathParam;
import restapi.Post;
import restapi.UrlParam;

public interface CheckoutApi {

    /**
     * checkBill takes the same request as checkout but returns a CartQuoteResponse instead of a
     * CheckoutResponse.
     */
    @Post("/business/{storeId}/purchases/checkBill")
    SingleResult<CartQuoteResponse> checkBill(
            @PathParam("storeId") String storeId,
            @BodyParam CheckoutRequest request
    );

    @Post("/business/{storeId}/purchases")
    SingleResult<CheckoutResponse> checkout(
            @PathParam("storeId") String storeId,
            @BodyParam CheckoutRequest request
    );


    /**
     * No path is given here, so the caller must supply the complete URL through the UrlParam.
     */
    @Get
    SingleResult<PaymentCompleteResponse> fetchPaymentComplete(@UrlParam String url);

    /**
     * Deleting a purchase returns a PurchaseHistory.
     */
    @Delete("/business/{storeId}/purchases/{transactionId}")
    SingleResult<PurchaseHistory> deletePurchase(
            @PathParam("storeId") String storeId,
            @PathParam("transactionId") String transactionId
    );

    /**
     * Delivery quotes are posted under the store's purchases path.
     */
    @Post("/business/{storeId}/purchases/delivery/quotations")
    SingleResult<DeliveryQuotationResponse> getDeliveryQuotation(
            @PathParam("storeId") String storeId,
            @BodyParam DeliveryQuotationRequest request
    );

    @Post("/business/{storeId}/purchases/sync-customer")
    SingleResult<AddRewardsLaterResponse> syncRewardsCustomer(
            @PathParam("storeId") String storeId,
            @BodyParam GetUserRewardsLaterRequest request
    );

    /**
     * Payment initialization runs under an existing transaction id, so the purchase must already
     * exist.
     */
    @Post("/business/{storeId}/purchases/{transactionId}/payments/paycorp/init")
    SingleResult<PayCorpPaymentInitializeResponse> initPayCorpPayment(
            @PathParam("storeId") String storeId,
            @PathParam("transactionId") String transactionId,
            @BodyParam PayCorpPaymentInitializeRequest request
    );
    /**
     * The acme-pgw initialization returns an AprivaInitResponse.
     */
    @Post("/business/{storeId}/purchases/{transactionId}/payments/acme-pgw/init")
    SingleResult<AprivaInitResponse> initPgwPayment(
            @PathParam("storeId") String storeId,
            @PathParam("transactionId") String transactionId,
            @BodyParam PgwPaymentInitRequest request
    );
}
