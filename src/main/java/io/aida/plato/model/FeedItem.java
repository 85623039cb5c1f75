/*
 * The shared view of feed entries: dates, text, author, default avatar and type, plus a raw
 * Comparable so entries can be sorted.
 */
package io.aida.plato.model;

import java.util.Date;

/**
 * An item shown in a feed: who wrote it, when, and what it says.
 */
@SuppressWarnings("rawtypes")
public interface FeedItem extends Comparable {
    public Date getDate();
    public Date getTime();
    public String getBody();
    public String getUserName();
    public int getDefaultAvatarResId();
    public String getTypeName();
    public String getSubtitle();
    public String getId();
}
