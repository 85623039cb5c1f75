/*
 * A hash set of audiences; ones built from identical JSON text count once.
 */
package io.aida.plato.model;

import java.util.HashSet;

@SuppressWarnings("serial")
public class AudienceSet extends HashSet<Audience> {
}
