package app.auth;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The profile fields of a new account. birthday is "yyyy-MM-dd", or "" when the sign-up form does
 * not ask for it.
 */
@Getter
@AllArgsConstructor
public class UserProfile {
    private final String firstName;
    private final String lastName;
    private final String msisdn;
    private final String birthday;
    private final boolean agreedToEmailPromotions;
    private final boolean agreedForRewardsEnrollment;
}
