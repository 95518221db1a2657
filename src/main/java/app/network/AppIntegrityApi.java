package app.network;

import io.jalrivik.basic.rest.request.AppIntegrityValidateRequest;
import io.jalrivik.basic.rest.response.AppIntegrityValidateResponse;

import reactive.SingleResult;

import restapi.BodyParam;
import restapi.PathParam;
import restapi.Post;

public interface AppIntegrityApi {
    /**
     * The body is posted for the given business, and the response carries the validation result.
     */
    @Post("/business/security/order-ahead/{businessId}/validate-integrity")
    SingleResult<AppIntegrityValidateResponse> validateAppIntegrity(
            @PathParam("businessId") String businessId,
            @BodyParam AppIntegrityValidateRequest request
    );
}
