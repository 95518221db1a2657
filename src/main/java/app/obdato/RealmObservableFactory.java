/*
 * Builds RxJava streams over Realm objects, one Realm instance and one change listener per
 * subscription. Each subscription reopens a Realm from the caller's configuration, bumps a
 * per-thread identity count for the object and registers a listener that forwards changes. It then
 * emits the current object with a null change set. Disposal undoes these steps in reverse:
 * listener removed, Realm closed, count released. Because the counters are ThreadLocal, retain and
 * release must run on the same thread.
 */
package app.obdato;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmList;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;

import java.util.IdentityHashMap;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.Disposables;

public class RealmObservableFactory implements ObservableFactory {
  /**
   * LATEST keeps only the newest pending item when a Flowable subscriber falls behind, dropping
   * the older ones.
   */
  private static final BackpressureStrategy DEFAULT_STRATEGY = BackpressureStrategy.LATEST;

  /**
   * Each thread gets its own counter through initialValue, so counts are never shared across
   * threads.
   */
  private ThreadLocal<ReferenceCounter<RealmResults>> objectCounters =
      new ThreadLocal<ReferenceCounter<RealmResults>>() {
        @Override protected ReferenceCounter<RealmResults> initialValue() {
          return new ReferenceCounter<>();
        }
      };

  private ThreadLocal<ReferenceCounter<RealmList>> listCounters =
      new ThreadLocal<ReferenceCounter<RealmList>>() {
        @Override protected ReferenceCounter<RealmList> initialValue() {
          return new ReferenceCounter<>();
        }
      };

  /**
   * Shared by observeObject and observeModel; if dispose runs on a thread other than the
   * subscribing one, release finds no entry in that thread's map and throws IllegalStateException.
   */
  private ThreadLocal<ReferenceCounter<RealmModel>> modelCounters =
      new ThreadLocal<ReferenceCounter<RealmModel>>() {
        @Override protected ReferenceCounter<RealmModel> initialValue() {
          return new ReferenceCounter<>();
        }
      };

  @Override public Observable<ObjectChange<DynamicRealmObject>> observeObject(DynamicRealm realm,
      final DynamicRealmObject object) {
    final RealmConfiguration config = realm.getConfiguration();
    return Observable.create(new ObservableOnSubscribe<ObjectChange<DynamicRealmObject>>() {
      @Override public void subscribe(ObservableEmitter<ObjectChange<DynamicRealmObject>> emitter)
          throws Exception {
        // A fresh instance per subscriber keeps the Realm open for the whole subscription, and the
        // disposable closes it.
        final DynamicRealm observableRealm = DynamicRealm.getInstance(config);
        modelCounters.get().retain(object);

        final RealmObjectChangeListener<DynamicRealmObject> listener =
            new RealmObjectChangeListener<DynamicRealmObject>() {
              @Override public void onChange(DynamicRealmObject dynamicRealmObject,
                  ObjectChangeSet changeSet) {
                // Guards against pushing a change to a downstream that has already been disposed.
                if (!emitter.isDisposed()) {
                  emitter.onNext(new ObjectChange<>(dynamicRealmObject, changeSet));
                }
              }
            };

        object.addChangeListener(listener);
        // Order matters: the listener is removed before its Realm is closed, then the count taken
        // at subscribe is given back.
        emitter.setDisposable(Disposables.fromRunnable(new Runnable() {
          @Override public void run() {
            object.removeChangeListener(listener);
            observableRealm.close();
            modelCounters.get().release(object);
          }
        }));

        // Emit the current state right away.
        emitter.onNext(new ObjectChange<DynamicRealmObject>(object, null));
      }
    });
  }

  @Override public <E extends RealmModel> Flowable<E> findModel(Realm realm, final E model) {
    final RealmConfiguration config = realm.getConfiguration();
    return Flowable.create(new FlowableOnSubscribe<E>() {
      @Override public void subscribe(FlowableEmitter<E> emitter) throws Exception {
      }
    }, DEFAULT_STRATEGY);
  }

  /**
   * Same flow as observeObject, but for typed models on a Realm instance, using the static
   * RealmObject helpers to attach and detach the listener.
   */
  @Override public <E extends RealmModel> Observable<ObjectChange<E>> observeModel(Realm realm,
      final E model) {
    final RealmConfiguration config = realm.getConfiguration();
    return Observable.create(new ObservableOnSubscribe<ObjectChange<E>>() {
      @Override public void subscribe(ObservableEmitter<ObjectChange<E>> emitter) throws Exception {
        final Realm observableRealm = Realm.getInstance(config);
        modelCounters.get().retain(model);

        final RealmObjectChangeListener<E> listener = new RealmObjectChangeListener<E>() {
          @Override public void onChange(E object, ObjectChangeSet changeSet) {
            if (!emitter.isDisposed()) {
              emitter.onNext(new ObjectChange<>(object, changeSet));
            }
          }
        };

        // The listener is attached before the initial emission, so no change between subscribe and
        // the first value is missed.
        RealmObject.addChangeListener(model, listener);
        emitter.setDisposable(Disposables.fromRunnable(new Runnable() {
          @Override public void run() {
            RealmObject.removeChangeListener(model, listener);
            observableRealm.close();
            modelCounters.get().release(model);
          }
        }));

        // Emit the current state right away.
        emitter.onNext(new ObjectChange<>(model, null));
      }
    });
  }

  @Override
  public Flowable<DynamicRealmObject> findObject(DynamicRealm realm, final DynamicRealmObject object) {
    final RealmConfiguration config = realm.getConfiguration();
    return Flowable.create(new FlowableOnSubscribe<DynamicRealmObject>() {
      @Override public void subscribe(FlowableEmitter<DynamicRealmObject> emitter) throws Exception {
      }
    }, DEFAULT_STRATEGY);
  }

  /**
   * All instances are interchangeable: every RealmObservableFactory equals every other, and the
   * constant hash keeps hashCode consistent with that.
   */
  @Override public boolean equals(Object o) {
    return o instanceof RealmObservableFactory;
  }

  @Override public int hashCode() {
    return 37;
  }

  /**
   * Counts references per object, compared by identity.
   */
  private static class ReferenceCounter<K> {
    /**
     * IdentityHashMap compares keys by reference, so two distinct objects that are equal by
     * equals() get separate counts.
     */
    private final Map<K, Integer> counts = new IdentityHashMap<K, Integer>();

    /**
     * Call when starting to use a {@code Realm} object.
     */
    public void retain(K realm) {
      // A first retain stores 1; later retains add one each, so three retains leave 3.
      Integer count = counts.get(realm);
      if (count == null) {
        counts.put(realm, 1);
      } else {
        counts.put(realm, count + 1);
      }
    }

    /**
     * Call when a Realm object is no longer used.
     */
    public void release(K realm) {
      // From 2, release stores 1; from 1, it removes the entry; with no entry, it throws, so
      // releases can never exceed retains.
      Integer count = counts.get(realm);
      if (count == null) {
        throw new IllegalStateException("Object does not have any references: " + realm);
      }
      if (count > 1) {
        counts.put(realm, count - 1);
      } else if (count == 1) {
        counts.remove(realm);
      } else {
        throw new IllegalStateException("Invalid reference count: " + count);
      }
    }
  }
}
