package io.realm;

import java.util.ArrayList;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * Stand-in for io.realm.RealmList of Realm Java (in-memory, see RealmStore): a list field of a
 * model. Unmanaged it is a plain list; once its owner is stored it is managed: changing it then
 * needs a write transaction, and an unmanaged object added to it is copied into the Realm.
 */
public class RealmList<E> extends AbstractList<E> implements RandomAccess {

    final ArrayList<E> items = new ArrayList<>();
    /** Set when the list belongs to a stored object. */
    transient RealmStore store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        items.addAll(Arrays.asList(objects));
    }

    public boolean isManaged() {
        return store != null;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E element) {
        items.add(location, managedElement(element));
        modCount++;
        touched();
    }

    @Override
    public E set(int location, E element) {
        E old = items.set(location, managedElement(element));
        touched();
        return old;
    }

    @Override
    public E remove(int location) {
        checkWrite();
        E old = items.remove(location);
        modCount++;
        touched();
        return old;
    }

    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(0);
    }

    public E first(E defaultValue) {
        return items.isEmpty() ? defaultValue : items.get(0);
    }

    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(items.size() - 1);
    }

    /** A query over the objects of this (managed) list, in list order. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        Class<E> type = items.isEmpty() ? null : (Class<E>) items.get(0).getClass();
        return new RealmQuery<>(Realm.cached(store), store, type, () -> new ArrayList<Object>(items));
    }

    /** Deletes every object of the list from the Realm; the list ends up empty. */
    public boolean deleteAllFromRealm() {
        checkManaged();
        if (items.isEmpty()) {
            return false;
        }
        store.delete(new ArrayList<>(items));
        items.clear();
        modCount++;
        return true;
    }

    public boolean deleteFirstFromRealm() {
        checkManaged();
        if (items.isEmpty()) {
            return false;
        }
        store.delete(java.util.Collections.singletonList(items.get(0)));
        return true;
    }

    @SuppressWarnings("unchecked")
    private E managedElement(E element) {
        checkWrite();
        return store == null ? element : (E) store.copyInElement(element);
    }

    private void checkWrite() {
        if (store != null) {
            store.checkWrite();
        }
    }

    private void checkManaged() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        store.checkWrite();
    }

    private void touched() {
        if (store != null) {
            store.touched();
        }
    }
}
