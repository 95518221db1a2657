package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * The signed-in consumer's account, returned at sign-in and kept in preferences for the session.
 */
@Data
public class SessionAccount {
    private String username;
    private String email;
    private String firstName;
    private String lastName;
    private String msisdn;
    private String birthday;
    private boolean agreedToEmailPromotions;
    private boolean agreedToLatestTerms;
    private boolean emailVerified;
    private boolean msisdnVerified;
    private boolean enrolledForRewards;
}
