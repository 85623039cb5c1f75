/*
 * Generic helpers over collections.
 */
package io.aida.plato.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    /**
     * A new list of the items the filter accepts, in their original order.
     */
    public static <T> List<T> filter(Collection<T> items, Filter<T> filter) {
        // Always a new ArrayList, even when every item or no item passes, so the input collection
        // is never changed.
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (filter.accept(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
