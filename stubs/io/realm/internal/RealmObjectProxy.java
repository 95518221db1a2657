package io.realm.internal;

import io.realm.RealmModel;

/**
 * Stand-in for io.realm.internal.RealmObjectProxy of Realm Java. The real library stores data
 * through generated proxy subclasses of the models; the in-memory stand-in stores the model
 * objects themselves, so no class implements this and the models' "instanceof RealmObjectProxy"
 * branches are not taken.
 */
public interface RealmObjectProxy extends RealmModel {
    void realm$injectObjectContext();
}
