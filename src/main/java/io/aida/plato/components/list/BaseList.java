/*
 * ArrayList subclass whose subclasses each decide how to copy themselves.
 */
package io.aida.plato.components.list;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of model items that can hand out a copy of itself.
 */
@SuppressWarnings("serial")
public abstract class BaseList<T> extends ArrayList<T> {

    public BaseList() {
        super();
    }

    public BaseList(Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * Each subclass returns a new list of its own type.
     */
    public abstract BaseList<T> copy();
}
