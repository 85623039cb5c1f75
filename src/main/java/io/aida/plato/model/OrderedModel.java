/*
 * Gives JSON models a natural order by an integer that subclasses supply.
 */
package io.aida.plato.model;

/**
 * A JSON model with a sort order. Items order by getSortOrder, lowest first.
 */
public abstract class OrderedModel<T extends OrderedModel<T>> extends JsonModel implements Comparable<T> {

    public OrderedModel(String json) {
        super(json);
    }

    public abstract int getSortOrder();

    @Override
    public int compareTo(T another) {
        int order = getSortOrder();
        int otherOrder = another.getSortOrder();
        // Comparing instead of subtracting keeps extreme orders from overflowing; for example, 3
        // against 5 gives -1.
        return order < otherOrder ? -1 : (order == otherOrder ? 0 : 1);
    }
}
