/*
 * Sends an app-integrity validation request together with the auth token currently held in local
 * settings. It returns the remote source's Single without changing it.
 */
package app.consumer;

import app.data.source.AppSecRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import io.jalrivik.basic.rest.request.AppIntegrityValidateRequest;
import io.jalrivik.basic.rest.response.AppIntegrityValidateResponse;

import io.reactivex.Single;

public class AppIntegrityService {

    private final SettingsLocalDataSource sessionManager;
    private final AppSecRemoteDataSource appIntegrityApi;

    public AppIntegrityService(SettingsLocalDataSource sessionManager, AppSecRemoteDataSource appIntegrityApi) {
        this.sessionManager = sessionManager;
        this.appIntegrityApi = appIntegrityApi;
    }

    /**
     * The token is read at call time, so a Single created before sign-in carries the old token
     * even if it is subscribed later.
     */
    public Single<AppIntegrityValidateResponse> validateAppIntegrity(AppIntegrityValidateRequest request) {
        String authToken = sessionManager.getAuthToken();
        return appIntegrityApi.validateAppIntegrity(authToken, request);
    }
}
