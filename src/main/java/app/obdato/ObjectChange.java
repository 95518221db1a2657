/*
 * Pairs a Realm model with the change set that came with it, so subscribers get both in one value.
 * Equality and hashing cover both fields, and a null change set (the factory's first emission)
 * only equals another null one.
 */
package app.obdato;

import io.realm.ObjectChangeSet;
import io.realm.RealmModel;

/**
 * Returned through changes on observables (see {@link RealmObservableFactory}).
 */
public class ObjectChange<E extends RealmModel> {
  private final E object;
  private final ObjectChangeSet changeset;

  public ObjectChange(E object, ObjectChangeSet changeset) {
    this.object = object;
    this.changeset = changeset;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ObjectChange that = (ObjectChange) o;
    // The object must be non-null here and in hashCode, since both dereference it without a check.
    if (!object.equals(that.object)) return false;
    return changeset != null ? changeset.equals(that.changeset) : that.changeset == null;
  }

  @Override public int hashCode() {
    int result = object.hashCode();
    result = 31 * result + (changeset != null ? changeset.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "ObjectChange{" + "object=" + object + ", changeset=" + changeset + '}';
  }
}
