/*
 * Contract for turning Realm objects into RxJava streams: two methods observe an object with its
 * change sets, and two return a Flowable of the object itself, for dynamic and typed Realms.
 */
package app.obdato;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

public interface ObservableFactory {
  /**
   * Implementations emit ObjectChange values, so subscribers see which fields changed as well as
   * the object.
   */
  Observable<ObjectChange<DynamicRealmObject>> observeObject(DynamicRealm realm,
      final DynamicRealmObject object);

  <E extends RealmModel> Flowable<E> findModel(Realm realm, final E model);

  <E extends RealmModel> Observable<ObjectChange<E>> observeModel(Realm realm, final E model);

  Flowable<DynamicRealmObject> findObject(DynamicRealm realm, final DynamicRealmObject object);
}
