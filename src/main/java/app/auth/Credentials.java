package app.auth;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What the user typed to sign in or sign up: the email used as the username, and the password.
 */
@Getter
@AllArgsConstructor
public class Credentials {
    private final String username;
    private final String password;
}
