/*
 * Keeps the in-memory data of each Realm path in a static registry that the other stub classes
 * share. Objects are kept as the model instances themselves and are read and written through
 * reflection over their non-static, non-transient, non-synthetic fields; a @PrimaryKey field is
 * used to find an existing row. A write transaction takes the write lock and records a Snapshot of
 * every row, every field value and every list's contents. Cancel writes that snapshot back. Commit
 * first stores unmanaged models that were newly linked from stored ones, then diffs against the
 * snapshot and bumps version if anything changed, which makes RealmResults recompute. After the
 * lock is released, each registration gets the Changes, either on the committing thread or posted
 * to its own thread's Looper, and then the tasks queued with runOutsideTransaction for that thread
 * are run.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the in-memory stand-in for Realm Java (not a Realm API class): the data of one Realm
 * path, shared by every Realm instance opened on it in this process.
 *
 * Objects are stored as the model objects themselves: copyToRealm and insert store deep copies,
 * queries return the stored ("managed") objects, and copyFromRealm hands out deep copies. Fields
 * are read and written by reflection (every non-static, non-transient field is stored; a field
 * marked @PrimaryKey identifies an object). A write transaction takes the store's write lock and
 * a snapshot; cancelling restores the snapshot, committing compares with it, stores objects
 * newly linked from stored ones, and tells the change listeners.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS_BY_NAME = new ConcurrentHashMap<>();

    final String path;
    private long schemaVersion;
    /** Bumped by every change; RealmResults recompute when it moved. */
    volatile long version;

    private final LinkedHashMap<Class<?>, ArrayList<Object>> tables = new LinkedHashMap<>();
    private final IdentityHashMap<Object, Class<?>> rows = new IdentityHashMap<>();
    /** Deleted objects that are no RealmObject (a RealmObject keeps its store in realm$store). */
    private final Set<Object> deletedModels = Collections.newSetFromMap(new IdentityHashMap<>());

    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread writer;
    private Snapshot snapshot;
    private final Map<Thread, ArrayDeque<Runnable>> afterTransaction = new HashMap<>();

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store;
        boolean wipe = false;
        synchronized (STORES) {
            store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration.getPath(), configuration.getSchemaVersion());
                STORES.put(configuration.getPath(), store);
            } else if (store.schemaVersion != configuration.getSchemaVersion()) {
                wipe = configuration.shouldDeleteRealmIfMigrationNeeded();
                store.schemaVersion = configuration.getSchemaVersion();
            }
        }
        if (wipe) {
            store.wipe();
        }
        return store;
    }

    /** The store holding this object (also after it was deleted), or null if unmanaged. */
    static RealmStore of(Object object) {
        Object target = observed(object);
        if (target == null) {
            return null;
        }
        if (target instanceof RealmObject) {
            return ((RealmObject) target).realm$store;
        }
        List<RealmStore> stores;
        synchronized (STORES) {
            stores = new ArrayList<>(STORES.values());
        }
        for (RealmStore store : stores) {
            synchronized (store) {
                if (store.rows.containsKey(target) || store.deletedModels.contains(target)) {
                    return store;
                }
            }
        }
        return null;
    }

    static Object observed(Object object) {
        return object instanceof DynamicRealmObject ? ((DynamicRealmObject) object).target : object;
    }

    static boolean isManaged(Object object) {
        return of(object) != null;
    }

    static boolean isValid(Object object) {
        RealmStore store = of(object);
        if (store == null) {
            return true;
        }
        synchronized (store) {
            return store.rows.containsKey(observed(object));
        }
    }

    // ---------------------------------------------------------------- reflection

    static Field[] fields(Class<?> type) {
        Field[] cached = FIELDS.get(type);
        if (cached != null) {
            return cached;
        }
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> result = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                result.add(f);
            }
        }
        cached = result.toArray(new Field[0]);
        Map<String, Field> byName = new HashMap<>();
        for (Field f : cached) {
            byName.put(f.getName(), f);
        }
        FIELDS_BY_NAME.put(type, byName);
        FIELDS.put(type, cached);
        return cached;
    }

    static Field field(Class<?> type, String name) {
        fields(type);
        return FIELDS_BY_NAME.get(type).get(name);
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object object, Field f, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored field of the object by name (fields first, then realmGet$name/getName/isName). */
    static Object readNamed(Object object, String name) {
        Field f = field(object.getClass(), name);
        if (f != null) {
            return read(object, f);
        }
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String accessor : new String[]{"realmGet$" + name, "get" + cap, "is" + cap}) {
            try {
                java.lang.reflect.Method m = object.getClass().getMethod(accessor);
                return m.invoke(object);
            } catch (NoSuchMethodException ignored) {
                // next
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' does not exist in class "
                + object.getClass().getSimpleName() + ".");
    }

    /**
     * The values at a dotted field path. Links through lists yield every element, so a condition
     * holds when any value matches, as in Realm's link queries.
     */
    static List<Object> values(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                Object v = readNamed(o, segment);
                if (v instanceof RealmList) {
                    next.addAll(((RealmList<?>) v).items);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static <T> T instantiate(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object copyScalar(Object v) {
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        }
        return v;
    }

    // ---------------------------------------------------------------- tables

    synchronized List<Object> table(Class<?> type) {
        ArrayList<Object> t = tables.get(type);
        return t == null ? new ArrayList<>() : new ArrayList<>(t);
    }

    synchronized boolean contains(Object object) {
        return rows.containsKey(object);
    }

    private void addRow(Object object) {
        rows.put(object, object.getClass());
        tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        if (object instanceof RealmObject) {
            ((RealmObject) object).realm$store = this;
        }
        deletedModels.remove(object);
    }

    /** A deleted object stays managed (by this store) but is no longer valid. */
    private void markDeleted(Object object) {
        if (!(object instanceof RealmObject)) {
            deletedModels.add(object);
        }
    }

    private synchronized void wipe() {
        for (Object o : rows.keySet()) {
            markDeleted(o);
        }
        rows.clear();
        tables.clear();
        version++;
    }

    // ---------------------------------------------------------------- transactions

    boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    boolean anyTransaction() {
        return writer != null;
    }

    void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void begin() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        synchronized (this) {
            writer = Thread.currentThread();
            snapshot = new Snapshot();
        }
    }

    void commit() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changes can only be committed inside a write transaction.");
        }
        Changes changes;
        synchronized (this) {
            adoptLinked();
            changes = snapshot.diff();
            snapshot = null;
            writer = null;
            if (!changes.isEmpty()) {
                version++;
            }
        }
        writeLock.unlock();
        if (!changes.isEmpty()) {
            notifyListeners(changes);
        }
        runAfterTransaction();
    }

    void cancel() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        synchronized (this) {
            snapshot.restore();
            snapshot = null;
            writer = null;
            version++;
        }
        writeLock.unlock();
        runAfterTransaction();
    }

    /** Runs the task now, or after this thread's open transaction on this store ends. */
    void runOutsideTransaction(Runnable task) {
        if (!isInTransaction()) {
            task.run();
            return;
        }
        synchronized (afterTransaction) {
            afterTransaction.computeIfAbsent(Thread.currentThread(), k -> new ArrayDeque<>()).add(task);
        }
    }

    private void runAfterTransaction() {
        while (!isInTransaction()) {
            Runnable next;
            synchronized (afterTransaction) {
                ArrayDeque<Runnable> queue = afterTransaction.get(Thread.currentThread());
                next = queue == null ? null : queue.poll();
            }
            if (next == null) {
                return;
            }
            next.run();
        }
    }

    /**
     * Objects and lists set into stored objects during the transaction become stored too (the
     * real library copies them in when they are set).
     */
    private void adoptLinked() {
        ArrayDeque<Object> work = new ArrayDeque<>(rows.keySet());
        while (!work.isEmpty()) {
            Object o = work.poll();
            for (Field f : fields(o.getClass())) {
                Object v = read(o, f);
                if (v instanceof RealmList) {
                    RealmList<?> list = (RealmList<?>) v;
                    list.store = this;
                    for (Object e : list.items) {
                        if (adoptable(e)) {
                            addRow(e);
                            work.add(e);
                        }
                    }
                } else if (adoptable(v)) {
                    addRow(v);
                    work.add(v);
                }
            }
        }
    }

    private boolean adoptable(Object v) {
        return v instanceof RealmModel && !(v instanceof DynamicRealmObject) && !rows.containsKey(v)
                && of(v) == null;
    }

    // ---------------------------------------------------------------- copying in and out

    /** copyToRealm / copyToRealmOrUpdate / insert: stores a deep copy and returns it. */
    synchronized Object copyIn(Object source, boolean update, IdentityHashMap<Object, Object> done) {
        checkWrite();
        Object result = copyInObject(source, update, done);
        version++;
        return result;
    }

    private Object copyInObject(Object source, boolean update, IdentityHashMap<Object, Object> done) {
        if (source == null) {
            return null;
        }
        if (rows.containsKey(source)) {
            return source;
        }
        RealmStore owner = of(source);
        if (owner != null) {
            if (owner != this) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            throw new IllegalArgumentException("Only valid managed objects can be copied: the object was deleted.");
        }
        Object mapped = done.get(source);
        if (mapped != null) {
            return mapped;
        }
        Class<?> type = source.getClass();
        Object target = null;
        Field pk = primaryKey(type);
        if (pk != null) {
            Object key = read(source, pk);
            target = findByPrimaryKey(type, pk, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
            }
        }
        if (target == null) {
            target = instantiate(type);
            addRow(target);
        }
        done.put(source, target);
        for (Field f : fields(type)) {
            Object value = read(source, f);
            // A managed object's list is never null: a missing list is stored empty, as Realm does.
            if (value == null && f.getType() == RealmList.class) {
                value = new RealmList<>();
            }
            write(target, f, copyInValue(value, update, done));
        }
        return target;
    }

    private Object copyInValue(Object value, boolean update, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyInObject(value, update, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object e : ((RealmList<?>) value).items) {
                copy.items.add(copyInValue(e, update, done));
            }
            copy.store = this;
            return copy;
        }
        return copyScalar(value);
    }

    /** Adds an element to a stored list: an unmanaged object is copied in first. */
    synchronized Object copyInElement(Object element) {
        if (element instanceof RealmModel && !rows.containsKey(element)) {
            boolean update = primaryKey(element.getClass()) != null;
            return copyInObject(element, update, new IdentityHashMap<>());
        }
        return element;
    }

    private Object findByPrimaryKey(Class<?> type, Field pk, Object key) {
        ArrayList<Object> t = tables.get(type);
        if (t == null) {
            return null;
        }
        for (Object o : t) {
            if (java.util.Objects.equals(read(o, pk), key)) {
                return o;
            }
        }
        return null;
    }

    /** copyFromRealm: a deep, unmanaged copy; shared objects stay shared within one call. */
    static Object copyOut(Object source, IdentityHashMap<Object, Object> done) {
        if (source == null) {
            return null;
        }
        Object mapped = done.get(source);
        if (mapped != null) {
            return mapped;
        }
        Object target = instantiate(source.getClass());
        done.put(source, target);
        for (Field f : fields(source.getClass())) {
            write(target, f, copyOutValue(read(source, f), done));
        }
        return target;
    }

    private static Object copyOutValue(Object value, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyOut(value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object e : ((RealmList<?>) value).items) {
                copy.items.add(copyOutValue(e, done));
            }
            return copy;
        }
        return copyScalar(value);
    }

    // ---------------------------------------------------------------- deleting

    /** Deletes the objects; links to them become null and lists drop them. */
    synchronized void delete(Collection<?> victims) {
        checkWrite();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object v : victims) {
            Object target = observed(v);
            if (rows.containsKey(target)) {
                gone.add(target);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (Object o : gone) {
            rows.remove(o);
            markDeleted(o);
        }
        for (ArrayList<Object> t : tables.values()) {
            t.removeIf(gone::contains);
        }
        for (Object o : rows.keySet()) {
            for (Field f : fields(o.getClass())) {
                Object v = read(o, f);
                if (v instanceof RealmList) {
                    ((RealmList<?>) v).items.removeIf(gone::contains);
                } else if (v != null && gone.contains(v)) {
                    write(o, f, null);
                }
            }
        }
        version++;
    }

    synchronized void deleteAll() {
        checkWrite();
        for (Object o : rows.keySet()) {
            markDeleted(o);
        }
        rows.clear();
        tables.clear();
        version++;
    }

    synchronized void delete(Class<?> type) {
        delete(table(type));
    }

    /** Stored lists changed directly (add/remove on a managed RealmList). */
    void touched() {
        version++;
    }

    // ---------------------------------------------------------------- snapshots and changes

    private final class Snapshot {
        final LinkedHashMap<Class<?>, ArrayList<Object>> tablesBefore = new LinkedHashMap<>();
        final IdentityHashMap<Object, Object[]> values = new IdentityHashMap<>();
        final IdentityHashMap<RealmList<?>, ArrayList<Object>> lists = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, ArrayList<Object>> e : tables.entrySet()) {
                tablesBefore.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            for (Object o : rows.keySet()) {
                Field[] fs = fields(o.getClass());
                Object[] vs = new Object[fs.length];
                for (int i = 0; i < fs.length; i++) {
                    vs[i] = read(o, fs[i]);
                    if (vs[i] instanceof RealmList && !lists.containsKey(vs[i])) {
                        lists.put((RealmList<?>) vs[i], new ArrayList<>(((RealmList<?>) vs[i]).items));
                    }
                }
                values.put(o, vs);
            }
        }

        Changes diff() {
            Changes changes = new Changes();
            for (Object o : rows.keySet()) {
                Object[] before = values.get(o);
                if (before == null) {
                    changes.inserted.add(o);
                    continue;
                }
                Field[] fs = fields(o.getClass());
                List<String> changed = null;
                for (int i = 0; i < fs.length; i++) {
                    Object now = read(o, fs[i]);
                    if (differs(before[i], now)) {
                        if (changed == null) {
                            changed = new ArrayList<>();
                        }
                        changed.add(fs[i].getName());
                    }
                }
                if (changed != null) {
                    changes.changed.put(o, changed.toArray(new String[0]));
                }
            }
            for (Object o : values.keySet()) {
                if (!rows.containsKey(o)) {
                    changes.deleted.add(o);
                }
            }
            return changes;
        }

        private boolean differs(Object before, Object now) {
            if (now instanceof RealmList) {
                if (before != now) {
                    return true;
                }
                ArrayList<Object> items = lists.get(now);
                return items == null || !sameItems(items, ((RealmList<?>) now).items);
            }
            if (before instanceof RealmModel || now instanceof RealmModel) {
                return before != now;
            }
            if (before instanceof byte[] && now instanceof byte[]) {
                return !Arrays.equals((byte[]) before, (byte[]) now);
            }
            return !java.util.Objects.equals(before, now);
        }

        void restore() {
            for (Object o : rows.keySet()) {
                if (!values.containsKey(o)) {
                    markDeleted(o);
                }
            }
            rows.clear();
            tables.clear();
            for (Map.Entry<Class<?>, ArrayList<Object>> e : tablesBefore.entrySet()) {
                tables.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            for (Map.Entry<Object, Object[]> e : values.entrySet()) {
                Object o = e.getKey();
                rows.put(o, o.getClass());
                deletedModels.remove(o);
                Field[] fs = fields(o.getClass());
                for (int i = 0; i < fs.length; i++) {
                    write(o, fs[i], e.getValue()[i]);
                }
            }
            for (Map.Entry<RealmList<?>, ArrayList<Object>> e : lists.entrySet()) {
                @SuppressWarnings("unchecked")
                List<Object> items = (List<Object>) e.getKey().items;
                items.clear();
                items.addAll(e.getValue());
            }
        }
    }

    static boolean sameItems(List<?> a, List<?> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x instanceof RealmModel || y instanceof RealmModel ? x != y : !java.util.Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
    }

    /** What one commit changed. */
    static final class Changes {
        final IdentityHashMap<Object, String[]> changed = new IdentityHashMap<>();
        final Set<Object> inserted = Collections.newSetFromMap(new IdentityHashMap<>());
        final Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());

        boolean isEmpty() {
            return changed.isEmpty() && inserted.isEmpty() && deleted.isEmpty();
        }

        /** True when a changed or deleted object can be reached from one of the roots. */
        boolean reaches(Collection<?> roots) {
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            ArrayDeque<Object> work = new ArrayDeque<>();
            for (Object r : roots) {
                if (r != null) {
                    work.add(r);
                }
            }
            while (!work.isEmpty()) {
                Object o = work.poll();
                if (!seen.add(o)) {
                    continue;
                }
                if (changed.containsKey(o) || deleted.contains(o)) {
                    return true;
                }
                for (Field f : fields(o.getClass())) {
                    Object v = read(o, f);
                    if (v instanceof RealmModel) {
                        work.add(v);
                    } else if (v instanceof RealmList) {
                        for (Object e : ((RealmList<?>) v).items) {
                            if (e instanceof RealmModel) {
                                work.add(e);
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    static final class ChangeSet implements ObjectChangeSet {
        private final boolean deleted;
        private final String[] fields;

        ChangeSet(boolean deleted, String[] fields) {
            this.deleted = deleted;
            this.fields = fields;
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public String[] getChangedFields() {
            return fields.clone();
        }

        @Override
        public boolean isFieldChanged(String fieldName) {
            return Arrays.asList(fields).contains(fieldName);
        }

        @Override
        public String toString() {
            return "ObjectChangeSet{deleted=" + deleted + ", changedFields=" + Arrays.toString(fields) + "}";
        }
    }

    // ---------------------------------------------------------------- listeners

    /**
     * A listener and the thread that registered it. After a commit it is called at once on that
     * thread, or posted to that thread's Looper when another thread committed.
     */
    private abstract static class Registration {
        final Thread thread = Thread.currentThread();
        final Looper looper = Looper.myLooper();
        final Realm owner;
        final Object listener;
        volatile boolean removed;

        Registration(Realm owner, Object listener) {
            this.owner = owner;
            this.listener = listener;
        }

        abstract void deliver(Changes changes);
    }

    private final class ResultsRegistration extends Registration {
        final RealmResults<?> results;
        List<Object> last;

        ResultsRegistration(RealmResults<?> results, Object listener) {
            super(results.realm, listener);
            this.results = results;
            this.last = results.current();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        void deliver(Changes changes) {
            List<Object> now = results.current();
            boolean fire = !sameItems(last, now) || changes.reaches(now);
            last = now;
            if (fire) {
                ((RealmChangeListener) listener).onChange(results);
            }
        }
    }

    private final class ObjectRegistration extends Registration {
        final Object target;
        final Object delivered;

        ObjectRegistration(Object delivered, Object listener) {
            super(Realm.cached(RealmStore.this), listener);
            this.delivered = delivered;
            this.target = observed(delivered);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        void deliver(Changes changes) {
            ChangeSet changeSet;
            if (changes.deleted.contains(target)) {
                changeSet = new ChangeSet(true, new String[0]);
                registrations.remove(this);
            } else if (changes.changed.containsKey(target)) {
                changeSet = new ChangeSet(false, changes.changed.get(target));
            } else if (changes.reaches(Collections.singletonList(target))) {
                changeSet = new ChangeSet(false, new String[0]);
            } else {
                return;
            }
            if (listener instanceof RealmObjectChangeListener) {
                ((RealmObjectChangeListener) listener).onChange((RealmModel) delivered, changeSet);
            } else {
                ((RealmChangeListener) listener).onChange(delivered);
            }
        }
    }

    void addResultsListener(RealmResults<?> results, Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        registrations.add(new ResultsRegistration(results, listener));
    }

    void removeResultsListener(RealmResults<?> results, Object listener) {
        for (Registration r : registrations) {
            if (r instanceof ResultsRegistration && ((ResultsRegistration) r).results == results
                    && (listener == null || r.listener == listener)) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    void addObjectListener(Object object, Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        registrations.add(new ObjectRegistration(object, listener));
    }

    void removeObjectListener(Object object, Object listener) {
        Object target = observed(object);
        for (Registration r : registrations) {
            if (r instanceof ObjectRegistration && ((ObjectRegistration) r).target == target
                    && (listener == null || r.listener == listener)) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    /** A closed Realm instance tells nobody any more. */
    void removeListenersOf(Realm realm) {
        for (Registration r : registrations) {
            if (r.owner == realm) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    private void notifyListeners(final Changes changes) {
        for (final Registration r : registrations) {
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    if (!r.removed && (r.owner == null || !r.owner.isClosed())) {
                        r.deliver(changes);
                    }
                }
            };
            // A listener registered on a thread without a Looper is called right here, on the
            // committing thread. Realm itself refuses to add change listeners on a thread that has
            // no Looper and throws IllegalStateException instead.
            if (r.thread == Thread.currentThread() || r.looper == null) {
                delivery.run();
            } else {
                new Handler(r.looper).post(delivery);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RealmStore{" + path);
        synchronized (this) {
            for (Iterator<Map.Entry<Class<?>, ArrayList<Object>>> it = tables.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Class<?>, ArrayList<Object>> e = it.next();
                sb.append(", ").append(e.getKey().getSimpleName()).append('=').append(e.getValue().size());
            }
        }
        return sb.append('}').toString();
    }
}
