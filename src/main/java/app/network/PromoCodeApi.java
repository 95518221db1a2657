package app.network;

import io.jalrivik.basic.rest.request.PromoCodeReserveRequest;
import io.jalrivik.basic.rest.response.PromoCodeCallBackSuccessResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Path;
import retrofit2.http.POST;

public interface PromoCodeApi {

    /**
     * Reserves a promo code for the store named in the path and returns the reservation.
     */
    @POST("/business/{storeId}/promoCodes/reserve")
    Single<PromoCodeReserveResponse> reservePromoCode(
            @Path("storeId") String storeId,
            @Body PromoCodeReserveRequest request
    );

    /**
     * The reservation to cancel is named only in the path; the call sends no body.
     */
    @DELETE("/business/{storeId}/promoCodes/reserve/{reservationId}")
    Single<PromoCodeCallBackSuccessResponse> cancelPromoReservation(
            @Path("storeId") String storeId,
            @Path("reservationId") String reservationId
    );
}
