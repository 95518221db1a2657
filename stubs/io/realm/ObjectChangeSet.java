package io.realm;

/**
 * Stand-in for io.realm.ObjectChangeSet of Realm Java: what a commit changed in one object.
 */
public interface ObjectChangeSet {
    boolean isDeleted();

    String[] getChangedFields();

    boolean isFieldChanged(String fieldName);
}
