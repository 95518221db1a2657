package io.realm;

/**
 * Stand-in for io.realm.RealmObjectChangeListener of Realm Java: like RealmChangeListener for one
 * object, with the set of changed fields.
 */
public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
