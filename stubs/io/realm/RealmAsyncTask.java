package io.realm;

/**
 * Stand-in for io.realm.RealmAsyncTask of Realm Java: handle of an asynchronous transaction.
 */
public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
