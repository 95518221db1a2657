package io.realm;

/**
 * Stand-in for io.realm.RealmModel of Realm Java (realm-android-library 10.x), whose native
 * library can't load under Robolectric: the marker interface of every class the in-memory Realm
 * stores.
 */
public interface RealmModel {
}
