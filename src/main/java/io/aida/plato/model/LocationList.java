/*
 * An ordered list of locations that starts empty and is filled by callers.
 */
package io.aida.plato.model;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class LocationList extends ArrayList<Location> {

    public LocationList() {
        super();
    }
}
