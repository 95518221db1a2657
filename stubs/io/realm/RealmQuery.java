/*
 * Each run filters, sorts and deduplicates in Java over the list the supplier returns, where Realm
 * Java hands the query to its native core.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for io.realm.RealmQuery of Realm Java (in-memory, see RealmStore). Conditions are
 * joined with AND and read the named field by reflection; a dotted name follows links, and over
 * a list it holds when any element matches. sort and distinct apply in the order called.
 */
public class RealmQuery<E> {

    final Realm realm;
    final RealmStore store;
    final Class<E> type;
    private final Supplier<List<Object>> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<Object> orderings = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<E> type, Supplier<List<Object>> source) {
        this.realm = realm;
        this.store = store;
        this.type = type;
        this.source = source;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> valueTest) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required.");
        }
        conditions.add(row -> {
            for (Object v : RealmStore.values(row, fieldName)) {
                if (valueTest.test(v)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    /**
     * Case-insensitive matching here uses Java's equalsIgnoreCase and Locale.ROOT lowercasing for
     * all characters, while Realm Java folds case only for Latin characters.
     */
    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return where(fieldName, v -> casing == Case.INSENSITIVE && v instanceof String && value != null
                ? ((String) v).equalsIgnoreCase(value) : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return where(fieldName, v -> sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null) {
            throw new IllegalArgumentException("Non-null 'values' required.");
        }
        Set<String> wanted = new HashSet<>(Arrays.asList(values));
        return where(fieldName, v -> (v == null || v instanceof String) && wanted.contains(v));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required.");
        }
        return where(fieldName, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        orderings.add(new SortSpec(fieldNames.clone(), sortOrders.clone()));
        return this;
    }

    /** Keeps the first object for each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        orderings.add(fieldName);
        return this;
    }

    public RealmResults<E> findAll() {
        checkOpen();
        return new RealmResults<>(this);
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        checkOpen();
        List<Object> rows = evaluate();
        return rows.isEmpty() ? null : (E) rows.get(0);
    }

    public long count() {
        checkOpen();
        return evaluate().size();
    }

    /**
     * Only a closed Realm is rejected; Realm Java also throws when a query is used from a thread
     * other than the Realm's own.
     */
    private void checkOpen() {
        if (realm != null && realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Runs the query over the current data. */
    List<Object> evaluate() {
        List<Object> rows = new ArrayList<>();
        for (Object row : source.get()) {
            if (!store.contains(row)) {
                continue;
            }
            boolean match = true;
            for (Predicate<Object> c : conditions) {
                if (!c.test(row)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                rows.add(row);
            }
        }
        for (Object ordering : orderings) {
            if (ordering instanceof SortSpec) {
                rows.sort((SortSpec) ordering);
            } else {
                Set<List<Object>> seen = new HashSet<>();
                rows.removeIf(row -> !seen.add(Collections.singletonList(firstValue(row, (String) ordering))));
            }
        }
        return rows;
    }

    private static boolean sameValue(Object v, Number value) {
        if (!(v instanceof Number) || value == null) {
            return v == null && value == null;
        }
        Number n = (Number) v;
        if (n instanceof Double || n instanceof Float || value instanceof Double || value instanceof Float) {
            return Double.compare(n.doubleValue(), value.doubleValue()) == 0;
        }
        return n.longValue() == value.longValue();
    }

    private static Object firstValue(Object row, String path) {
        List<Object> vs = RealmStore.values(row, path);
        return vs.isEmpty() ? null : vs.get(0);
    }

    /** Sorted like Realm: nulls first, strings by letters before case. */
    private static final class SortSpec implements Comparator<Object> {
        private final String[] fields;
        private final Sort[] orders;

        SortSpec(String[] fields, Sort[] orders) {
            this.fields = fields;
            this.orders = orders;
        }

        @Override
        public int compare(Object a, Object b) {
            for (int i = 0; i < fields.length; i++) {
                int c = compareValues(firstValue(a, fields[i]), firstValue(b, fields[i]));
                if (c != 0) {
                    return orders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        }

        private static int compareValues(Object x, Object y) {
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            if (x instanceof String && y instanceof String) {
                int c = ((String) x).compareToIgnoreCase((String) y);
                return c != 0 ? c : ((String) x).compareTo((String) y);
            }
            if (x instanceof Number && y instanceof Number) {
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            }
            if (x instanceof Boolean && y instanceof Boolean) {
                return Boolean.compare((Boolean) x, (Boolean) y);
            }
            if (x instanceof Date && y instanceof Date) {
                return ((Date) x).compareTo((Date) y);
            }
            return 0;
        }
    }
}
