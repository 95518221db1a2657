package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe checks and copies for collections. A null collection counts as empty everywhere here.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True for null and for a collection with no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Same test as isEmpty; both names are used by callers.
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    /**
     * Copies the elements, in iteration order, into a new ArrayList. Later changes to the source
     * (for example a live RealmList) do not show in the copy. Null gives an empty list.
     */
    public static <T> List<T> toList(Collection<? extends T> collection) {
        if (collection == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(collection);
    }
}
