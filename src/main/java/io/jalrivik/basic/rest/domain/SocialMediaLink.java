package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A social media page of the store, by network id (for example "FACEBOOK").
 */
@Data
public class SocialMediaLink {
    private String id;
    private String link;
}
