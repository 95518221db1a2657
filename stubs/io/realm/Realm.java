/*
 * Every read and write goes to the RealmStore looked up by the configuration's path; this class
 * adds a per-thread instance cache, open counting and the checks made before each call. A
 * thread-local map from path to instance backs getInstance, cached and close. When the open count
 * reaches zero, close removes the instance from that map and detaches its listeners from the
 * store. The async transaction path reuses that same per-thread cache on the calling thread, where
 * Realm would open a separate instance on a worker thread.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for io.realm.Realm of Realm Java (realm-android-library 10.x), whose native library is
 * built for Android only and can't load under Robolectric. This Realm keeps its data in memory
 * (see RealmStore): every instance opened with the same configuration path in the process sees
 * the same data, which lasts until the process ends.
 *
 * As in the real library, getInstance hands the same thread the same instance, counting the
 * opens, and close releases one of them. Writes need a write transaction. executeTransactionAsync
 * runs the transaction at once (after this thread's open transaction, if any) and posts its
 * callbacks to the calling thread's Looper.
 */
public class Realm implements Closeable {

    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    private final RealmConfiguration configuration;
    final RealmStore store;
    private int openCount = 1;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration);
    }

    /**
     * Remembers the application context and makes default.realm the default configuration. A
     * later call with another application (a new test) starts over with that one.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != app) {
            applicationContext = app;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            throw new IllegalStateException("Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> open = INSTANCES.get();
        Realm realm = open.get(configuration.getPath());
        // The cache is keyed by path alone, so a second, different configuration with the same
        // path gets the cached instance. Realm instead throws IllegalArgumentException when
        // configurations that differ open the same file.
        if (realm != null && !realm.closed) {
            realm.openCount++;
            return realm;
        }
        realm = new Realm(configuration);
        open.put(configuration.getPath(), realm);
        return realm;
    }

    /** This thread's open instance on the store, or null. */
    static Realm cached(RealmStore store) {
        Realm realm = INSTANCES.get().get(store.path);
        return realm != null && !realm.closed ? realm : null;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Releases one open of this instance; the last one closes it, cancels an open transaction and
     * removes the change listeners registered through it.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (--openCount > 0) {
            return;
        }
        if (store.isInTransaction()) {
            store.cancel();
        }
        closed = true;
        Map<String, Realm> open = INSTANCES.get();
        if (open.get(configuration.getPath()) == this) {
            open.remove(configuration.getPath());
        }
        store.removeListenersOf(this);
    }

    private void checkIfValid() {
        // Only closing is checked here. Realm also throws when an instance is used from a thread
        // other than the one that opened it, which this stub never does.
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    // ---------------------------------------------------------------- transactions

    public boolean isInTransaction() {
        // A closed instance answers false here, whereas Realm's isInTransaction first checks
        // validity and throws IllegalStateException on a closed instance.
        return !closed && store.isInTransaction();
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        if (onSuccess == null) {
            throw new IllegalArgumentException("onSuccess callback can't be null");
        }
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        if (onError == null) {
            throw new IllegalArgumentException("onError callback can't be null");
        }
        return executeTransactionAsync(transaction, null, onError);
    }

    public RealmAsyncTask executeTransactionAsync(final Transaction transaction,
            final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final Looper looper = Looper.myLooper();
        final AsyncTask task = new AsyncTask();
        store.runOutsideTransaction(new Runnable() {
            @Override
            public void run() {
                if (task.cancelled) {
                    return;
                }
                Throwable failure = null;
                // Realm runs the transaction on a worker thread with its own instance. Here, if
                // this instance is still open, getInstance on the calling thread returns this same
                // instance with one more open, and the close below takes that open back.
                Realm bgRealm = Realm.getInstance(configuration);
                try {
                    bgRealm.beginTransaction();
                    try {
                        transaction.execute(bgRealm);
                        bgRealm.commitTransaction();
                    } catch (Throwable e) {
                        failure = e;
                        if (bgRealm.isInTransaction()) {
                            bgRealm.cancelTransaction();
                        }
                    }
                } finally {
                    bgRealm.close();
                }
                final Throwable error = failure;
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        } else {
                            throw new IllegalStateException("Async transaction failed", error);
                        }
                    }
                };
                if (looper != null) {
                    new Handler(looper).post(callback);
                } else {
                    callback.run();
                }
            }
        });
        return task;
    }

    private static final class AsyncTask implements RealmAsyncTask {
        volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    // ---------------------------------------------------------------- queries

    public <E extends RealmModel> RealmQuery<E> where(final Class<E> clazz) {
        checkIfValid();
        if (clazz == null) {
            throw new IllegalArgumentException("Non-null class required.");
        }
        return new RealmQuery<>(this, store, clazz, () -> store.table(clazz));
    }

    // ---------------------------------------------------------------- writing

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkObject(object);
        return (E) store.copyIn(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        return copyAll(objects, false);
    }

    /** Like copyToRealm, but an object whose @PrimaryKey value is stored already is updated. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkObject(object);
        checkHasPrimaryKey(object.getClass());
        return (E) store.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        // Unlike the single-object overload and Realm's list version, which calls it per object,
        // copyAll does not check that each class has a @PrimaryKey.
        return copyAll(objects, true);
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        copyAll(objects, false);
    }

    /** Stores the object, updating objects with stored @PrimaryKey values. */
    public void insertOrUpdate(RealmModel object) {
        checkObject(object);
        store.copyIn(object, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        copyAll(objects, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> List<E> copyAll(Iterable<E> objects, boolean update) {
        checkIfValid();
        if (objects == null) {
            return new ArrayList<>(0);
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            checkObject(object);
            result.add((E) store.copyIn(object, update, done));
        }
        return result;
    }

    /** Stores the objects of a JSON array (field names as keys), as copyToRealm does. */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, String json) {
        checkIfValid();
        if (clazz == null || json == null || json.length() == 0) {
            return;
        }
        Gson gson = new Gson();
        JsonArray array = gson.fromJson(json, JsonArray.class);
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (JsonElement element : array) {
            store.copyIn(gson.fromJson(element, clazz), false, done);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        store.checkWrite();
        store.delete(clazz);
    }

    public void deleteAll() {
        checkIfValid();
        store.deleteAll();
    }

    // ---------------------------------------------------------------- reading out

    /** A deep copy that is not managed: it stays readable after close and does not follow changes. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        checkValidManaged(realmObject);
        return (E) RealmStore.copyOut(realmObject, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        if (realmObjects == null) {
            return new ArrayList<>(0);
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : realmObjects) {
            checkValidManaged(object);
            result.add((E) RealmStore.copyOut(object, done));
        }
        return result;
    }

    private void checkObject(Object object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmStore.primaryKey(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
        }
    }

    private static void checkValidManaged(Object object) {
        if (object == null || !RealmStore.isManaged(object) || !RealmStore.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /** A block of writes that executeTransaction runs inside one write transaction. */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
