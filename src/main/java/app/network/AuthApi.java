package app.network;

import io.jalrivik.basic.rest.request.RecoverAccountRequest;
import io.jalrivik.basic.rest.request.RecoverAccountRequestV2;
import io.jalrivik.basic.rest.request.SignInRequest;
import io.jalrivik.basic.rest.request.SignUpRequest;
import io.jalrivik.basic.rest.request.TokenRefreshRequest;
import io.jalrivik.basic.rest.response.Auth;
import io.jalrivik.basic.rest.response.SignInResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;

import reactive.CompletionResult;
import reactive.SingleResult;

import restapi.BodyParam;
import restapi.HeaderParam;
import restapi.PathParam;
import restapi.Post;
import restapi.Put;

/**
 * changePassword and refreshToken take the Authorization value as an explicit parameter, so
 * callers supply the full header value on each call.
 */
public interface AuthApi {

     // ================= User Authentication =================

     @Put("/business/{storeId}/user/changePassword")
     CompletionResult changePassword(
             @PathParam("storeId") String storeId,
             @HeaderParam("Authorization") String token,
             @BodyParam RecoverAccountRequestV2 request
     );

     /**
      * Recovery answers with the same SignInResponse type as signIn.
      */
     @Post("/business/{storeId}/user/recover")
     SingleResult<SignInResponse> recoverAccount(
             @PathParam("storeId") String storeId,
             @BodyParam RecoverAccountRequest request
     );

     /**
      * Sign-up, sign-in and recovery take no token parameter; storeId and businessId both fill the
      * business segment of the path.
      */
     @Post("/business/{businessId}/user/create")
     SingleResult<SignUpResponse> signUp(
             @PathParam("businessId") String businessId,
             @BodyParam SignUpRequest request
     );

     /**
      * The credentials travel in the request body.
      */
     @Post("/business/{businessId}/user/login")
     SingleResult<SignInResponse> signIn(
             @PathParam("businessId") String businessId,
             @BodyParam SignInRequest request
     );

        // ================= Authentication Token =================
        @Post("/business/{businessId}/user/access-token/refresh")
        SingleResult<Auth> refreshToken(
                @PathParam("businessId") String businessId,
                @HeaderParam("Authorization") String token,
                @BodyParam TokenRefreshRequest refreshRequest
        );
}
