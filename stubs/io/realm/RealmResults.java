package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for io.realm.RealmResults of Realm Java (in-memory, see RealmStore): the live result
 * of a query. It reruns the query whenever the Realm changed, so it always shows the current
 * data; iterating walks over the result as it was when the iteration began. Change listeners are
 * called after a commit that changed the result or an object reachable from it.
 */
public class RealmResults<E> extends AbstractList<E> {

    final Realm realm;
    private final RealmQuery<E> query;
    private List<Object> rows;
    private long rowsVersion = -1;

    RealmResults(RealmQuery<E> query) {
        this.realm = query.realm;
        this.query = query;
    }

    /** The current rows, recomputed when the store changed (and inside write transactions). */
    synchronized List<Object> current() {
        RealmStore store = query.store;
        long v = store.version;
        if (rows == null || rowsVersion != v || store.anyTransaction()) {
            rows = query.evaluate();
            rowsVersion = v;
        }
        return new ArrayList<>(rows);
    }

    private synchronized List<Object> rows() {
        current();
        return rows;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int location) {
        return (E) rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        return (Iterator<E>) current().iterator();
    }

    public E first() {
        List<Object> now = rows();
        if (now.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    @SuppressWarnings("unchecked")
    public E first(E defaultValue) {
        List<Object> now = rows();
        return now.isEmpty() ? defaultValue : (E) now.get(0);
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public boolean isManaged() {
        return true;
    }

    /** Queries run synchronously, so results are always loaded. */
    public boolean isLoaded() {
        return true;
    }

    public boolean load() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        List<Object> now = current();
        if (now.isEmpty()) {
            query.store.checkWrite();
            return false;
        }
        query.store.delete(now);
        return true;
    }

    public boolean deleteFirstFromRealm() {
        List<Object> now = current();
        query.store.checkWrite();
        if (now.isEmpty()) {
            return false;
        }
        query.store.delete(java.util.Collections.singletonList(now.get(0)));
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.store.addResultsListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        query.store.removeResultsListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.store.removeResultsListener(this, null);
    }
}
