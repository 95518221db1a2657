/*
 * Ties an object to its Realm through a transient RealmStore reference instead of a native row, so
 * every managed, valid, delete and listener call here is answered by RealmStore.
 */
package io.realm;

import java.util.Collections;

/**
 * Stand-in for io.realm.RealmObject of Realm Java (in-memory, see RealmStore): the base class of
 * stored models. An object is managed once a Realm stores it (the object returned by
 * copyToRealm or a query), and stays valid until it is deleted.
 */
public abstract class RealmObject implements RealmModel {

    /** The store that holds (or held) this object; null while unmanaged. Not a stored field. */
    transient RealmStore realm$store;

    public final boolean isValid() {
        return RealmObject.isValid(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return RealmStore.isValid(object);
    }

    public final boolean isManaged() {
        return RealmObject.isManaged(this);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return RealmStore.isManaged(object);
    }

    /** Queries run synchronously, so objects are always loaded. */
    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        RealmObject.deleteFromRealm(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmStore store = RealmStore.of(object);
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!RealmStore.isValid(object)) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(Collections.singletonList(object));
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        @SuppressWarnings("unchecked")
        E self = (E) this;
        RealmObject.addChangeListener(self, listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        @SuppressWarnings("unchecked")
        E self = (E) this;
        RealmObject.addChangeListener(self, listener);
    }

    public final void removeChangeListener(RealmChangeListener listener) {
        RealmObject.removeChangeListener(this, listener);
    }

    public final void removeChangeListener(RealmObjectChangeListener listener) {
        RealmObject.removeChangeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        RealmObject.removeAllChangeListeners(this);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        managedStore(object).addObjectListener(object, listener);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        managedStore(object).addObjectListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        managedStore(object).removeObjectListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmObjectChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        managedStore(object).removeObjectListener(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        managedStore(object).removeObjectListener(object, null);
    }

    private static RealmStore managedStore(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object should not be null");
        }
        RealmStore store = RealmStore.of(object);
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        return store;
    }
}
