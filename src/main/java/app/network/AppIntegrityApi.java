/*
 * Declares a Retrofit POST that sends an integrity-validation request for one business as the JSON
 * body and returns the server's response as a Single.
 */
package app.network;

import io.jalrivik.basic.rest.request.AppIntegrityValidateRequest;
import io.jalrivik.basic.rest.response.AppIntegrityValidateResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.POST;

public interface AppIntegrityApi {
    @POST("/business/security/order-ahead/{businessId}/validate-integrity")
    Single<AppIntegrityValidateResponse> validateAppIntegrity(
            @Path("businessId") String businessId,
            @Body AppIntegrityValidateRequest request
    );
}
