/*
 * Anything with a string identity; vote records are built from it.
 */
package io.aida.plato.model;

public interface Identifiable {
    public String getIdentity();
}
