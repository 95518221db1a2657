package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.SessionAccount;

import java.util.List;

import lombok.Data;

/**
 * Result of an account creation: a token or the full Auth, the account and any warnings, as in SignInResponse.
 */
@Data
public class SignUpResponse {
    private String token;
    private Auth auth;
    private SessionAccount account;
    private List<Warning> warnings;
}
