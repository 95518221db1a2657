// Stand-in for com.google.android.play.core.integrity.IntegrityTokenResponse (Play Integrity, not
// served): the token handed to the app's server for verification.
package com.google.android.play.core.integrity;

public class IntegrityTokenResponse {
    private final String token;

    IntegrityTokenResponse(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }
}
