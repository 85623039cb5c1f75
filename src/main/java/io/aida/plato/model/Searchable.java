/*
 * Items that decide for themselves whether a search term matches.
 */
package io.aida.plato.model;

public interface Searchable {
    public boolean matches(String searchTerm);
}
