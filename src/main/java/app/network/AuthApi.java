/*
 * Declares the Retrofit calls for accounts: password change, account recovery, sign-up, sign-in
 * and access-token refresh. Each call is scoped by a store or business id in its path. Only
 * changePassword returns a Completable; the others emit a parsed response body.
 */
package app.network;

import io.jalrivik.basic.rest.request.RecoverAccountRequest;
import io.jalrivik.basic.rest.request.RecoverAccountRequestV2;
import io.jalrivik.basic.rest.request.SignInRequest;
import io.jalrivik.basic.rest.request.SignUpRequest;
import io.jalrivik.basic.rest.request.TokenRefreshRequest;
import io.jalrivik.basic.rest.response.Auth;
import io.jalrivik.basic.rest.response.SignInResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * changePassword and refreshToken take the Authorization header value as a parameter, so the
 * caller has to build that value; the other calls declare no header parameter.
 */
public interface AuthApi {

     // ================= User Authentication =================

     @PUT("/business/{storeId}/user/changePassword")
     Completable changePassword(
             @Path("storeId") String storeId,
             @Header("Authorization") String token,
             @Body RecoverAccountRequestV2 request
     );

     /**
      * Recovery returns the same SignInResponse type as signIn, and it is addressed by storeId
      * rather than businessId.
      */
     @POST("/business/{storeId}/user/recover")
     Single<SignInResponse> recoverAccount(
             @Path("storeId") String storeId,
             @Body RecoverAccountRequest request
     );

     @POST("/business/{businessId}/user/create")
     Single<SignUpResponse> signUp(
             @Path("businessId") String businessId,
             @Body SignUpRequest request
     );

     /**
      * Sign-in posts the credentials object as the body under the business id and returns a
      * SignInResponse.
      */
     @POST("/business/{businessId}/user/login")
     Single<SignInResponse> signIn(
             @Path("businessId") String businessId,
             @Body SignInRequest request
     );

        // ================= Authentication Token =================
        @POST("/business/{businessId}/user/access-token/refresh")
        Single<Auth> refreshToken(
                @Path("businessId") String businessId,
                @Header("Authorization") String token,
                @Body TokenRefreshRequest refreshRequest
        );
}
