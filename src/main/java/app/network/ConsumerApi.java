package app.network;

import com.google.gson.JsonArray;

import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.request.ChangePasswordRequest;
import io.jalrivik.basic.rest.request.ConsumerDeactivateRequest;
import io.jalrivik.basic.rest.request.UpdateConsumerTermsRequest;
import io.jalrivik.basic.rest.response.CofManagementLinkResponse;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;
import io.jalrivik.basic.rest.response.EmailVerificationResponse;
import io.jalrivik.basic.rest.response.MobileNumberVerificationResponse;

import reactive.CompletionResult;
import reactive.SingleResult;

import restapi.BodyParam;
import restapi.Get;
import restapi.Patch;
import restapi.PathParam;
import restapi.Post;
import restapi.Put;

public interface ConsumerApi {

    /**
     * Deactivation posts a body and returns the updated consumer entry.
     */
    @Post("/business/order-ahead/{businessId}/user/deactivate")
    SingleResult<ConsumerUserEntry> deactivateConsumer(@PathParam("businessId") String businessId,
                                                 @BodyParam ConsumerDeactivateRequest request);

    @Get("/business/order-ahead/{businessId}/user")
    SingleResult<ConsumerUserEntry> getConsumerUser(@PathParam("businessId") String businessId);

    /**
     * The terms check and terms acceptance both return a ConsumerTermsResponse.
     */
    @Get("/business/order-ahead/{businessId}/term-condition/check")
    SingleResult<ConsumerTermsResponse> getConsumerTerms(@PathParam("businessId") String businessId);

    /**
     * Email and mobile verification are requested under a storeId, while the user endpoints use
     * order-ahead/{businessId}.
     */
    @Get("/business/{storeId}/verify/email")
    SingleResult<EmailVerificationResponse> getEmailVerification(@PathParam("storeId") String storeId);

    @Get("/business/{storeId}/verify/msisdn")
    SingleResult<MobileNumberVerificationResponse> getMobileNumberVerification(@PathParam("storeId") String storeId);

    /**
     * The patch body is a Gson JsonArray that the caller builds and sends as it is.
     */
    @Patch("/business/order-ahead/{businessId}/user")
    SingleResult<ConsumerUserEntry> updateConsumerUser(@PathParam("businessId") String businessId,
                                                 @BodyParam JsonArray request);

    @Get("business/{businessId}/payments/acme-pgw/cof-manage-link")
    SingleResult<CofManagementLinkResponse> getCofManagementLink(@PathParam("businessId") String businessId);

    @Post("/business/order-ahead/{businessId}/term-condition/accept")
    SingleResult<ConsumerTermsResponse> acceptConsumerTerms(@PathParam("businessId") String businessId,
                                                      @BodyParam UpdateConsumerTermsRequest request);

    /**
     * Logout posts no body and reports only completion or failure.
     */
    @Post("/business/{storeId}/user/logout")
    CompletionResult logout(@PathParam("storeId") String storeId);

    /**
     * The verification code travels in the path of a GET request.
     */
    @Get("/business/{storeId}/verify/email/{code}")
    CompletionResult verifyEmail(@PathParam("storeId") String storeId,
                            @PathParam("code") String code);

    @Get("/business/{storeId}/verify/msisdn/{code}")
    CompletionResult verifyMobileNumber(@PathParam("storeId") String storeId,
                                   @PathParam("code") String code);

    /**
     * This changePassword takes a ChangePasswordRequest and no explicit token, unlike the one in
     * AuthApi.
     */
    @Put("/business/order-ahead/{businessId}/user/changePassword")
    CompletionResult changePassword(@PathParam("businessId") String businessId,
                               @BodyParam ChangePasswordRequest request);

}
