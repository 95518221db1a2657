package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * The consumer's account as the backend returns it (GET / PATCH of the order-ahead user).
 */
@Data
public class ConsumerUserEntry {
    private String username;
    private String email;
    private String firstName;
    private String lastName;
    private String msisdn;
    private String birthday;
    private boolean agreedToEmailPromotions;
    private boolean emailVerified;
    private boolean msisdnVerified;
}
