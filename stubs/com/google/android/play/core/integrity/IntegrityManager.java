// Stand-in for com.google.android.play.core.integrity.IntegrityManager (Play Integrity, not served).
// Play Integrity is not rebuilt. A request whose nonce Play would accept (web-safe Base64 without
// wrapping, 16 to 500 characters) completes with a local, unsigned token: the Base64 (web-safe) of
// a JSON verdict naming the nonce, the package and the time, with every verdict UNEVALUATED, since
// nothing attested the device. Any other nonce fails the task, as Play fails it.
package com.google.android.play.core.integrity;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class IntegrityManager {
    private final String packageName;

    IntegrityManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        String nonce = request.nonce();
        if (nonce == null || nonce.length() < 16 || nonce.length() > 500
                || !nonce.matches("[A-Za-z0-9_-]+=*")) {
            return Tasks.forException(new IllegalArgumentException(
                    "Nonce is not base64 web-safe no-wrap, or its length is not 16 to 500: " + nonce));
        }
        JsonObject requestDetails = new JsonObject();
        requestDetails.addProperty("requestPackageName", packageName);
        requestDetails.addProperty("nonce", nonce);
        requestDetails.addProperty("timestampMillis", String.valueOf(System.currentTimeMillis()));
        JsonObject appIntegrity = new JsonObject();
        appIntegrity.addProperty("appRecognitionVerdict", "UNEVALUATED");
        appIntegrity.addProperty("packageName", packageName);
        JsonObject deviceIntegrity = new JsonObject();
        deviceIntegrity.add("deviceRecognitionVerdict", new JsonArray());
        JsonObject verdict = new JsonObject();
        verdict.add("requestDetails", requestDetails);
        verdict.add("appIntegrity", appIntegrity);
        verdict.add("deviceIntegrity", deviceIntegrity);
        String token = Base64.encodeToString(verdict.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return Tasks.forResult(new IntegrityTokenResponse(token));
    }
}
