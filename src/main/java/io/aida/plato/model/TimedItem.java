/*
 * An item with start, end and due times, a day, a location, an audience, tags, a title and a
 * description, comparable with other timed items.
 */
package io.aida.plato.model;

import java.util.Date;

public interface TimedItem extends Comparable<TimedItem>{
	public Date getStartTime();
	public Date getDay();
	public Location getLocation();
	public Audience getAudience();
	public TagList getTags();
	public Date getEndTime();
	public Date getDueTime();
	public String getTitle();
	public String getDescription();
}
