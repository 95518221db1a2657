package app.auth;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.jalrivik.basic.rest.response.Auth;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The signed-in session as stored in the preferences (as JSON): the access token sent as Bearer,
 * the refresh token that renews it, and when the access token expires. The expiry is read from the
 * access token when it is a JWT (its "exp" claim); a token whose lifetime can't be read counts as
 * expiring when it is received, so the first 401 renews it.
 */
public class AuthSession {
    private String accessToken;
    private String refreshToken;
    /**
     * Epoch milliseconds.
     */
    private long expiresAt;

    public AuthSession(String accessToken, String refreshToken, long expiresAt) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public static AuthSession of(Auth auth) {
        return new AuthSession(auth.getAccessToken(), auth.getRefreshToken(),
                readExpiry(auth.getAccessToken(), System.currentTimeMillis()));
    }

    public static AuthSession fromAuth(Auth auth) {
        return of(auth);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Date getExpiry() {
        return new Date(expiresAt);
    }

    /**
     * The token the Authorization header carries: the access token.
     */
    public String getToken() {
        return accessToken;
    }

    /**
     * The "exp" claim (seconds) of a JWT as epoch milliseconds; receivedAt for anything else.
     */
    private static long readExpiry(String token, long receivedAt) {
        if (token == null) {
            return receivedAt;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return receivedAt;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JsonObject claims = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.has("exp") && claims.get("exp").isJsonPrimitive()) {
                return claims.get("exp").getAsLong() * 1000L;
            }
        } catch (RuntimeException e) {
            // Not a readable JWT: the lifetime is unknown.
        }
        return receivedAt;
    }
}
