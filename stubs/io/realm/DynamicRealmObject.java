package io.realm;

/**
 * Stand-in for io.realm.DynamicRealmObject of Realm Java (in-memory, see RealmStore): an untyped
 * handle on a stored object. Its validity and change listeners are those of the wrapped object;
 * listeners receive this handle.
 */
public class DynamicRealmObject extends RealmObject {

    /** The wrapped stored object. */
    final transient RealmModel target;

    public DynamicRealmObject(RealmModel obj) {
        if (obj == null) {
            throw new IllegalArgumentException("A non-null object must be provided.");
        }
        if (obj instanceof DynamicRealmObject) {
            throw new IllegalArgumentException("The object is already a DynamicRealmObject: " + obj);
        }
        if (!RealmObject.isManaged(obj)) {
            throw new IllegalArgumentException("An object managed by Realm must be provided. This is an unmanaged object.");
        }
        if (!RealmObject.isValid(obj)) {
            throw new IllegalArgumentException("A valid object managed by Realm must be provided. This object was deleted.");
        }
        this.target = obj;
    }

    @Override
    public String toString() {
        return "DynamicRealmObject{" + target + "}";
    }
}
