/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for the four sign-in
 * fields.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.SessionAccount;

import java.util.List;

import lombok.Data;

@Data
public class SignInResponse {
    private String token;
    private Auth auth;
    private SessionAccount account;
    private List<Warning> warnings;
}
