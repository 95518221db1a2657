/*
 * Sends an app-integrity validation request for an account through AppIntegrityApi, logging the
 * account id and request at debug level first. Any failure then passes through two mappers in
 * turn.
 */
package app.data.source;

import android.util.Log;

import app.network.AppIntegrityApi;

import io.jalrivik.basic.rest.request.AppIntegrityValidateRequest;
import io.jalrivik.basic.rest.response.AppIntegrityValidateResponse;
import io.reactivex.Single;

import app.errorhandling.ErrorMapper;

/**
 * Remote data source for app integrity.
 * Handles API calls and error mapping.
 */
public class AppSecRemoteDataSource {

    private final AppIntegrityApi appSecApi;
    private final ErrorMapper errorMapper;
    private final ErrorMapper authErrorMapper;

    public AppSecRemoteDataSource(AppIntegrityApi appSecApi,
            ErrorMapper errorMapper,
            ErrorMapper authErrorMapper) {
        this.appSecApi = appSecApi;
        this.errorMapper = errorMapper;
        this.authErrorMapper = authErrorMapper;
    }

    public Single<AppIntegrityValidateResponse> validateAppIntegrity(String xAccountId,
            AppIntegrityValidateRequest appIntegrityValidateRequest) {
        Log.d("AppSecRemoteDataSource", "AppIntegrityValidate req: " + xAccountId + ", " + appIntegrityValidateRequest);
        // The second step calls mapError, not mapResponseError, so no operation-specific handler
        // is involved. It receives the throwable that errorMapper already produced.
        return appSecApi.validateAppIntegrity(xAccountId, appIntegrityValidateRequest)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapError(e)));
    }
}
