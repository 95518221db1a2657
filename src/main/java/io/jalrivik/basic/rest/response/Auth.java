package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * Tokens of a signed-in session: the access token sent as Bearer and the token that renews it.
 */
@Data
public class Auth {
    private String accessToken;
    private String refreshToken;
}
