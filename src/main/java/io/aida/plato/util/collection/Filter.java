/*
 * A yes-or-no test on one item, used by CollectionUtils.filter.
 */
package io.aida.plato.util.collection;

public interface Filter<T> {

    boolean accept(T item);
}
