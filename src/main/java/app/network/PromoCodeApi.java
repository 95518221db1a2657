package app.network;

import io.jalrivik.basic.rest.request.PromoCodeReserveRequest;
import io.jalrivik.basic.rest.response.PromoCodeCallBackSuccessResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;

import reactive.SingleResult;

import restapi.BodyParam;
import restapi.Delete;
import restapi.PathParam;
import restapi.Post;

public interface PromoCodeApi {

    /**
     * Reserves a promo code for the store named in the path and returns the reservation.
     */
    @Post("/business/{storeId}/promoCodes/reserve")
    SingleResult<PromoCodeReserveResponse> reservePromoCode(
            @PathParam("storeId") String storeId,
            @BodyParam PromoCodeReserveRequest request
    );

    /**
     * The reservation to cancel is named only in the path; the call sends no body.
     */
    @Delete("/business/{storeId}/promoCodes/reserve/{reservationId}")
    SingleResult<PromoCodeCallBackSuccessResponse> cancelPromoReservation(
            @PathParam("storeId") String storeId,
            @PathParam("reservationId") String reservationId
    );
}
