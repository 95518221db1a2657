package io.realm;

/**
 * Stand-in for io.realm.Case of Realm Java: case sensitivity of string conditions.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
