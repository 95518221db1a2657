package io.realm;

/**
 * Stand-in for io.realm.RealmChangeListener of Realm Java: called after a commit that changed
 * the observed results or object.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
