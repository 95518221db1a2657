package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A social sign-in provider enabled for the store.
 */
@Data
public class SocialOauthProvider {
    private String id;
}
