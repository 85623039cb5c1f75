/*
 * Items with like and comment counts and their top likers.
 */
package io.aida.plato.model;

/**
 * An item that users can like and comment on.
 */
public interface Reactable extends Identifiable {
    public int getLikeCount();
    public int getCommentCount();
    public UserList getTopLikers();
}
