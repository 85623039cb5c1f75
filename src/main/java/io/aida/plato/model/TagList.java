/*
 * A plain list of tags with nothing added to ArrayList.
 */
package io.aida.plato.model;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class TagList extends ArrayList<Tag> {
}
