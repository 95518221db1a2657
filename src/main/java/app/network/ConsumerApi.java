/*
 * Declares the Retrofit calls for a signed-in consumer's profile: reading, patching and
 * deactivating the user, checking and accepting terms, email and phone verification, logout,
 * password change, and fetching a card management link. Some calls are scoped by businessId under
 * an order-ahead path, while others use a plain storeId path.
 */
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

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * None of these methods declares a header parameter, so an Authorization header is not set through
 * this interface.
 */
public interface ConsumerApi {

    /**
     * Deactivation posts a request body and returns the updated ConsumerUserEntry.
     */
    @POST("/business/order-ahead/{businessId}/user/deactivate")
    Single<ConsumerUserEntry> deactivateConsumer(@Path("businessId") String businessId,
                                                 @Body ConsumerDeactivateRequest request);

    @GET("/business/order-ahead/{businessId}/user")
    Single<ConsumerUserEntry> getConsumerUser(@Path("businessId") String businessId);

    /**
     * The terms check and the terms acceptance both return a ConsumerTermsResponse, so callers can
     * handle the two results the same way.
     */
    @GET("/business/order-ahead/{businessId}/term-condition/check")
    Single<ConsumerTermsResponse> getConsumerTerms(@Path("businessId") String businessId);

    @GET("/business/{storeId}/verify/email")
    Single<EmailVerificationResponse> getEmailVerification(@Path("storeId") String storeId);

    @GET("/business/{storeId}/verify/msisdn")
    Single<MobileNumberVerificationResponse> getMobileNumberVerification(@Path("storeId") String storeId);

    /**
     * The PATCH body is a raw Gson JsonArray, so the caller builds the array of changes itself.
     */
    @PATCH("/business/order-ahead/{businessId}/user")
    Single<ConsumerUserEntry> updateConsumerUser(@Path("businessId") String businessId,
                                                 @Body JsonArray request);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path, whereas
     * the paths that start with a slash replace that path.
     */
    @GET("business/{businessId}/payments/acme-pgw/cof-manage-link")
    Single<CofManagementLinkResponse> getCofManagementLink(@Path("businessId") String businessId);

    @POST("/business/order-ahead/{businessId}/term-condition/accept")
    Single<ConsumerTermsResponse> acceptConsumerTerms(@Path("businessId") String businessId,
                                                      @Body UpdateConsumerTermsRequest request);

    @POST("/business/{storeId}/user/logout")
    Completable logout(@Path("storeId") String storeId);

    /**
     * The verification code is sent as a path segment of a GET, and only success or failure comes
     * back, as a Completable.
     */
    @GET("/business/{storeId}/verify/email/{code}")
    Completable verifyEmail(@Path("storeId") String storeId,
                            @Path("code") String code);

    @GET("/business/{storeId}/verify/msisdn/{code}")
    Completable verifyMobileNumber(@Path("storeId") String storeId,
                                   @Path("code") String code);

    /**
     * This password change is addressed by businessId and takes a ChangePasswordRequest with no
     * token parameter, unlike the storeId version in AuthApi.
     */
    @PUT("/business/order-ahead/{businessId}/user/changePassword")
    Completable changePassword(@Path("businessId") String businessId,
                               @Body ChangePasswordRequest request);

}
