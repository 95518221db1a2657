package io.realm;

/**
 * Stand-in for io.realm.Sort of Realm Java: sort direction.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
